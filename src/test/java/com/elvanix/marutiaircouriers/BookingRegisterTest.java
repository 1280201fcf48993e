/*
 * Drives the customer's Booking Register and the branch's Counter Booking Summary through their
 * screens, as a user would, and compares the tables they draw with the service's seeded bookings.
 * Each table is read as one pipe-joined string per row. A test signs in, opens a register from its
 * home menu, picks a date range through the date pickers and presses Show. A tapped day row then
 * starts a detail screen for that day. The screens fill their tables from worker threads, so
 * shown() polls until a table's text differs from what it showed before; this is how a second Show
 * or a page turn is told apart from the earlier result.
 */
package com.elvanix.marutiaircouriers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import courierservice.CourierData;

/** The customer's Booking Register and the branch's Counter Booking Summary. */
public class BookingRegisterTest extends AppTest {

    /** Each table row's non-blank cells joined with "|"; rows with none are left out. */
    static List<String> lines(TableLayout table) {
        // Example: the cells " 02/12/2026", "", null and "2" become "02/12/2026|2". Nulls (cells
        // that are not TextViews) and blank cells drop out, and the rest are trimmed. A row left
        // with no text, such as a spacer, is removed, so list indices count only rows that show
        // text.
        return cells(table).stream().map(r -> r.stream().filter(c -> c != null && !c.isBlank()).map(String::trim)
                .collect(Collectors.joining("|"))).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    /** Waits until the table shows something other than what it showed before, and returns it. */
    static List<String> shown(Activity activity, int tableId, List<String> before) {
        TableLayout table = activity.findViewById(tableId);
        // waitFor keeps polling while this returns null. An empty table, or one still equal to
        // before, therefore never ends the wait. Passing List.of() as before waits for the first
        // non-empty result.
        return waitFor(() -> {
            List<String> now = lines(table);
            return now.isEmpty() || now.equals(before) ? null : now;
        });
    }

    /**
     * Clicks the first cell of the row at this index, which on these tables opens that row's day.
     * Index 0 is the header, so 1 is the first data row.
     */
    static void tapRow(Activity activity, int tableId, int row) {
        ((ViewGroup) ((TableLayout) activity.findViewById(tableId)).getChildAt(row)).getChildAt(0).performClick();
    }

    static void waitForList(Activity activity, int id) {
        // A null adapter counts as not yet for waitFor, so this returns once the field's
        // suggestion list has been set.
        waitFor(() -> ((AutoCompleteTextView) activity.findViewById(id)).getAdapter());
    }

    /** Books n credit consignments of account 5001 at MAC001 on the date, C.Notes 30000001 on. */
    static void addBookings(CourierData data, int n, String date) {
        for (int i = 1; i <= n; i++) {
            // Every booking weighs 1.000 and costs 100.00, so n bookings total n.000 kg and n
            // times 100.00. For example, 250 bookings give 250.000 and 25000.00, which the paging
            // test checks.
            data.add("booking", String.valueOf(30000000 + i), "MAC001", date, "CREDIT", "5001", "MUMBAI", "AIR", "D", "1.000", "1",
                    "MEHTA TEXTILES", "SHAH EXPORTS", "MUMBAI", "9820100001", "INV-" + i, "100.00");
        }
    }

    private ClientCounterBookingTotal register(String from, String to) {
        // Signs in as the customer, opens Booking Register from the client home and applies the
        // range. It returns without waiting for the table, so callers either read it with shown()
        // or check a toast.
        ClientCounterBookingTotal total = openMenu(signIn("cust1", "cust123"), R.id.tblClientHome, "Booking\nRegister");
        pick(total, from, to);
        return total;
    }

    private static void pick(ClientCounterBookingTotal total, String from, String to) {
        // Dates arrive as dd/MM/yyyy, so split gives day, month, year; pickDate takes them in the
        // reverse order, with the month 1-based.
        String[] f = from.split("/"), t = to.split("/");
        pickDate(total, R.id.lblClientBookRegFromDate, Integer.parseInt(f[2]), Integer.parseInt(f[1]), Integer.parseInt(f[0]));
        pickDate(total, R.id.lblClientBookRegToDate, Integer.parseInt(t[2]), Integer.parseInt(t[1]), Integer.parseInt(t[0]));
        // Show is pressed only after both picks, so the request carries the new range rather than
        // the old one.
        total.findViewById(R.id.btnRptBookRegShow).performClick();
    }

    @Test
    public void customerSeesDayTotalsAndADaysBookings() {
        ClientCounterBookingTotal total = register("01/12/2026", "31/12/2026");
        // The seed holds four December bookings for this customer on three days. The 02/12/2026
        // row sums two of them: 0.500 + 12.000 = 12.500 kg and 180.00 + 540.00 = 720.00. The
        // detail screen must list those same two lines.
        assertEquals(List.of("Date|Docs|Weight|Amount", "02/12/2026|2|12.500|720.00", "05/12/2026|1|1.000|150.00",
                "14/12/2026|1|0.500|60.00", "Total|4|14.000|930.00"), shown(total, R.id.tblBrBookRegDisplay, List.of()));
        tapRow(total, R.id.tblBrBookRegDisplay, 1);
        ClientCounterBookingDetail detail = next(total);
        assertEquals(List.of("C.Note|Date|Sender|Mode|Type|Destination|Receiver|Pcs|Weight|Amount",
                "10010001|02/12/2026|MEHTA TEXTILES|AIR|D|MUMBAI|SHAH EXPORTS|1|0.500|180.00",
                "10010002|02/12/2026|MEHTA TEXTILES|SURFACE|P|SURAT|DESAI DIAMONDS|3|12.000|540.00",
                "Total Docs : 2|4|12.500|720.00"), shown(detail, R.id.tblBrBookRegDisplay, List.of()));
        // The detail covers the single tapped day, so From and To carry the same date, and the
        // label ends in a newline.
        assertEquals("From:-  02/12/2026 To 02/12/2026\n", ((TextView) detail.findViewById(R.id.lblBrBookRegDisplay)).getText().toString());
    }

    @Test
    public void secondShowReplacesTheFirstAndItsRowsOpenTheirDay() {
        ClientCounterBookingTotal total = register("01/12/2026", "31/12/2026");
        List<String> first = shown(total, R.id.tblBrBookRegDisplay, List.of());
        pick(total, "10/12/2026", "31/12/2026");
        // The second Show must replace the first table, not add to it: only 14/12/2026 lies in 10
        // to 31 December.
        assertEquals(List.of("Date|Docs|Weight|Amount", "14/12/2026|1|0.500|60.00", "Total|1|0.500|60.00"),
                shown(total, R.id.tblBrBookRegDisplay, first));
        tapRow(total, R.id.tblBrBookRegDisplay, 1);
        // The tapped row must pass its own date in the extra "fd", not the first result's
        // 02/12/2026.
        assertEquals("14/12/2026", waitFor(() -> shadowOf(total).getNextStartedActivity()).getStringExtra("fd"));
    }

    @Test
    public void dateRangeIsCheckedBeforeAnyFetch() {
        // Range checks run on Show before any request is made, so the first toast can be read at
        // once, without waiting.
        ClientCounterBookingTotal total = register("10/12/2026", "05/12/2026");
        assertEquals("To Date Must Not Be Before From Date...", ShadowToast.getTextOfLatestToast());
        pick(total, "01/12/2026", "02/01/2027");
        // 01/12 to 02/01 is 32 days apart and is refused. The table still has no children, which
        // shows no fetch was made.
        assertEquals("Date Range Must Not Exceed 31 Days...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((TableLayout) total.findViewById(R.id.tblBrBookRegDisplay)).getChildCount());
        pick(total, "01/12/2026", "01/01/2027");
        // 01/12 to 01/01 is exactly 31 days apart and is accepted. January adds no rows, so the
        // total is still at index 4.
        assertEquals("Total|4|14.000|930.00", shown(total, R.id.tblBrBookRegDisplay, List.of()).get(4));
    }

    @Test
    public void detailPagesBy200WithCursorsThatHoldBothWays() {
        // 250 bookings on one day are more than a detail page holds, so the detail pages by 200.
        addBookings(service.data, 250, "20/12/2026");
        ClientCounterBookingTotal total = register("20/12/2026", "20/12/2026");
        assertEquals("20/12/2026|250|250.000|25000.00", shown(total, R.id.tblBrBookRegDisplay, List.of()).get(1));
        tapRow(total, R.id.tblBrBookRegDisplay, 1);
        ClientCounterBookingDetail detail = next(total);
        List<String> page = shown(detail, R.id.tblBrBookRegDisplay, List.of());
        assertPage(page, 200, "30000001", "30000200");
        // The footer at index 201 gives the whole day's totals, not just this page's 200.
        assertEquals("Total Docs : 250|250|250.000|25000.00", page.get(201));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnNext).getVisibility());
        detail.findViewById(R.id.btnNext).performClick();
        page = shown(detail, R.id.tblBrBookRegDisplay, page);
        assertPage(page, 50, "30000201", "30000250");
        // The second page holds the last 50 bookings, and Next is hidden because nothing follows.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnNext).getVisibility());
        detail.findViewById(R.id.btnPrevious).performClick();
        page = shown(detail, R.id.tblBrBookRegDisplay, page);
        // Going back lists the first 200 nearest first, from 30000200 down to 30000001, and hides
        // Previous because nothing precedes them.
        assertPage(page, 200, "30000200", "30000001");
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnPrevious).getVisibility());
        detail.findViewById(R.id.btnNext).performClick();
        // Next after Previous must give the same 50 again, so paging back must leave the forward
        // cursor just past 30000200.
        assertPage(shown(detail, R.id.tblBrBookRegDisplay, page), 50, "30000201", "30000250");
    }

    /** A page of n rows between the header and the footer, from the first C.Note to the last. */
    static void assertPage(List<String> page, int n, String first, String last) {
        // The page size is n + 2 because of the header at index 0 and the footer at n + 1. The
        // split uses "[|]" because a bare "|" in a regex is alternation and would split between
        // every character.
        assertEquals(n + 2, page.size());
        assertEquals(first, page.get(1).split("[|]")[0]);
        assertEquals(last, page.get(n).split("[|]")[0]);
    }

    /** The branch's Counter Booking Summary filter, opened from its home, for days of December 2026. */
    static BranchCounterBookingSummary summary(Activity home, int from, int to) {
        BranchCounterBookingSummary filter = openMenu(home, R.id.tblBrHome, "Counter Booking\nSummary");
        // Waits for both suggestion lists and the mode spinner's adapter before returning the
        // filter. The branch test for early requests shows that a name typed before the list
        // arrives is sent as account "0".
        waitForList(filter, R.id.edtBrBookRegParty);
        waitForList(filter, R.id.edtBookDestination);
        waitFor(() -> ((Spinner) filter.findViewById(R.id.cmbBrBookTMode)).getAdapter());
        pickDate(filter, R.id.lblBrBookRegFromDate, 2026, 12, from);
        pickDate(filter, R.id.lblBrBookRegToDate, 2026, 12, to);
        return filter;
    }

    static List<String> show(BranchCounterBookingSummary filter) {
        filter.findViewById(R.id.btnRptBookRegShow).performClick();
        // Presses Show and returns the first non-empty table of the result screen that Show
        // starts.
        return shown(next(filter), R.id.tblBrBookRegDisplay, List.of());
    }

    @Test
    public void branchSummaryGivesCreditDayTotalsThenADaysBookings() {
        BranchCounterBookingSummary filter = summary(signIn("branch1", "pass123"), 1, 31);
        // Selecting Credit before Show limits the totals to credit bookings; this gives two more
        // days than the customer register shows for one account.
        filter.findViewById(R.id.radioBrBookRegCredit).performClick();
        filter.findViewById(R.id.btnRptBookRegShow).performClick();
        BranchCounterBookingSummaryShow totals = next(filter);
        assertEquals(List.of("Date|Docs|Weight|Amount", "02/12/2026|2|12.500|720.00", "05/12/2026|2|5.500|1110.00",
                "09/12/2026|1|0.750|260.00", "14/12/2026|1|0.500|60.00", "Total|6|19.250|2150.00"),
                shown(totals, R.id.tblBrBookRegDisplay, List.of()));
        // Row 2 is 05/12/2026, whose two bookings come from two different senders.
        tapRow(totals, R.id.tblBrBookRegDisplay, 2);
        assertEquals(List.of("C.Note|Date|Sender|Mode|Type|Destination|Receiver|Pcs|Weight|Amount",
                "10010004|05/12/2026|KIRAN TRADERS|AIR|P|NEW DELHI|GUPTA ELECTRONICS|2|4.500|960.00",
                "10010005|05/12/2026|MEHTA TEXTILES|SURFACE|D|PUNE|SONI AGENCIES|1|1.000|150.00",
                "Total Docs : 2|3|5.500|1110.00"), shown(next(totals), R.id.tblBrBookRegDisplay, List.of()));
    }

    @Test
    public void summaryFiltersByTypeProductModePartyAndDestinationOfTheBranch() {
        // This booking matches the PARCEL, TRAIN and cash filters but is booked at MAC002, so it
        // must stay out. The 09/12/2026 rows below count one doc of 8.000, not this 5.000.
        service.data.add("booking", "20020009", "MAC002", "09/12/2026", "CASH", "0", "RAJKOT", "TRAIN", "P", "5.000", "1",
                "KETAN MODI", "NEHA MODI", "RAJKOT", "9825100012", "CASH", "200.00");
        BranchCounterBookingSummary filter = summary(signIn("branch1", "pass123"), 1, 31);
        Spinner product = filter.findViewById(R.id.cmbBrBookProductName), mode = filter.findViewById(R.id.cmbBrBookTMode);
        product.setSelection(2);
        mode.setSelection(3);
        // Spinner positions are checked against their labels, so a reordered list fails here
        // rather than as a wrong total.
        assertEquals(List.of("PARCEL", "TRAIN"), List.of(product.getSelectedItem(), mode.getSelectedItem()));
        assertEquals(List.of("Date|Docs|Weight|Amount", "09/12/2026|1|8.000|320.00", "Total|1|8.000|320.00"), show(filter));
        product.setSelection(0);
        mode.setSelection(0);
        filter.findViewById(R.id.radioBrBookRegCredit).performClick();
        type(filter, R.id.edtBrBookRegParty, "MEHTA TEXTILES");
        type(filter, R.id.edtBookDestination, "MUMBAI");
        // Credit plus party and destination leaves the single 02/12/2026 air booking to Mumbai,
        // 0.500 kg for 180.00.
        assertEquals(List.of("Date|Docs|Weight|Amount", "02/12/2026|1|0.500|180.00", "Total|1|0.500|180.00"), show(filter));
        type(filter, R.id.edtBookDestination, "");
        type(filter, R.id.edtBrBookRegParty, "");
        filter.findViewById(R.id.radioBrBookRegCash).performClick();
        // Typing "" clears the party and destination filters, and position 0 clears product and
        // mode, so cash alone decides these rows.
        assertEquals(List.of("Date|Docs|Weight|Amount", "02/12/2026|1|0.250|90.00", "09/12/2026|1|8.000|320.00",
                "14/12/2026|1|3.000|110.00", "Total|3|11.250|520.00"), show(filter));
    }
}
