/*
 * Tests the DRS scan status report. A filter screen from the branch menu takes a delivery boy, an
 * area, a pending-only box and a DRS number range over December 2026. It opens a per-day totals
 * table, and tapping a day opens that day's sheets. Both tables are read as rows joined by "|",
 * header first and a total row last, and the filters must hold on both screens.
 */
package com.elvanix.marutiaircouriers;

import static com.elvanix.marutiaircouriers.BookingRegisterTest.shown;
import static com.elvanix.marutiaircouriers.BookingRegisterTest.tapRow;
import static com.elvanix.marutiaircouriers.BookingRegisterTest.waitForList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class DrsScanStatusTest extends AppTest {
    /**
     * TOTALS counts the sheets of a day and how many of them are not yet scanned. SHEETS lists
     * each sheet with its document count and scan state.
     */
    private static final String TOTALS = "Date|Total DRS|Scan Pending", SHEETS = "DRS No|Date|Delivery Boy|Area|Docs|Scan";

    private BranchDrsScan filter() {
        BranchDrsScan filter = openMenu(signIn("branch1", "pass123"), R.id.tblBrHome, "DRS Scan\nStatus");
        waitForList(filter, R.id.edtBrDrsScanDboy);
        waitForList(filter, R.id.edtBrDrsScanArea);
        pickDate(filter, R.id.lblBrDrsScanFromDate, 2026, 12, 1);
        pickDate(filter, R.id.lblBrDrsScanToDate, 2026, 12, 31);
        return filter;
    }

    private static BranchDrsScanTotal show(BranchDrsScan filter) {
        filter.findViewById(R.id.btnBrDrsScan).performClick();
        return next(filter);
    }

    @Test
    public void totalsPerDayThenTheSheetsOfTheDayTapped() {
        BranchDrsScanTotal totals = show(filter());
        // The base data has one scanned sheet on 04/12 and sheet 502 pending on 15/12. Row 2 is
        // the 15/12 row, because row 0 is the header.
        assertEquals(List.of(TOTALS, "04/12/2026|1|0", "15/12/2026|1|1", "Total|2|1"), shown(totals, R.id.tblBrDrsScanTotal, List.of()));
        tapRow(totals, R.id.tblBrDrsScanTotal, 2);
        assertEquals(List.of(SHEETS, "502|15/12/2026|RAJU SOLANKI|MANINAGAR|2|PENDING", "Total DRS : 1|Pending : 1"),
                shown(next(totals), R.id.tblBrDrsScanDetail, List.of()));
    }

    @Test
    public void deliveryBoyAreaPendingAndNumberFiltersHoldOnBothScreens() {
        // Sheet 503 carries a scan id and so counts as scanned. Sheet 504 is a manual sheet with
        // no scan. Sheet 602 belongs to MAC002, a different branch, and appears in no table here.
        service.data.add("drs", "503", "9503", "drs", "MAC001", "15/12/2026", "10:00", "D01", "SATELLITE", "8003");
        service.data.add("drs", "504", "9504", "manual", "MAC001", "20/12/2026", "10:00", "D02", "NAVRANGPURA", "");
        service.data.add("drs", "602", "9602", "drs", "MAC002", "15/12/2026", "10:00", "D11", "ADAJAN", "");
        BranchDrsScan filter = filter();
        type(filter, R.id.edtBrDrsScanDboy, "RAJU SOLANKI");
        BranchDrsScanTotal totals = show(filter);
        // Only RAJU SOLANKI's sheets remain: 502 on 15/12 and 504 on 20/12, both pending.
        assertEquals(List.of(TOTALS, "15/12/2026|1|1", "20/12/2026|1|1", "Total|2|2"), shown(totals, R.id.tblBrDrsScanTotal, List.of()));
        tapRow(totals, R.id.tblBrDrsScanTotal, 1);
        // The detail keeps the delivery-boy filter, so sheet 503 of the same day but another boy
        // is left out.
        assertEquals(List.of(SHEETS, "502|15/12/2026|RAJU SOLANKI|MANINAGAR|2|PENDING", "Total DRS : 1|Pending : 1"),
                shown(next(totals), R.id.tblBrDrsScanDetail, List.of()));

        type(filter, R.id.edtBrDrsScanDboy, "");
        type(filter, R.id.edtBrDrsScanArea, "NAVRANGPURA");
        ((CheckBox) filter.findViewById(R.id.chkBrDrsScan)).setChecked(true);
        // Area NAVRANGPURA with pending-only leaves just sheet 504.
        assertEquals(List.of(TOTALS, "20/12/2026|1|1", "Total|1|1"), shown(show(filter), R.id.tblBrDrsScanTotal, List.of()));

        type(filter, R.id.edtBrDrsScanArea, "");
        ((CheckBox) filter.findViewById(R.id.chkBrDrsScan)).setChecked(false);
        type(filter, R.id.lblBrDrsScanFromNo, "501");
        type(filter, R.id.lblBrDrsScanToNo, "503");
        totals = show(filter);
        // The range 501 to 503 drops 504 and 602. 15/12 now counts 502 and 503 with one pending,
        // and the 04/12 sheet stays.
        assertEquals(List.of(TOTALS, "04/12/2026|1|0", "15/12/2026|2|1", "Total|3|1"), shown(totals, R.id.tblBrDrsScanTotal, List.of()));
        tapRow(totals, R.id.tblBrDrsScanTotal, 2);
        // Sheet 503 has no DRS lines, so its document count is 0.
        assertEquals(List.of(SHEETS, "502|15/12/2026|RAJU SOLANKI|MANINAGAR|2|PENDING", "503|15/12/2026|MAHESH KUMAR|SATELLITE|0|SCANNED",
                "Total DRS : 2|Pending : 1"), shown(next(totals), R.id.tblBrDrsScanDetail, List.of()));

        type(filter, R.id.lblBrDrsScanToNo, "");
        filter.findViewById(R.id.btnBrDrsScan).performClick();
        // With From No filled but To No empty, the show button gives a toast and starts no screen.
        assertEquals("Enter To No...", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(filter).getNextStartedActivity());
    }
}
