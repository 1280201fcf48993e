/*
 * Checks the screens that show delivery proof images: the proof opened from a tracking POD link,
 * the signature, a full-screen file view with pinch zoom and drag, and the customer's and branch's
 * proof summaries that lead to each detail. Screens are started directly with intent extras or
 * reached by tapping through, and image pulls the bitmap from the TouchImageView a screen adds to
 * its proof layout. Sharing is checked by following the chooser to its ACTION_SEND and decoding
 * the shared stream. The zoom test feeds hand-built MotionEvents with steadily rising times. The
 * branch test adds sign and pod rows to the service data and checks that they appear.
 */
package com.elvanix.marutiaircouriers;

import static com.elvanix.marutiaircouriers.TrackingTest.loaded;
import static com.elvanix.marutiaircouriers.TrackingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The delivery proofs: one proof image, the signature and the customer's and branch's summaries. */
public class DeliveryProofTest extends AppTest {

    /** The zoomable image the screen put in its proof layout, or null. */
    static Bitmap image(Activity screen, int layoutId) {
        // The layout must be a LinearLayout; null comes back when its first child is not an image
        // view, such as when no proof was found.
        View child = ((LinearLayout) screen.findViewById(layoutId)).getChildAt(0);
        return child instanceof TouchImageView ? ((BitmapDrawable) ((TouchImageView) child).getDrawable()).getBitmap() : null;
    }

    private static <A extends Activity> A start(Class<A> screen, String... extras) {
        Intent intent = new Intent();
        // Extras come as key, value pairs; an odd count runs past the end of the array.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // setup takes the activity through create, start and resume before the test reads it.
        return loaded(Robolectric.buildActivity(screen, intent).setup().get());
    }

    /** Shares the shown image and returns the ACTION_SEND the chooser carries, whose image the receiver opens. */
    private static Intent share(Activity screen, int buttonId) throws Exception {
        // Each test has its own storage folder, so the file provider must forget an earlier test's.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        screen.findViewById(buttonId).performClick();
        // Sharing starts a chooser that wraps the real ACTION_SEND in EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Left open: closing a provider's stream here needs java.io opened to Robolectric.
        InputStream in = screen.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Decoding the shared stream shows the receiver gets an image 8 pixels wide, the same as
        // the one shown.
        assertEquals(8, BitmapFactory.decodeStream(in).getWidth());
        return send;
    }

    @Test
    public void podLinkShowsTheProofImageZoomableAndSharesIt() throws Exception {
        DispTrackingData tracking = start(DispTrackingData.class, "AwbNo", "20020001");
        // 9001 is the POD number, and it is also the view id of its link in tracking.
        tracking.findViewById(9001).performClick();
        DeliveryProof proof = loaded(next(tracking));
        assertEquals("POD No. 9001 of 20020001 dated 04/12/2026 : SIGN WITH STAMP", text(proof, R.id.lblDelMessage));
        assertEquals(8, image(proof, R.id.LayoutDeliveryProof).getWidth());
        Intent send = share(proof, R.id.imgBtnDelPrf);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Delivery Proof of 20020001", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aProofMustBelongToTheConsignment() {
        DeliveryProof manual = start(DeliveryProof.class, "docno", "10010002", "type", "manual", "no", "8002");
        assertEquals("DRS No. 601 of 10010002 dated 05/12/2026 : DELIVERED", text(manual, R.id.lblDelMessage));
        assertEquals(8, image(manual, R.id.LayoutDeliveryProof).getHeight());
        // Each case names the right C.Note with a wrong type or number: drs with the manual
        // proof's number, manual with a number that is not its own, and pod with the POD of
        // another C.Note.
        for (String[] wrong : new String[][]{{"10010002", "drs", "8002"}, {"10010002", "manual", "8001"}, {"10010002", "pod", "9001"}}) {
            DeliveryProof none = start(DeliveryProof.class, "docno", wrong[0], "type", wrong[1], "no", wrong[2]);
            assertEquals("Delivery Proof Not Found for 10010002", text(none, R.id.lblDelMessage));
            assertEquals(null, image(none, R.id.LayoutDeliveryProof));
        }
    }

    @Test
    public void signButtonShowsTheSignatureAndSharesIt() throws Exception {
        DispTrackingData tracking = start(DispTrackingData.class, "AwbNo", "20020001");
        tracking.findViewById(R.id.btnHomeTrackSign).performClick();
        DeliveryProofDetail sign = loaded(next(tracking));
        assertEquals(8, image(sign, R.id.LayoutDeliveryProofFull).getWidth());
        assertEquals("Delivery Proof of 20020001", share(sign, R.id.imgBtnDelPrfDetail).getStringExtra(Intent.EXTRA_TEXT));

        // 10010001 has no signature, so the detail screen only shows a toast.
        start(DeliveryProofDetail.class, "AwbNo", "10010001", "type", "sign");
        waitForToast("Delivery Proof Not available...");
    }

    @Test
    public void fullScreenImageShowsTheNamedFileZoomable() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proof.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The picture is 20 × 10, so a width of 20 shows the named file was the one read.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FullScreenImage screen = start(FullScreenImage.class, "FileName", file.getPath());
        assertEquals(20, image(screen, R.id.LayoutFullScreenImage).getWidth());

