/*
 * Tests the branch delivery-status report. A branch user signs in, sets a party or destination and
 * a day range in December 2026 on BranchDelStatus, and reads the table on the screen it starts.
 * The status column is checked against DRS, RTO and POD rows added to the test service. A day of
 * 250 bookings checks the paging back and forth. Each table row is compared as its cells joined by
 * "|", with the header row first.
 */
package com.elvanix.marutiaircouriers;

import static com.elvanix.marutiaircouriers.BookingRegisterTest.addBookings;
import static com.elvanix.marutiaircouriers.BookingRegisterTest.shown;
import static com.elvanix.marutiaircouriers.BookingRegisterTest.waitForList;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class DeliveryStatusTest extends AppTest {
    /**
     * The header row, in the same joined form as the data rows; every expected list starts with
     * it.
     */
    private static final String TITLE = "C.Note|Date|Sender|Destination|Receiver|Pcs|Weight|Status|Status Date";

    /**
     * Waits for both the party and the destination lists to load before setting the range, so that
     * later typing in those fields meets loaded lists.
     */
    private BranchDelStatus filter(int fromDay, int toDay) {
        signIn("branch1", "pass123");
        BranchDelStatus filter = Robolectric.setupActivity(BranchDelStatus.class);
        waitForList(filter, R.id.edtBrDelStatus);
        waitForList(filter, R.id.edtBrDelStatusDest);
        pickDate(filter, R.id.lblBrDelStatusFromDate, 2026, 12, fromDay);
        pickDate(filter, R.id.lblBrDelStatusToDate, 2026, 12, toDay);
        return filter;
    }

    /**
     * No page has been read yet, so an empty list is given as the earlier content.
     */
    private static List<String> show(BranchDelStatus filter) {
        filter.findViewById(R.id.btnBrDelStatus).performClick();
        return shown(next(filter), R.id.tblDelStatus, List.of());
    }

    @Test
    public void partysConsignmentsShowTheirStatusUnderAHeader() {
        BranchDelStatus filter = filter(1, 31);
        type(filter, R.id.edtBrDelStatus, "MEHTA TEXTILES");
        assertEquals(List.of(TITLE, "10010001|02/12/2026|MEHTA TEXTILES|MUMBAI|SHAH EXPORTS|1|0.500|RECEIVED|03/12/2026",
                "10010002|02/12/2026|MEHTA TEXTILES|SURAT|DESAI DIAMONDS|3|12.000|DELIVERED|05/12/2026",
                "10010005|05/12/2026|MEHTA TEXTILES|PUNE|SONI AGENCIES|1|1.000|RETURNED TO ORIGIN|12/12/2026",
                "10010008|14/12/2026|MEHTA TEXTILES|AHMEDABAD|SHAH BROTHERS|1|0.500|OUT FOR DELIVERY|15/12/2026"), show(filter));
    }

    @Test
    public void statusFollowsPodThenRtoThenLatestDrsOfEveryAccountToTheDestination() {
        // 10010008 gets three DRS lines: sheet 504 at 17:00 on 16/12, sheet 503 at 09:00 the same
        // day, and sheet 510 on 10/12. The latest of these, 504, gives DOOR LOCKED dated 16/12.
        service.data.add("drs", "503", "9503", "drs", "MAC001", "16/12/2026", "09:00", "D01", "MANINAGAR", "");
        service.data.add("drs", "504", "9504", "drs", "MAC001", "16/12/2026", "17:00", "D02", "MANINAGAR", "");
        service.data.add("drs", "510", "9510", "drs", "MAC001", "10/12/2026", "09:00", "D01", "MANINAGAR", "");
        // The lines are added out of time order, so the latest status has to be picked by sheet
        // date and time rather than by insertion order.
        service.data.add("drsline", "504", "10010008", "DOOR LOCKED", "", "");
        service.data.add("drsline", "503", "10010008", "UNDELIVERED", "", "");
        service.data.add("drsline", "510", "10010008", "RECEIVER SHIFTED", "", "");
        // The RTO for 10010009 makes its status RETURNED TO ORIGIN, dated 17/12.
        service.data.add("rto", "9702", "10010009", "MAC001", "17/12/2026", "10:00", "7002", "AHMEDABAD", "REFUSED BY RECEIVER", "");
        service.data.add("pod", "9002", "10010005", "MAC001", "18/12/2026", "7002", "0.00", "", "SIGNATURE ONLY", "", "");
        BranchDelStatus filter = filter(1, 31);
        type(filter, R.id.edtBrDelStatusDest, "AHMEDABAD");
        assertEquals(List.of(TITLE, "10010008|14/12/2026|MEHTA TEXTILES|AHMEDABAD|SHAH BROTHERS|1|0.500|DOOR LOCKED|16/12/2026",
                "10010009|14/12/2026|NITA DAVE|AHMEDABAD|ROHIT DAVE|1|3.000|RETURNED TO ORIGIN|17/12/2026"), show(filter));
        type(filter, R.id.edtBrDelStatusDest, "PUNE");
        // 10010005 showed RETURNED TO ORIGIN on 12/12 in the first test; the POD added here takes
        // precedence, giving DELIVERED on 18/12.
        assertEquals("10010005|05/12/2026|MEHTA TEXTILES|PUNE|SONI AGENCIES|1|1.000|DELIVERED|18/12/2026", show(filter).get(1));
    }

    @Test
    public void statusPagesBy200NearestFirstBackwards() {
        // Bookings 30000001 to 30000250 all fall on 20/12. The first page holds 200 rows plus the
        // header (201). Next gives the last 50 (51) and hides itself. Previous shows the first 200
        // again in descending order, and Next becomes visible again.
        addBookings(service.data, 250, "20/12/2026");
        BranchDelStatus filter = filter(20, 20);
        filter.findViewById(R.id.btnBrDelStatus).performClick();
        BranchDelStatusDisplay display = next(filter);
        List<String> page = shown(display, R.id.tblDelStatus, List.of());
        assertEquals(List.of(201, "30000001", "30000200"), List.of(page.size(), no(page, 1), no(page, 200)));
        assertEquals("30000001|20/12/2026|MEHTA TEXTILES|MUMBAI|SHAH EXPORTS|1|1.000|BOOKED|20/12/2026", page.get(1));
        display.findViewById(R.id.btnDelStatusNext).performClick();
        page = shown(display, R.id.tblDelStatus, page);
        assertEquals(List.of(51, "30000201", "30000250"), List.of(page.size(), no(page, 1), no(page, 50)));
        assertEquals(View.INVISIBLE, display.findViewById(R.id.btnDelStatusNext).getVisibility());
        display.findViewById(R.id.btnDelStatusPrevious).performClick();
        page = shown(display, R.id.tblDelStatus, page);
        assertEquals(List.of(201, "30000200", "30000001"), List.of(page.size(), no(page, 1), no(page, 200)));
        assertEquals(View.VISIBLE, display.findViewById(R.id.btnDelStatusNext).getVisibility());
    }

    /**
     * Gives a row's C.Note number. The brackets make "|" literal, because a bare "|" in a regex is
     * alternation and would split between every character.
     */
    private static String no(List<String> page, int row) {
        return page.get(row).split("[|]")[0];
    }
}
