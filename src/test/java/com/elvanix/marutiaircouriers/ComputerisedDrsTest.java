/*
 * Exercises the Computerised D.R.S. screen end to end: sign in as a branch and allow its
 * permission prompt, then load a DRS by number. C.Notes are picked by tapping a row, typing the
 * number or scanning, and each one gets a status, proof and notes before the sheet is uploaded
 * with a photo. The scanner and camera apps are simulated through Robolectric: the helpers
 * register an activity for the scan intent, answer the started intent with a result, and write the
 * picture file the capture intent asks for. After saving, the test reads the drs, drsline and scan
 * rows from the service data and checks that tracking shows the new statuses.
 */
package com.elvanix.marutiaircouriers;

import static com.elvanix.marutiaircouriers.TrackingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class ComputerisedDrsTest extends AppTest {

    /** The user taps Allow on the permission request the screen made last. */
    static void allow(Activity a) {
        // This takes the most recent request, so call it right after the action that asked for
        // permission.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Granting in the shadow application makes later permission checks pass; the callback then
        // tells the screen the user agreed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The intent the screen started for a result, after the user allowed the camera if asked. */
    private static Intent started(Activity a, String action) {
        // If the camera is not yet granted, its prompt is pending, so it is allowed before the
        // started intent is read.
        if (a.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) allow(a);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** Taps the screen's Scan button; the scanner app installed on the phone reads the code. */
    static void scan(Activity a, String code) {
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering the scanner activity and its SCAN filter lets the package manager resolve
        // the scan intent as though the app were installed.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        ArrayList<View> buttons = new ArrayList<>();
        // Takes the first view whose text contains Scan, so the screen must show such a button.
        a.getWindow().getDecorView().findViewsWithText(buttons, "Scan", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        Intent intent = started(a, "com.google.zxing.client.android.SCAN");
        // The result hands back the code in the SCAN_RESULT extra.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    /** Taps the picture button; the camera app writes its picture (a small PNG) where the screen asked. */
    static void takePhoto(Activity a, int buttonId) throws Exception {
        a.findViewById(buttonId).performClick();
        Intent intent = started(a, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written to the file path of the EXTRA_OUTPUT Uri the screen supplied.
        Files.write(new File(out.getPath()).toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOQqziBFTEMLQkABkZXgW0sEx8AAAAASUVORK5CYII="));
        // Only RESULT_OK comes back, with no data intent; the picture is already in the file.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
    }

    @SuppressWarnings("unchecked")
    static void pick(Activity a, int spinnerId, String item) {
        Spinner s = a.findViewById(spinnerId);
        // The item must be in the spinner's list; its adapter position is what selects it.
        s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition(item));
    }

    private BranchCompDRS open(String drsNo) {
        BranchCompDRS d = openMenu(signIn("branch1", "pass123"), R.id.tblBrHome, "Computerised\nD.R.S.");
        // The screen asks for permission as it opens, so this is allowed before waiting on the
        // adapters.
        allow(d);
        waitFor(() -> d.adpDelStatus != null && d.adpDelProof != null);
        type(d, R.id.edtCompDrsNo, drsNo);
        d.findViewById(R.id.btnCompDrsSearch).performClick();
        return d;
    }

    /** Sets status, proof and notes of the C.Note picked and taps Update; gives the toast, if any. */
    private static String update(BranchCompDRS d, String status, String proof, String notes) {
        // Resetting means a null return shows this update raised no toast, which the tests take as
        // accepted.
        ShadowToast.reset();
        pick(d, R.id.cmbCompDrsStatus, status);
        pick(d, R.id.cmbCompDrsProof, proof);
        type(d, R.id.edtCompDrsNotes, notes);
        d.findViewById(R.id.btnCompDrsCnoteUpdate).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<String> row(TableLayout table, int r) {
        // Cells 4 to 6 of a row are status, proof and notes.
        return cells(table).get(r).subList(4, 7);
    }

    @Test
    public void drsIsCompletedWithAScannedCNoteAndAPhoto() throws Exception {
        BranchCompDRS d = open("502");
        TableLayout table = d.findViewById(R.id.tblCompDrsDocs);
        // Three children: the header row and the two C.Notes of DRS 502.
        waitFor(() -> table.getChildCount() == 3);
        // A blank note shows as a single space.
        assertEquals(List.of("10010008", "INV-884", "SHAH BROTHERS", "AHMEDABAD", "DELIVERED", "SIGN WITH STAMP", " "), cells(table).get(1));
        scan(d, "10010009");
        // Scanning 10010009 picks that C.Note and loads its current status into the spinner.
        assertEquals("DELIVERED", ((Spinner) d.findViewById(R.id.cmbCompDrsStatus)).getSelectedItem());
        assertNull(update(d, "UNDELIVERED", "RECEIVER NOT AVAILABLE", "CALL AGAIN"));
        takePhoto(d, R.id.btnCompTakePicture);
        d.findViewById(R.id.btnCompSaveDrs).performClick();
        waitForToast("DRS Scan Uploaded Successfully...");
        // A saved sheet empties the table.
        assertEquals(0, table.getChildCount());
        List<Map<String, String>> lines = service.data.where("drsline", r -> r.get("drsNo").equals("502"));
        // Values 2 to 4 of each drsline row are status, proof and notes; the note shown as a space
        // is stored empty.
        assertEquals(List.of("DELIVERED", "SIGN WITH STAMP", ""), List.copyOf(lines.get(0).values()).subList(2, 5));
        assertEquals(List.of("UNDELIVERED", "RECEIVER NOT AVAILABLE", "CALL AGAIN"), List.copyOf(lines.get(1).values()).subList(2, 5));
        String scanId = service.data.find("drs", "drsNo", "502").get().get("scanId");
        assertEquals("drs", service.data.find("scan", "scanId", scanId).get().get("type"));

        // Tracking shows each C.Note's new status, with the uploaded sheet's scan link.
        DispTrackingData delivered = TrackingTest.track("10010008"), undelivered = TrackingTest.track("10010009");
        assertEquals(List.of("DELIVERED", "UNDELIVERED", "UNDELIVERED - RECEIVER NOT AVAILABLE"), List.of(text(delivered,
                R.id.lblDocStatusValue), text(undelivered, R.id.lblDocStatusValue), text(undelivered, R.id.lblDRSReasonValue)));
        // The scan id also serves as the view id of the Scan Copy link on the tracking screen.
        assertEquals("Scan Copy", text(undelivered, Integer.parseInt(scanId)));
    }

    @Test
    public void statusAndProofMustAgree() {
        BranchCompDRS d = open("502");
        TableLayout table = d.findViewById(R.id.tblCompDrsDocs);
        waitFor(() -> table.getChildCount() == 3);
        ((ViewGroup) table.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("10010008", CashCounterBookingTest.text(d, R.id.edtCompDrsCnoteNo));
        assertEquals("Give Proper Delivery Status...", update(d, "Select One", "Select One", ""));
        // A non-delivered status with a delivered proof is refused, and so is the reverse on the
        // next line.
        assertEquals("Select Proper Non-Delivered Proof...", update(d, "DOOR LOCKED", "SIGNATURE ONLY", ""));
        assertEquals("Select Proper Delivered Proof...", update(d, "DELIVERED", "ADDRESS NOT FOUND", ""));
        // None of the refused updates changed the row.
        assertEquals(List.of("DELIVERED", "SIGN WITH STAMP", " "), row(table, 1));
        assertNull(update(d, "DELIVERED", "STAMP ONLY", "AT GATE"));
        assertEquals(List.of("DELIVERED", "STAMP ONLY", "AT GATE"), row(table, 1));
        type(d, R.id.edtCompDrsCnoteNo, "10010008");
        // A non-delivered status is accepted with no proof; the proof and notes cells are then
        // left blank.
        assertNull(update(d, "DOOR LOCKED", "Select One", ""));
        assertEquals(List.of("DOOR LOCKED", "", ""), row(table, 1));
        // Picked again, its blank proof reads as none chosen, and Update keeps the row as it is.
        ((ViewGroup) table.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("Select One", PodEntryTest.selected(d, R.id.cmbCompDrsProof));
        d.findViewById(R.id.btnCompDrsCnoteUpdate).performClick();
        assertEquals(List.of("DOOR LOCKED", "", ""), row(table, 1));
    }

    @Test
    public void unknownDrsOrCNoteIsRefused() {
        BranchCompDRS d = open("601");
        // 601 is not a DRS, so nothing loads and Save has no sheet to upload.
        waitForToast("Specified DRS not Found...");
        d.findViewById(R.id.btnCompSaveDrs).performClick();
        assertEquals("Drs Detail not Found.", ShadowToast.getTextOfLatestToast());
        type(d, R.id.edtCompDrsNo, "502");
        d.findViewById(R.id.btnCompDrsSearch).performClick();
        TableLayout table = d.findViewById(R.id.tblCompDrsDocs);
        waitFor(() -> table.getChildCount() == 3);
        type(d, R.id.edtCompDrsCnoteNo, "10010001");
        d.findViewById(R.id.btnCompDrsCnoteSearch).performClick();
        // 10010001 is not on DRS 502.
        assertEquals("C.Note No. Not Found in List...", ShadowToast.getTextOfLatestToast());
        // The number that was not found stays unpicked, so Update asks for a proper C.Note.
        assertEquals("Enter Proper C.Note No...", update(d, "DELIVERED", "STAMP ONLY", ""));
    }
}
