/*
 * Tests the touch signature screen opened from the branch home menu. The C.Note, receiver name and
 * mobile are typed, a stroke is drawn on the pad, and the save is expected to store a sign row in
 * the test service. The first test then follows the branch delivery proof to its name, mobile,
 * date and image. The second test walks through the validation toasts in the order the save checks
 * them.
 */
package com.elvanix.marutiaircouriers;

import static com.elvanix.marutiaircouriers.TrackingTest.loaded;
import static com.elvanix.marutiaircouriers.TrackingTest.text;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class DigitalSignTest extends AppTest {

    /**
     * Kept so that the first test can return to the home screen after saving.
     */
    private BranchAdminHome home;

    private BranchDigitalSign open(String cnote, String name, String mobile) {
        home = signIn("branch1", "pass123");
        BranchDigitalSign s = openMenu(home, R.id.tblBrHome, "Digital\nTouch Signature");
        type(s, R.id.edtSignCnoteNo, cnote);
        type(s, R.id.edtSignRecName, name);
        type(s, R.id.edtSignMobNo, mobile);
        return s;
    }

    /** The receiver draws a stroke on the pad with a finger. */
    private static void sign(BranchDigitalSign s) {
        // The drawing view is the first child of the pad layout; the touch events are sent
        // straight to it.
        View pad = ((FrameLayout) s.findViewById(R.id.layoutSignPad)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Down, move and up share the down time t and come 50 and 90 ms apart, so they make one
        // stroke from (20,30) through (120,80) to (200,40).
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 200, 40, 0));
    }

    private static String save(BranchDigitalSign s) {
        // Resetting first means the toast read afterwards is the one from this save, not one left
        // over from an earlier call.
        ShadowToast.reset();
        s.findViewById(R.id.btnSignSave).performClick();
        return waitFor(ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void receiverSignsForACNote() {
        BranchDigitalSign s = open("20020001", "anil gupta", "9810100004");
        sign(s);
        assertEquals("Signature Saved Successfully...", save(s));
        // A successful save clears the C.Note field.
        assertEquals("", text(s, R.id.edtSignCnoteNo));
        List<Map<String, String>> signs = service.data.where("sign", r -> r.get("cnote").equals("20020001"));
        assertEquals(1, signs.size());
        // The name was typed in lower case and is stored in upper case.
        assertEquals(List.of("ANIL GUPTA", "9810100004"), List.of(signs.get(0).get("receiver"), signs.get(0).get("mobile")));
        assertEquals("iVBORw0KGgo", signs.get(0).get("image").substring(0, 11));

        // The branch's delivery proof shows it in place of the earlier one, and its image as drawn on the pad.
        type(home, R.id.edtBrHomeAwbNo, "20020001");
        home.findViewById(R.id.btnBrHomeProof).performClick();
        DeliveryProofFull full = loaded(next(home));
        assertEquals(List.of(signs.get(0).get("date"), "ANIL GUPTA", "9810100004"), List.of(text(full, R.id.lblBrDelPrfSignDate),
                text(full, R.id.lblBrDelPrfSignRecName), text(full, R.id.lblBrDelPrfSignMobNo)));
        full.findViewById(R.id.btnProofSign).performClick();
        // The image shown in the proof is as wide as the pad it was drawn on.
        assertEquals(((FrameLayout) s.findViewById(R.id.layoutSignPad)).getChildAt(0).getWidth(),
                DeliveryProofTest.image(loaded(next(full)), R.id.LayoutDeliveryProofFull).getWidth());
    }

    @Test
    public void signatureNeedsAStrokeAndABookedCNote() {
        // A name of a single space counts as blank, so that check fails first.
        BranchDigitalSign s = open("10010004", " ", "9810100004");
        assertEquals("Enter Receiver Name...", save(s));
        type(s, R.id.edtSignRecName, "ANIL GUPTA");
        assertEquals("Sign First...", save(s));
        sign(s);
        // Clear empties the pad, so the next save asks for a signature again.
        s.findViewById(R.id.btnSignClear).performClick();
        assertEquals("Sign First...", save(s));
        sign(s);
        type(s, R.id.edtSignCnoteNo, "10019999");
        assertEquals("C.Note Not Found...", save(s));
        // None of the rejected saves adds a row. The one row counted is the earlier signature that
        // the first test's proof replaces.
        assertEquals(1, service.data.rows("sign").size());
    }
}
