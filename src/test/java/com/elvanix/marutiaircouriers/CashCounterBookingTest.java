/*
 * Drives the branch Cash Counter Booking screen under Robolectric as a user would: sign in as a
 * branch, open the form, type field by field, save and read the toast, then check the stored
 * booking and track rows in the service data. enter moves focus before typing, so a field's
 * leave-checks run when the next field is entered; because of this, a blank field is often entered
 * last only to move focus off the one before it. open keeps the home screen so the first test can
 * go on to the summary report and tracking.
 */
package com.elvanix.marutiaircouriers;

import static com.elvanix.marutiaircouriers.BookingRegisterTest.shown;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CashCounterBookingTest extends AppTest {

    /** Moves into the field and types, as a user going through the form (leaving a field runs its checks). */
    static void enter(Activity a, int id, String text) {
        // Requesting focus takes it away from the field typed before, so that field's leave-checks
        // (formatting, defaults, totals) run before this one changes.
        EditText field = a.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private BranchAdminHome home;

    private BranchCashBooking open() {
        home = signIn("branch1", "pass123");
        BranchCashBooking b = openMenu(home, R.id.tblBrHome, "Cash Counter\nBooking");
        // Typing starts only once the first free C.Note, 10010011, and both dropdown adapters have
        // loaded.
        waitFor(() -> text(b, R.id.edtBookCnoteNo).equals("10010011") && b.adpDest != null && b.adpMode != null);
        return b;
    }

    private static void fill(BranchCashBooking b, String dest, String sender, String receiver) {
        enter(b, R.id.edtBookToStn, dest);
        enter(b, R.id.edtBookSenderName, sender);
        enter(b, R.id.edtBookReceiverName, receiver);
    }

    private String save(BranchCashBooking b) {
        // Clearing old toasts means the wait returns the answer to this click, not one left by an
        // earlier save.
        ShadowToast.reset();
        b.findViewById(R.id.btnCashBookSave).performClick();
        return waitFor(ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void cashBookingIsSavedAndTheFormTakesTheNextCNote() {
        BranchCashBooking b = open();
        assertEquals("9.00", text(b, R.id.edtBookSGSTPerc));
        ((Spinner) b.findViewById(R.id.cmbBookTMode)).setSelection(1);
        ((Spinner) b.findViewById(R.id.cmbBookDocType)).setSelection(1);
        enter(b, R.id.edtBookWeight, "2.5");
        enter(b, R.id.edtBookPieces, "2");
        fill(b, "mumbai", "asha rao", "vikas rao");
        enter(b, R.id.edtBookRcity, "mumbai");
        enter(b, R.id.edtBookDecValue, "1000");
        enter(b, R.id.edtBookInsPerc, "2");
        enter(b, R.id.edtBookCourChrg, "100");
        enter(b, R.id.edtBookPodChrg, "10");
        enter(b, R.id.edtBookDelChrg, "5");
        enter(b, R.id.edtBookFuelPerc, "10");
        // Entering the blank remarks moves focus off the fuel field, so its check runs and the
        // totals are figured.
        enter(b, R.id.edtBookRemarks, "");
        pickDate(b, R.id.lblBookDate, 2026, 12, 16);
        // Worked totals: insurance 2% of 1000 = 20.00; subtotal 100 + 10 + 5 + 20 = 135.00; fuel
        // 10% of that = 13.50; 135.00 + 13.50 = 148.50. The lower-case destination comes back in
        // upper case, and weight shows three decimals.
        assertEquals(List.of("MUMBAI", "2.500", "20.00", "135.00", "13.50", "148.50"), List.of(text(b, R.id.edtBookToStn),
                text(b, R.id.edtBookWeight), text(b, R.id.edtBookInsAmt), text(b, R.id.edtBookSubTotal1),
                text(b, R.id.edtBookFuelAmt), text(b, R.id.edtBookSubTotal2)));
        assertEquals("Cash Booking Entry Added Successfully...", save(b));
        // After a save the form clears and takes the next C.Note, 10010012.
        waitFor(() -> text(b, R.id.edtBookCnoteNo).equals("10010012"));
        assertEquals("", text(b, R.id.edtBookSenderName));
        Map<String, String> row = service.data.find("booking", "cnote", "10010011").get();
        // The stored amount 175.23 is 148.50 × 1.18, the subtotal with 18% tax added; a cash
        // booking is kept with account 0 and its names in upper case.
        assertEquals(List.of("CASH", "0", "MUMBAI", "SURFACE", "P", "2.500", "2", "ASHA RAO", "VIKAS RAO", "175.23"),
                List.of(row.get("bookingType"), row.get("accId"), row.get("destination"), row.get("tmode"), row.get("docType"),
                        row.get("weight"), row.get("pieces"), row.get("sender"), row.get("receiver"), row.get("amount")));
        assertEquals("BOOKED", service.data.find("track", "cnote", "10010011").get().get("activity"));

        // The branch's Counter Booking Summary counts it on its day and lists it; tracking finds it booked.
        BranchCounterBookingSummary filter = BookingRegisterTest.summary(home, 16, 16);
        filter.findViewById(R.id.radioBrBookRegCash).performClick();
        filter.findViewById(R.id.btnRptBookRegShow).performClick();
        BranchCounterBookingSummaryShow totals = next(filter);
        // The summary row reads date|bookings|weight|amount for the one day picked.
        assertEquals("16/12/2026|1|2.500|175.23", shown(totals, R.id.tblBrBookRegDisplay, List.of()).get(1));
        // Tapping the day's row opens the list of that day's C.Notes.
        BookingRegisterTest.tapRow(totals, R.id.tblBrBookRegDisplay, 1);
        assertEquals("10010011|16/12/2026|ASHA RAO|SURFACE|P|MUMBAI|VIKAS RAO|2|2.500|175.23",
                shown(next(totals), R.id.tblBrBookRegDisplay, List.of()).get(1));
        type(home, R.id.edtBrHomeAwbNo, "10010011");
        home.findViewById(R.id.btnBrHomeAwbNo).performClick();
        assertEquals("BOOKED", text(TrackingTest.loaded(next(home)), R.id.lblTrackFDocStatus));
    }

    @Test
    public void blankWeightAndPiecesTakeTheDefaultsAndIgstReplacesTheStateTaxes() {
        BranchCashBooking b = open();
        // Blanks are replaced on leaving the field: weight becomes 0.500 and pieces becomes 1.
        enter(b, R.id.edtBookWeight, "");
        enter(b, R.id.edtBookPieces, "");
        enter(b, R.id.edtBookCourChrg, "200");
        // Entering an IGST clears the state taxes, so SGST and CGST read 0.00.
        enter(b, R.id.edtBookIGSTPerc, "12");
        fill(b, "PUNE", "ANITA JOSHI", "SONAL JOSHI");
        assertEquals(List.of("0.500", "1", "0.00", "0.00", "200.00"), List.of(text(b, R.id.edtBookWeight), text(b, R.id.edtBookPieces),
                text(b, R.id.edtBookSGSTPerc), text(b, R.id.edtBookCGSTPerc), text(b, R.id.edtBookSubTotal2)));
        assertEquals("Cash Booking Entry Added Successfully...", save(b));
        Map<String, String> row = service.data.find("booking", "cnote", "10010011").get();
        // 224.00 is 200.00 plus 12% IGST; D is what the untouched document spinner stores.
        assertEquals(List.of("D", "0.500", "1", "224.00"), List.of(row.get("docType"), row.get("weight"), row.get("pieces"), row.get("amount")));
    }

    @Test
    public void incompleteOrDuplicateBookingsAreRefused() {
        BranchCashBooking b = open();
        int bookings = service.data.rows("booking").size();
        fill(b, "goa", "ASHA RAO", "VIKAS RAO");
        // A destination the form does not know is cleared on leaving, so the next save reports the
        // destination as missing.
        assertEquals("", text(b, R.id.edtBookToStn));
        assertEquals("Specify Destination Name...", save(b));
        fill(b, "MUMBAI", "", "VIKAS RAO");
        assertEquals("Specify Sender Name...", save(b));
        // A receiver of a single space counts as blank.
        fill(b, "MUMBAI", "ASHA RAO", " ");
        assertEquals("Specify Receiver Name...", save(b));
        fill(b, "MUMBAI", "ASHA RAO", "VIKAS RAO");
        enter(b, R.id.edtBookCnoteNo, "");
        // The checks run in the order destination, sender, receiver, C.Note, duplicate, and each
        // save stops at the first failure.
        assertEquals("Specify C.Note / Barcode Number...", save(b));
        enter(b, R.id.edtBookCnoteNo, "10010001");
        // 10010001 is already booked, so the save is refused and the typed number stays for the
        // user to change.
        assertEquals("Duplicate C.Notes / Barcode Number...\nChange It", save(b));
        assertEquals("10010001", text(b, R.id.edtBookCnoteNo));
        // None of the refused saves adds a booking row.
        assertEquals(bookings, service.data.rows("booking").size());
    }

    @Test
    public void chargesAreFiguredOnAPhoneSetToADecimalCommaAndALonePointCountsAsNothing() {
        Locale locale = Locale.getDefault();
        // With a German default locale the comma is the decimal mark, yet the fields still read
        // and show points.
        Locale.setDefault(Locale.GERMANY);
        try {
            BranchCashBooking b = open();
            enter(b, R.id.edtBookWeight, "2.5");
            enter(b, R.id.edtBookCourChrg, "100");
            // A lone point is read as zero.
            enter(b, R.id.edtBookPodChrg, ".");
            enter(b, R.id.edtBookFuelPerc, "10");
            enter(b, R.id.edtBookRemarks, "");
            // Only the courier charge counts: subtotal 100.00, and 10% fuel brings it to 110.00.
            assertEquals(List.of("2.500", "100.00", "0.00", "100.00", "110.00"), List.of(text(b, R.id.edtBookWeight),
                    text(b, R.id.edtBookCourChrg), text(b, R.id.edtBookPodChrg), text(b, R.id.edtBookSubTotal1), text(b, R.id.edtBookSubTotal2)));
        } finally {
            // Restoring the saved default keeps later tests on the machine's own locale.
            Locale.setDefault(locale);
        }
    }
}
