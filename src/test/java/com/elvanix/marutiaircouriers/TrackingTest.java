/*
 * Drives the tracking screens end to end against the local CourierService: each test either types
 * an AWB number on a home screen and clicks search, or starts DispTrackingData or FullTracking
 * directly. It then reads labels, table cells and the Intents that proof links start. Any screen
 * must pass through loaded before it is read, because its fields are filled only after its service
 * call returns. Some tests add DRS, RTO and POD rows to service.data first, and the next tracked
 * screen reflects them, which is how the status ranking is checked.
 */
package com.elvanix.marutiaircouriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Tracking a C.Note: from the home screen, the customer's home and the branch's home. */
public class TrackingTest extends AppTest {

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView, and a null
     * from findViewById for an id missing from the layout throws NullPointerException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the screen's progress dialog is dismissed: its call has come back. */
    static <A extends Activity> A loaded(A screen) {
        // A null latest dialog also ends the wait, so a screen that never shows a progress dialog
        // is not held up; otherwise the wait lasts until that dialog stops showing.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** DispTrackingData as the home screens start it, once its call has come back. */
    static DispTrackingData track(String awb) {
        // setup resumes the activity, which starts its call; loaded then waits for that call
        // before the screen is handed back.
        return loaded(Robolectric.buildActivity(DispTrackingData.class, new Intent().putExtra("AwbNo", awb)).setup().get());
    }

    @Test
    public void trackFromTheHomeScreenShowsStatusCentreEventsDrsAndProofLinks() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        type(home, R.id.txtawbno, "20020001");
        home.findViewById(R.id.btnawbno).performClick();
        // The screen opened by the search click is empty until its call returns, so it is read
        // only after loaded.
        DispTrackingData screen = loaded(next(home));
        assertEquals("DELIVERED", text(screen, R.id.lblDocStatusValue));
        assertEquals("DD-55", text(screen, R.id.lblRefNoValue));
        assertEquals("MARUTI AIR COURIERS SURAT", text(screen, R.id.lblCenterValue));
        assertEquals("SURESH SHAH", text(screen, R.id.lblCenterFranchiseeValue));
        assertEquals("SURAT - 395001", text(screen, R.id.lblCenterPinValue));
        // Compared row by row, header included, in the exact order the screen lays them out; a row
        // whose date has no time is the DRS entry.
        assertEquals(List.of(List.of("Date / Time", "Location", "Activity"), List.of("03/12/2026 15:00", "SURAT", "BOOKED"),
                List.of("04/12/2026 09:15", "AHMEDABAD", "DELIVERED"), List.of("04/12/2026 09:30", "AHMEDABAD", "RECEIVED"),
                List.of("04/12/2026", "AHMEDABAD", "DELIVERED")), cells(screen.findViewById(R.id.AwbFTableTrackingDetail)));
        assertEquals("drs", text(screen, R.id.lblDRSTypeValue));
        assertEquals("501", text(screen, R.id.lblDRSNumberValue));
        assertEquals("04/12/2026 - 09:15", text(screen, R.id.lblDRSDateValue));
        assertEquals("MAHESH KUMAR", text(screen, R.id.lblDRSDeliveryManValue));
        assertEquals("PATEL PHARMA", text(screen, R.id.lblDRSPartyNameValue));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnHomeTrackSign).getVisibility());

        // The POD link's view id is the POD number itself: 9001 here, and the same number comes
        // back as the no extra below; the scan link likewise uses scan number 8001.
        TextView pod = screen.findViewById(9001);
        assertEquals("POD Proof", pod.getText().toString());
        pod.performClick();
        Intent proof = shadowOf(screen).getNextStartedActivity();
        // getShortClassName starts with a dot for classes in the app's own package, hence
        // substring(1).
        assertEquals(List.of("DeliveryProof", "20020001", "pod", "9001"), List.of(proof.getComponent().getShortClassName().substring(1),
                proof.getStringExtra("docno"), proof.getStringExtra("type"), proof.getStringExtra("no")));
        TextView scan = screen.findViewById(8001);
        assertEquals("Scan Copy", scan.getText().toString());
        scan.performClick();
        // Each getNextStartedActivity call takes the next queued start, so every check has to
        // follow its own click.
        proof = shadowOf(screen).getNextStartedActivity();
        assertEquals(List.of("drs", "8001"), List.of(proof.getStringExtra("type"), proof.getStringExtra("no")));
        screen.findViewById(R.id.btnHomeTrackSign).performClick();
        proof = shadowOf(screen).getNextStartedActivity();
        // The sign button opens DeliveryProofDetail and passes the number as AwbNo, not as docno
        // like the proof links.
        assertEquals(List.of("DeliveryProofDetail", "20020001", "sign"), List.of(proof.getComponent().getShortClassName().substring(1),
                proof.getStringExtra("AwbNo"), proof.getStringExtra("type")));
    }

    @Test
    public void emptyAwbIsRefusedAndAnUnknownOneShowsNoRecord() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Only spaces count as empty: a toast is shown and no screen is started.
        type(home, R.id.txtawbno, "  ");
        home.findViewById(R.id.btnawbno).performClick();
        assertEquals("Enter Valid AWB No...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        DispTrackingData screen = track("99990000");
        assertEquals("99990000", text(screen, R.id.lblDocNoValue));
        // An unknown number still shows itself in the document number field, with the other fields
        // left empty rather than null.
        assertEquals(List.of("", "", "", ""), List.of(text(screen, R.id.lblDocStatusValue), text(screen, R.id.lblRefNoValue),
                text(screen, R.id.lblCenterValue), text(screen, R.id.lblDRSNumberValue)));
        // Zero children: not even the header row is added when there are no events, and the sign
        // button stays hidden.
        assertEquals(0, ((TableLayout) screen.findViewById(R.id.AwbFTableTrackingDetail)).getChildCount());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnHomeTrackSign).getVisibility());
    }

    @Test
    public void statusFollowsPodThenRtoThenLatestDrsThenLastEvent() {
        // The trailing space still finds the consignment.
        assertEquals("DELIVERED", text(track("10010002 "), R.id.lblDocStatusValue));
        assertEquals("RETURNED TO ORIGIN", text(track("10010005"), R.id.lblDocStatusValue));
        assertEquals("RECEIVED", text(track("10010001"), R.id.lblDocStatusValue));
        assertEquals("BOOKED", text(track("10010003"), R.id.lblDocStatusValue));
        DispTrackingData pending = track("10010008");
        assertEquals("OUT FOR DELIVERY", text(pending, R.id.lblDocStatusValue));
        // No delivery proof value while the consignment is only out for delivery.
        assertEquals("", text(pending, R.id.lblDRSDeliveryProofValue));

        // What the operations screens save later: a DRS of a later date outranks a higher number,
        // on one date the higher number wins, and an RTO outranks every DRS, a POD the RTO.
        service.data.add("drs", "1000", "9910", "drs", "MAC001", "16/12/2026", "09:00", "D01", "NAVRANGPURA", "");
        service.data.add("drs", "999", "9911", "manual", "MAC001", "16/12/2026", "18:00", "D02", "MANINAGAR", "8002");
        service.data.add("drsline", "1000", "10010008", "DOOR LOCKED", "", "");
        service.data.add("drsline", "999", "10010008", "RECEIVER SHIFTED", "", "");
        // Worked case: DRS 1000 at 16/12 09:00 and manual DRS 999 at 16/12 18:00 share a date, so
        // 1000 wins by number and its reason DOOR LOCKED becomes the status, although 999's line
        // is later that day.
        DispTrackingData later = track("10010008");
        assertEquals("DOOR LOCKED", text(later, R.id.lblDocStatusValue));
        assertEquals(List.of("drs", "1000", "MAHESH KUMAR", ""), List.of(text(later, R.id.lblDRSTypeValue),
                text(later, R.id.lblDRSNumberValue), text(later, R.id.lblDRSDeliveryManValue), text(later, R.id.lblDRSDeliveryProofValue)));
        List<List<String>> rows = cells(later.findViewById(R.id.AwbFTableTrackingDetail));
        // The event table still ends with 999's 18:00 line, so the table follows time while the
        // status follows the winning DRS.
        assertEquals(List.of("16/12/2026 18:00", "AHMEDABAD", "RECEIVER SHIFTED"), rows.get(rows.size() - 1));

        // The RTO dated 17/12 now beats both DRS; the POD dated 18/12 then beats the RTO, and its
        // number 9002 becomes the POD link's view id.
        service.data.add("rto", "9702", "10010008", "MAC001", "17/12/2026", "10:00", "7002", "AHMEDABAD", "DOOR LOCKED", "");
        assertEquals("RETURNED TO ORIGIN", text(track("10010008"), R.id.lblDocStatusValue));
        service.data.add("pod", "9002", "10010008", "MAC001", "18/12/2026", "7001", "0.00", "", "SIGNATURE ONLY", "", "");
        DispTrackingData delivered = track("10010008");
        assertEquals("DELIVERED", text(delivered, R.id.lblDocStatusValue));
        assertEquals("POD Proof", ((TextView) delivered.findViewById(9002)).getText().toString());
    }

    @Test
    public void manualDrsShowsAsDrsWithAManualScanLink() {
        DispTrackingData screen = track("10010002");
        // Stored as type manual but labelled DRS in upper case; a plain DRS, as in the first test,
        // shows lower-case drs.
        assertEquals("DRS", text(screen, R.id.lblDRSTypeValue));
        assertEquals("601", text(screen, R.id.lblDRSNumberValue));
        assertEquals("DELIVERED - STAMP ONLY", text(screen, R.id.lblDRSReasonValue));
        TextView scan = screen.findViewById(8002);
        scan.performClick();
        Intent proof = shadowOf(screen).getNextStartedActivity();
        // The scan link keeps the stored type manual and passes scan number 8002, which is also
        // its view id.
        assertEquals(List.of("10010002", "manual", "8002"), List.of(proof.getStringExtra("docno"), proof.getStringExtra("type"),
                proof.getStringExtra("no")));
        // No signature for this consignment, so the sign button is hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnHomeTrackSign).getVisibility());
    }

    @Test
    public void customerTracksFromClientHome() {
        ClientHome home = signIn("cust1", "cust123");
        type(home, R.id.edtClientHomeAwbNo, "10010001");
        home.findViewById(R.id.btnClientHomeAwbNo).performClick();
        DispTrackingData screen = loaded(next(home));
        assertEquals("INV-881", text(screen, R.id.lblRefNoValue));
        // getChildCount counts every row of the table, the header row too.
        assertEquals(4, ((TableLayout) screen.findViewById(R.id.AwbFTableTrackingDetail)).getChildCount());
    }

    /**
     * Column 4 of each row holds the scan link text; subList(1, ...) drops the header row, and
     * throws if the table has no rows at all, while a row with fewer than five cells makes get(4)
     * throw.
     */
    private static List<String> drsScanLinks(FullTracking screen) {
        List<String> links = new ArrayList<>();
        for (List<String> row : cells(screen.findViewById(R.id.tblTrackFDRS))) links.add(row.get(4));
        return links.subList(1, links.size());
    }

    @Test
    public void branchTracksWithTransitAndDrsTablesAndProofButtons() {
        BranchAdminHome home = signIn("branch1", "pass123");
        type(home, R.id.edtBrHomeAwbNo, "20020001");
        home.findViewById(R.id.btnBrHomeAwbNo).performClick();
        FullTracking screen = loaded(next(home));
        assertEquals("DELIVERED", text(screen, R.id.lblTrackFDocStatus));
        assertEquals("MARUTI AIR COURIERS SURAT", text(screen, R.id.lblTrackFCenter));
        List<List<String>> transit = cells(screen.findViewById(R.id.tblTrackFTransit));
        // Location and activity share one cell, joined by a newline, in the header as in the data
        // rows.
        assertEquals(List.of("Date", "Time", "Location\nActivity", "Document"), transit.get(0));
        assertEquals(List.of("04/12/2026", "09:15", "AHMEDABAD\nDELIVERED", "DRS 501"), transit.get(3));
        // A one-cell description row follows a DRS event, so rows differ in width; nine rows in
        // all, header included.
        assertEquals(List.of("Desc: MAHESH KUMAR SIGN WITH STAMP RECEIVED BY SECURITY"), transit.get(4));
        assertEquals(9, transit.size());
        List<List<String>> drs = cells(screen.findViewById(R.id.tblTrackFDRS));
        assertEquals(List.of("drs", "501", "04/12/2026\n09:15", "MAHESH KUMAR\nNAVRANGPURA", "Scan Copy"), drs.get(1));
        // This consignment has a signature, a POD and a scanned DRS, so all three proof buttons
        // are shown.
        for (View button : new View[]{screen.btnSign, screen.btnPod, screen.btnDrs}) assertEquals(View.VISIBLE, button.getVisibility());
        screen.btnPod.performClick();
        Intent pod = shadowOf(screen).getNextStartedActivity();
        assertEquals(List.of("pod", "9001"), List.of(pod.getStringExtra("type"), pod.getStringExtra("no")));
        ((TableRow) ((TableLayout) screen.findViewById(R.id.tblTrackFDRS)).getChildAt(1)).getChildAt(4).performClick();
        Intent proof = shadowOf(screen).getNextStartedActivity();
        // type is read through getCharSequenceExtra, since getStringExtra would give null for a
        // CharSequence that is not a String.
        assertEquals(List.of("20020001", "drs", "8001"), List.of(proof.getStringExtra("docno"),
                String.valueOf(proof.getCharSequenceExtra("type")), proof.getStringExtra("no")));
        screen.findViewById(R.id.btnTrackFSign).performClick();
        assertEquals("sign", shadowOf(screen).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void everyScannedDrsGetsItsLinkAndOnlyThose() {
        // Single-digit scan ids: each would be hidden if the link depended on anything but the row.
        for (int n = 1; n <= 9; n++) {
            // For n = 4: DRS 704, dated 14/12/2026, type manual because n is even, with scan
            // number 4; odd n gives type drs.
            service.data.add("drs", "70" + n, "970" + n, n % 2 == 0 ? "manual" : "drs", "MAC001", "1" + n + "/12/2026", "10:00", "D01",
                    "NAVRANGPURA", String.valueOf(n));
            service.data.add("drsline", "70" + n, "10010004", "UNDELIVERED", "", "");
        }
        // DRS 710 is the latest, dated 20/12, and has no scan, so its row's link must be empty.
        service.data.add("drs", "710", "9710", "drs", "MAC001", "20/12/2026", "10:00", "D02", "SATELLITE", "");
        service.data.add("drsline", "710", "10010004", "PENDING", "", "");
        FullTracking screen = loaded(Robolectric.buildActivity(FullTracking.class, new Intent().putExtra("AwbNo", "10010004")).setup().get());
        // Expected: nine Scan Copy links for DRS 701 to 709, then an empty one for 710.
        List<String> links = new ArrayList<>(java.util.Collections.nCopies(9, "Scan Copy"));
        links.add("");
        assertEquals(links, drsScanLinks(screen));
        // Row 2 is DRS 702, stored as manual and labelled DRS.
        assertEquals("DRS", cells(screen.findViewById(R.id.tblTrackFDRS)).get(2).get(0));
        assertEquals("OUT FOR DELIVERY", text(screen, R.id.lblTrackFDocStatus));
        assertEquals(View.INVISIBLE, screen.btnPod.getVisibility());
        assertEquals(View.INVISIBLE, screen.btnSign.getVisibility());
        // Here the DRS button opens scan 9, from DRS 709, as the latest DRS 710 has no scan.
        screen.btnDrs.performClick();
        Intent proof = shadowOf(screen).getNextStartedActivity();
        assertEquals(List.of("drs", "9"), List.of(String.valueOf(proof.getCharSequenceExtra("type")),
                String.valueOf(proof.getCharSequenceExtra("no"))));
    }
}