        TouchImageView view = (TouchImageView) ((LinearLayout) screen.findViewById(R.id.LayoutFullScreenImage)).getChildAt(0);
        // This is the scale after the picture is fitted to the view, and it is the base for the
        // zoom check.
        float fit = matrix(view)[Matrix.MSCALE_X];
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // A second finger goes down, with its index 1 shifted into the action.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 300));
        for (int step = 1; step <= 10; step++) {
            // The fingers move 60 px apart on each axis per step; after ten steps they sit at
            // (-500,-500) and (900,900), seven times the starting spread, yet the scale is
            // expected to stop at four times the fit.
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 - 60 * step, 100 - 60 * step, 300 + 60 * step, 300 + 60 * step));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -500, -500, 900, 900));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -500, -500));
        assertEquals(4 * fit, matrix(view)[Matrix.MSCALE_X], 0.01);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        // Dragging 2000 px to the right would go past the image's left edge; the expected
        // translation of 0 shows the pan is held at that edge.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2050, 60));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 2050, 60));
        assertEquals(0, matrix(view)[Matrix.MTRANS_X], 0.01);
    }

    /**
     * Event clock used by touch; each event comes 20 ms after the last, so gestures see rising
     * times.
     */
    private static long time;

    /** A touch event of one finger or two, at the points given as x, y pairs. */
    private static MotionEvent touch(int action, float... xy) {
        // One pointer per x, y pair; an odd trailing value is ignored.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < fingers.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
            points[i].pressure = 1;
            points[i].size = 1;
        }
        time += 20;
        // Down time 0, no meta or button state, unit precision and a touchscreen source.
        return MotionEvent.obtain(0, time, action, fingers.length, fingers, points, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static float[] matrix(TouchImageView view) {
        float[] values = new float[9];
        // The values follow the Matrix indices, such as MSCALE_X and MTRANS_X.
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void customerDeliveryProofShowsTheSectionsThatExistEachWithItsImage() {
        // Storage is granted up front, so no storage prompt is pending when the menu item is
        // tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ClientHome home = signIn("cust1", "cust123");
        List<String> labels = SignInTest.menu(home.findViewById(R.id.tblClientHome));
        // Menu buttons take ids from 1 in menu order, so the label's index plus one is its button.
        home.findViewById(labels.indexOf("Delivery\nProof") + 1).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.DialogueAWBNo)).setText("20020001");
        // The AWB number is submitted with the dialog's negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DeliveryProofFull full = loaded(next(home));
        assertEquals(List.of("04/12/2026", "PRAVIN PATEL", "9825100011", "04/12/2026", "DELIVERED", "SIGN WITH STAMP", "04/12/2026",
                "MAHESH KUMAR", "DELIVERED"), List.of(text(full, R.id.lblBrDelPrfSignDate), text(full, R.id.lblBrDelPrfSignRecName),
                text(full, R.id.lblBrDelPrfSignMobNo), text(full, R.id.lblBrDelPrfPodDate), text(full, R.id.lblBrDelPrfPodStatus),
                text(full, R.id.lblBrDelPrfPodProof), text(full, R.id.lblBrDelPrfDrsDate), text(full, R.id.lblBrDelPrfDrsName),
                text(full, R.id.lblBrDelPrfDrsStatus)));
        for (String type : new String[]{"sign", "pod", "drs"}) {
            // Each section's button opens the detail with that section as its type extra.
            int button = type.equals("sign") ? R.id.btnProofSign : type.equals("pod") ? R.id.btnProofPod : R.id.btnProofDrs;
            full.findViewById(button).performClick();
            DeliveryProofDetail detail = loaded(next(full));
            assertEquals(type, detail.getIntent().getStringExtra("type"));
            assertEquals(8, image(detail, R.id.LayoutDeliveryProofFull).getWidth());
        }
    }

    @Test
    public void branchProofOfAPendingConsignmentHasOnlyItsDrsWithoutAScan() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BranchAdminHome home = signIn("branch1", "pass123");
        // The trailing space does not stop the lookup of 10010008.
        type(home, R.id.edtBrHomeAwbNo, "10010008 ");
        home.findViewById(R.id.btnBrHomeProof).performClick();
        DeliveryProofFull full = loaded(next(home));
        assertEquals(List.of("15/12/2026", "RAJU SOLANKI", "OUT FOR DELIVERY", ""), List.of(text(full, R.id.lblBrDelPrfDrsDate),
                text(full, R.id.lblBrDelPrfDrsName), text(full, R.id.lblBrDelPrfDrsStatus), text(full, R.id.lblBrDelPrfPodDate)));
        // With no signature or POD yet, the signature and POD buttons are hidden and the DRS
        // button is the only one tapped.
        assertEquals(View.INVISIBLE, full.findViewById(R.id.btnProofSign).getVisibility());
        assertEquals(View.INVISIBLE, full.findViewById(R.id.btnProofPod).getVisibility());
        full.findViewById(R.id.btnProofDrs).performClick();
        next(full);
        // The DRS has no scan, so its detail has no image to show.
        waitForToast("Delivery Proof Not available...");

        // A signature taken and a POD entered later show at once; the POD without a scan has no image.
        service.data.add("sign", "10010008", "16/12/2026", "ROHIT SHAH", "9825100008", "iVBORw0KGgo=");
        service.data.add("pod", "9003", "10010008", "MAC001", "16/12/2026", "7001", "0.00", "", "SIGNATURE ONLY", "", "");
        full = start(DeliveryProofFull.class, "AwbNo", "10010008");
        assertEquals(List.of("ROHIT SHAH", "DELIVERED", "SIGNATURE ONLY"), List.of(text(full, R.id.lblBrDelPrfSignRecName),
                text(full, R.id.lblBrDelPrfPodStatus), text(full, R.id.lblBrDelPrfPodProof)));
        ShadowToast.reset();
        start(DeliveryProofDetail.class, "AwbNo", "10010008", "type", "pod");
        // The new POD row has no scan either, so its detail likewise reports that nothing is
        // available.
        waitForToast("Delivery Proof Not available...");
    }
}
