/*
 * Tests the branch P.O.D. Entry screen. A C.Note is looked up and its shipment details are shown.
 * A proof of delivery with date, franchisee, amount, proof type, notes and photo is then saved,
 * reopened, changed or deleted. The helpers open the screen, wait for its two spinner adapters,
 * and read an entry back as one list so a single assertion covers it. A saved POD is also checked
 * through the tracking and delivery-proof screens.
 */
package com.elvanix.marutiaircouriers;

import static com.elvanix.marutiaircouriers.CashCounterBookingTest.text;
import static com.elvanix.marutiaircouriers.ComputerisedDrsTest.allow;
import static com.elvanix.marutiaircouriers.ComputerisedDrsTest.pick;
import static com.elvanix.marutiaircouriers.ComputerisedDrsTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PodEntryTest extends AppTest {

    /** Confirms the delete in the dialog the screen shows. */
    static void confirmDelete() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /**
     * Returns the spinner's selected item, so an entry compares equal to the adapter's strings,
     * including "Select One".
     */
    static Object selected(Activity a, int spinnerId) {
        return ((Spinner) a.findViewById(spinnerId)).getSelectedItem();
    }

    private BranchPodScan open() {
        BranchPodScan p = openMenu(signIn("branch1", "pass123"), R.id.tblBrHome, "P.O.D.\nEntry");
        allow(p);
        // Both adapters load asynchronously; picking from the spinners before they exist would
        // find no items.
        waitFor(() -> p.adpAccData != null && p.adpDelProof != null);
        return p;
    }

    private static void lookUp(BranchPodScan p, String cnote) {
        type(p, R.id.edtBrPodAwbNo, cnote);
        p.findViewById(R.id.btnBrPodGet).performClick();
        // The lookup finishes asynchronously, and a non-empty transport mode label is taken as the
        // sign that its details are drawn.
        waitFor(() -> !text(p, R.id.lblBrPodTmode).isEmpty());
    }

    /** The saved POD as the screen shows it: message, date, account, amount, proof, notes. */
    private static List<Object> entry(BranchPodScan p) {
        return List.of(text(p, R.id.lblBrPodMsg), text(p, R.id.lblBrPodRecDate), selected(p, R.id.cmbBrPodFrName),
                text(p, R.id.edtBrPodDocAmt), selected(p, R.id.cmbBrPodDelProof), text(p, R.id.edtBrPodDelNotes));
    }

    @Test
    public void podIsSavedShownAgainAndDeleted() throws Exception {
        BranchPodScan p = open();
        lookUp(p, "10010004");
        // The lookup fills the reference, route, weights, mode and client of 10010004 before any
        // POD field is entered.
        assertEquals(List.of("KT-771", "AHMEDABAD", "NEW DELHI", "4.500", "-", "AIR", "GUPTA ELECTRONICS"), List.of(text(p, R.id.lblBrPodRefNo),
                text(p, R.id.lblBrPodOrigin), text(p, R.id.lblBrPodDest), text(p, R.id.lblBrPodNorWght), text(p, R.id.lblBrPodVolWght),
                text(p, R.id.lblBrPodTmode), text(p, R.id.lblBrPodClientInfo)));
        pickDate(p, R.id.lblBrPodRecDate, 2026, 12, 16);
        pick(p, R.id.cmbBrPodFrName, "RAJ COURIER POINT");
        type(p, R.id.edtBrPodDocAmt, "30");
        pick(p, R.id.cmbBrPodDelProof, "SIGNATURE ONLY");
        type(p, R.id.edtBrPodDelNotes, "HANDED TO RECEIVER");
        // A POD saved with this photo is later reported by the screen as having a scan file, and
        // the delivery-proof screen shows it as an image.
        takePhoto(p, R.id.btnBrPodTakePicture);
        p.findViewById(R.id.btnBrPodSave).performClick();
        waitForToast("POD Scan Uploaded Successfully...");
        // A successful save clears the C.Note field, ready for the next one.
        assertEquals("", text(p, R.id.edtBrPodAwbNo));
        assertEquals("KT-771", service.data.find("pod", "cnote", "10010004").get().get("refNo"));
        // Tracking shows it delivered, with a link to the POD and its photo.
        DispTrackingData tracking = TrackingTest.track("10010004");
        String podId = service.data.find("pod", "cnote", "10010004").get().get("podId");
        // The tracking screen uses the POD id as the view id of its "POD Proof" link, so the id
        // read from the "pod" row finds it and taps it.
        assertEquals(List.of("DELIVERED", "POD Proof"), List.of(text(tracking, R.id.lblDocStatusValue),
                text(tracking, Integer.parseInt(podId))));
        tracking.findViewById(Integer.parseInt(podId)).performClick();
        DeliveryProof proof = TrackingTest.loaded(next(tracking));
        assertEquals("POD No. " + podId + " of 10010004 dated 16/12/2026 : SIGNATURE ONLY", text(proof, R.id.lblDelMessage));
        assertNotNull(DeliveryProofTest.image(proof, R.id.LayoutDeliveryProof));
        lookUp(p, "10010004");
        // Reopening shows the typed amount "30" as "30.00", along with the saved date, franchisee,
        // proof type and notes.
        assertEquals(List.of("SCAN FILE OF THIS POD IS AVAILABLE...", "16/12/2026", "RAJ COURIER POINT", "30.00", "SIGNATURE ONLY",
                "HANDED TO RECEIVER"), entry(p));
        p.findViewById(R.id.btnBrPodDelete).performClick();
        confirmDelete();
        waitForToast("POD Scan Deleted Successfully...");
        lookUp(p, "10010004");
        // After the delete, a fresh lookup leaves the notes empty and the "pod" row is gone.
        assertEquals("", text(p, R.id.edtBrPodDelNotes));
        assertTrue(service.data.find("pod", "cnote", "10010004").isEmpty());
    }

    @Test
    public void savedPodIsChangedWithoutLosingItsScanAndDeleteNeedsAnOpenEntry() {
        BranchPodScan p = open();
        p.findViewById(R.id.btnBrPodDelete).performClick();
        // With nothing opened, delete is refused before any confirmation dialog appears.
        assertEquals("Open POD Entry that You Want to Delete...", ShadowToast.getTextOfLatestToast());
        type(p, R.id.edtBrPodAwbNo, "0000");
        p.findViewById(R.id.btnBrPodSave).performClick();
        // "0000" is refused at save as no valid C.Note.
        assertEquals("Enter Valid C.Note No...", ShadowToast.getTextOfLatestToast());
        lookUp(p, "20020001");
        // 20020001 already has a POD with a scan file.
        assertEquals(List.of("SCAN FILE OF THIS POD IS AVAILABLE...", "04/12/2026", "RAJ COURIER POINT", "25.00", "SIGN WITH STAMP",
                "DELIVERED TO SECURITY"), entry(p));
        // Setting the franchisee back to "Select One" and changing the notes must still save, and
        // the scan message must survive.
        pick(p, R.id.cmbBrPodFrName, "Select One");
        type(p, R.id.edtBrPodDelNotes, "GIVEN AT RECEPTION");
        p.findViewById(R.id.btnBrPodSave).performClick();
        waitForToast("POD Scan Uploaded Successfully...");
        lookUp(p, "20020001");
        assertEquals(List.of("SCAN FILE OF THIS POD IS AVAILABLE...", "04/12/2026", "Select One", "25.00", "SIGN WITH STAMP",
                "GIVEN AT RECEPTION"), entry(p));
    }

    @Test
    public void aNumberThatIsNoCNoteIsRefusedAndDeleteRemovesThePodOpened() {
        BranchPodScan p = open();
        lookUp(p, "20020001");
        type(p, R.id.edtBrPodAwbNo, "KT771");
        p.findViewById(R.id.btnBrPodGet).performClick();
        // "KT771" is refused by Get, and saving straight after is refused with the same message.
        assertEquals("Enter Valid C.Note No...", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        p.findViewById(R.id.btnBrPodSave).performClick();
        assertEquals("Enter Valid C.Note No...", ShadowToast.getTextOfLatestToast());
        // Delete removes the POD that was opened, 20020001, not the C.Note now typed in the field,
        // as the final check of the 20020001 row shows.
        type(p, R.id.edtBrPodAwbNo, "10010004");
        p.findViewById(R.id.btnBrPodDelete).performClick();
        confirmDelete();
        waitForToast("POD Scan Deleted Successfully...");
        assertTrue(service.data.find("pod", "cnote", "20020001").isEmpty());
    }
}
