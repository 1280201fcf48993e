/*
 * Drives the branch's Inward Summary and Outward Summary through their filter screens, the
 * day-total screens, and the paged detail of one day. Inward has two panels, cargo and local, each
 * with its own fields, dates and Show button. Outward switches between transhipment and local with
 * a single Show, its party field naming a cargo party or a delivery boy. Paging tests add lines to
 * service.data and start the detail screens straight from intent extras, skipping the filters.
 * Pages hold five inward lines or 200 outward lines. Previous lists the earlier page nearest
 * first, and Next after Previous must give the same forward page again.
 */
package com.elvanix.marutiaircouriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/** The branch's Inward Summary and Outward Summary: the totals by day, then one day's lines, paged. */
public class BranchInwardOutwardRegisterTest extends RegisterTest {

    private BranchInwardRegister inwardFilter() {
        BranchInwardRegister filter = openMenu(signIn("branch1", "pass123"), R.id.tblBrHome, "Inward\nSummary");
        // Settles before picking dates, so the cargo party and city lists are loaded when later
        // tests type names.
        settle();
        pickDate(filter, R.id.lblBrCargoInwardFromDate, 2026, 12, 1);
        pickDate(filter, R.id.lblBrCargoInwardToDate, 2026, 12, 15);
        return filter;
    }

    private List<String> cargoTotal(BranchInwardRegister filter) {
        // Returns the header, the day rows and TOTAL, so subList(1, 3) picks one day row and the
        // total.
        return rows(open(filter, R.id.btnRptCargoInwardShow), R.id.tblBrInwCargoTotalRegDisplay);
    }

    @Test
    public void inwardSummaryShowsCargoAndLocalInwardByDayThenTheDaysLines() {
        BranchInwardRegister filter = inwardFilter();
        BranchInwardCargoRegisterTotal cargo = open(filter, R.id.btnRptCargoInwardShow);
        // The 08/12/2026 row sums two inwards: 0.500 + 3.500 = 4.000 kg and 45.00 + 120.00 =
        // 165.00.
        assertEquals(List.of("Date|Inwards|Weight|Charges", "04/12/2026|1|2.000|60.00", "08/12/2026|2|4.000|165.00", "TOTAL|3|6.000|225.00"),
                rows(cargo, R.id.tblBrInwCargoTotalRegDisplay));
        assertEquals(List.of("Inward No.|Cargo Party|From City|C.Note|AWB No.|Weight|T.Mode|Pieces|Charges",
                "3002|BLUE SKY CARGO|SURAT|20020002|BSC-7790|0.500|AIR|1|45.00", "3003|JET AIR CARGO|MUMBAI|40040011|JAC-1102|3.500|AIR|2|120.00",
                "TOTAL (2 INWARDS)|3|165.00"), rows(tap(cargo, "08/12/2026"), R.id.tblBrInwCargoTotalRegDisplay));

        click(filter, R.id.radioBrLocalInward);
        // The local panel has its own date labels, so this range leaves the cargo range of 01/12
        // to 15/12 untouched.
        pickDate(filter, R.id.lblBrLocalInwardFromDate, 2026, 12, 9);
        pickDate(filter, R.id.lblBrLocalInwardToDate, 2026, 12, 10);
        BranchInwardLocalRegisterTotal local = open(filter, R.id.btnRptLocalInwardShow);
        assertEquals(List.of("Date|Inwards|Franchisees|Pieces|Weight|Charges", "10/12/2026|2|2|4|5.000|55.00", "TOTAL|2|2|4|5.000|55.00"),
                rows(local, R.id.tblBrInwLocalTotalRegDisplay));
        assertEquals(List.of("Inward No.|Franchisee|From City|C.Note|T.Mode|Pieces|Weight|Charges",
                "3004|RAJ COURIER POINT|AHMEDABAD|70070001|SURFACE|1|1.000|20.00", "3005|SHREE FRANCHISE|AHMEDABAD|70070002|SURFACE|3|4.000|35.00",
                "TOTAL (2 INWARDS)||4|5.000|55.00"), rows(tap(local, "10/12/2026"), R.id.tblBrInwLocalTotalRegDisplay));

        // Back on the cargo panel, its range is still the one picked there.
        click(filter, R.id.radioBrCargoInward);
        // Switching back to cargo must not carry over the local panel's dates.
        assertEquals("From:-  01/12/2026 To 15/12/2026\n", label(open(filter, R.id.btnRptCargoInwardShow), R.id.lblBrInwCargoTotalRegDisplay));
    }

    @Test
    public void cargoInwardFiltersByPartyCityModeAndNumbersWithinAValidRange() {
        BranchInwardRegister filter = inwardFilter();
        type(filter, R.id.edtBrCargoParty, "JET AIR CARGO");
        assertEquals(List.of("08/12/2026|1|3.500|120.00", "TOTAL|1|3.500|120.00"), cargoTotal(filter).subList(1, 3));
        type(filter, R.id.edtBrCargoParty, "");
        type(filter, R.id.edtBrCargoCity, "SURAT");
        Spinner mode = filter.findViewById(R.id.cmbBrCargoInwardTMode);
        // Positions come from the filter's own mode adapter, so the test does not depend on the
        // order of its entries.
        mode.setSelection(filter.adpMode.getPosition("SURFACE"));
        assertEquals(List.of("04/12/2026|1|2.000|60.00", "TOTAL|1|2.000|60.00"), cargoTotal(filter).subList(1, 3));
        type(filter, R.id.edtBrCargoCity, "");
        mode.setSelection(filter.adpMode.getPosition("Select One"));
        type(filter, R.id.lblBrCargoInwardFromNo, "3002");
        click(filter, R.id.btnRptCargoInwardShow);
        // A From number without a To number is refused on Show.
        waitForToast("Enter To No...");
        type(filter, R.id.lblBrCargoInwardToNo, "3003");
        // Inward numbers 3002 to 3003 leave the two 08/12/2026 lines.
        assertEquals(List.of("08/12/2026|2|4.000|165.00", "TOTAL|2|4.000|165.00"), cargoTotal(filter).subList(1, 3));
        pickDate(filter, R.id.lblBrCargoInwardFromDate, 2026, 11, 1);
        click(filter, R.id.btnRptCargoInwardShow);
        // 01/11 to 15/12 exceeds 31 days.
        waitForToast("Date Range Must Not Exceed 31 Days...");
        pickDate(filter, R.id.lblBrCargoInwardFromDate, 2026, 12, 16);
        click(filter, R.id.btnRptCargoInwardShow);
        // With a From date after the To date, the order check gives its own toast.
        waitForToast("To Date Must Not Be Before From Date...");
    }

    @Test
    public void inwardLinesComeFiveAPageWithPreviousPagesNearestFirst() {
        for (int n = 3101; n <= 3111; n++) {
            service.data.add("inward", "" + n, "MAC001", "CARGO", "20/12/2026", "6001", "SURAT", "AIR", "5" + n, "1", "1.000", "BSC-" + n, "10.00");
        }
        // This inward is dated 21/12, outside the one-day range, so it must appear on no page even
        // though its number sorts first.
        service.data.add("inward", "3100", "MAC001", "CARGO", "21/12/2026", "6001", "SURAT", "AIR", "53100", "1", "1.000", "BSC-3100", "10.00");
        // Extras are passed as key and value pairs. CargoParty "0" and empty fields mean no
        // filter, and doccount is the line count the screen is told to expect.
        BranchInwardCargoRegisterDetail detail = start(BranchInwardCargoRegisterDetail.class, "CargoInwFromNo", "", "CargoInwToNo", "",
                "CargoFromDate", "20/12/2026", "CargoToDate", "20/12/2026", "CargoParty", "0", "CargoPartyName", "", "CargoInwCity", "", "TMode", "",
                "doccount", "11");
        assertEquals(List.of("3101", "3102", "3103", "3104", "3105"), firsts(detail));
        // The footer at index 6 follows five lines and totals all 11, not just this page: 11
        // pieces and 11 × 10.00 = 110.00.
        assertEquals("TOTAL (11 INWARDS)|11|110.00", rows(detail, R.id.tblBrInwCargoTotalRegDisplay).get(6));
        click(detail, R.id.btnNext);
        assertEquals(List.of("3106", "3107", "3108", "3109", "3110"), firsts(detail));
        click(detail, R.id.btnNext);
        assertEquals(List.of("3111"), firsts(detail));
        assertFalse(shown(detail, R.id.btnNext));
        click(detail, R.id.btnPrevious);
        // Previous from the last page lists the page before it in reverse.
        assertEquals(List.of("3110", "3109", "3108", "3107", "3106"), firsts(detail));
        click(detail, R.id.btnPrevious);
        assertEquals(List.of("3105", "3104", "3103", "3102", "3101"), firsts(detail));
        assertFalse(shown(detail, R.id.btnPrevious));
        click(detail, R.id.btnNext);
        // Next after two steps back gives the forward second page again.
        assertEquals(List.of("3106", "3107", "3108", "3109", "3110"), firsts(detail));

        for (int n = 3201; n <= 3206; n++) {
            service.data.add("inward", "" + n, "MAC001", "LOCAL", "20/12/2026", "7001", "AHMEDABAD", "SURFACE", "7" + n, "1", "1.000", "", "10.00");
        }
        BranchInwardLocalRegisterDetail local = start(BranchInwardLocalRegisterDetail.class, "LocalInwFromNo", "", "LocalInwToNo", "",
                "LocalFromDate", "20/12/2026", "LocalToDate", "20/12/2026", "LocalParty", "7001", "LocalPartyName", "RAJ COURIER POINT", "doccount", "6");
        // Local inward pages by five as cargo does, filtered by account 7001.
        assertEquals(List.of("3201", "3202", "3203", "3204", "3205"), firsts(local));
        click(local, R.id.btnNext);
        assertEquals(List.of("3206"), firsts(local));
    }

    /** Done and Show pressed while the service still works on the filter's lists: what was typed matches nothing yet. */
    @Test
    public void summariesAskedForBeforeTheirListsArriveTakeNoParty() {
        BranchAdminHome home = signIn("branch1", "pass123");
        Intent cargo, local, trans, dboy;
        // Holding the monitor of service.data keeps the filters' lists from arriving while the
        // names are typed, Done is pressed and the four requests are built.
        synchronized (service.data) {
            BranchInwardRegister inward = openMenu(home, R.id.tblBrHome, "Inward\nSummary");
            type(inward, R.id.edtBrCargoParty, "JET AIR CARGO");
            type(inward, R.id.edtBrCargoCity, "SURAT");
            ((TextView) inward.findViewById(R.id.edtBrCargoCity)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            cargo = request(inward, R.id.btnRptCargoInwardShow);
            inward.findViewById(R.id.radioBrLocalInward).performClick();
            type(inward, R.id.edtBrLocalParty, "RAJ COURIER POINT");
            local = request(inward, R.id.btnRptLocalInwardShow);

            BranchOutwardRegister outward = openMenu(home, R.id.tblBrHome, "Outward\nSummary");
            type(outward, R.id.edtBrTranshipmentParty, "BLUE SKY CARGO");
            type(outward, R.id.edtBrOutwardCity, "PUNE");
            ((TextView) outward.findViewById(R.id.edtBrOutwardCity)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            trans = request(outward, R.id.btnShow);
            outward.findViewById(R.id.radioBrLocalOutward).performClick();
            type(outward, R.id.edtBrTranshipmentParty, "RAJU SOLANKI");
            dboy = request(outward, R.id.btnShow);
        }
        settle();
        // No typed party or city is resolved to an account or name yet, and no mode was chosen, so
        // these go out as "0" or "".
        assertEquals(List.of("0", "", "", "0", "0", "", "0"), List.of(cargo.getStringExtra("CargoParty"), cargo.getStringExtra("CargoInwCity"),
                cargo.getStringExtra("TMode"), local.getStringExtra("LocalParty"), trans.getStringExtra("account"), trans.getStringExtra("OutwardCity"),
                dboy.getStringExtra("account")));
    }

    /** The first cell of each line of the page shown (no header, no total). */
    private static List<String> firsts(Activity detail) {
        // The two detail screens use different table ids. The sublist drops the header and the
        // TOTAL row.
        List<String> rows = rows(detail, detail instanceof BranchInwardLocalRegisterDetail ? R.id.tblBrInwLocalTotalRegDisplay : R.id.tblBrInwCargoTotalRegDisplay);
        return rows.subList(1, rows.size() - 1).stream().map(r -> r.split("[|]")[0]).collect(Collectors.toList());
    }

    private BranchOutwardRegister outwardFilter() {
        BranchOutwardRegister filter = openMenu(signIn("branch1", "pass123"), R.id.tblBrHome, "Outward\nSummary");
        // Settles before use for the same reason as the inward filter.
        settle();
        pickDate(filter, R.id.lblBrOutwardFromDate, 2026, 12, 1);
        pickDate(filter, R.id.lblBrOutwardToDate, 2026, 12, 15);
        return filter;
    }

    private List<String> outwardTotal(BranchOutwardRegister filter) {
        return rows(open(filter, R.id.btnShow), R.id.tblBrOutwardTotalRegDisplay);
    }

    @Test
    public void outwardSummaryShowsTranshipmentAndLocalOutwardByDayThenTheDaysLines() {
        BranchOutwardRegister filter = outwardFilter();
        BranchOutwardTranshipmentRegisterTotal trans = open(filter, R.id.btnShow);
        // Transhipment totals for 1 to 15 December: three C.Notes on three days.
        assertEquals(List.of("Date|C.Notes|Pieces|Weight|Crossing Amt.", "02/12/2026|1|1|0.500|40.00", "03/12/2026|1|3|12.000|0.00",
                "06/12/2026|1|1|1.000|25.00", "TOTAL|3|5|13.500|65.00"), rows(trans, R.id.tblBrOutwardTotalRegDisplay));
        // Transhipment and local outward details draw into the same table id as the cargo inward
        // detail.
        assertEquals(List.of("Outward No.|Date|Cargo Party|Dest. City|C.Note|Voucher|Pieces|Weight|Crossing Amt.",
                "4002|03/12/2026|JET AIR CARGO|SURAT|10010002|PENDING|3|12.000|0.00", "TOTAL (1 C.NOTES)|3|12.000|0.00"),
                rows(tap(trans, "03/12/2026"), R.id.tblBrInwCargoTotalRegDisplay));

        click(filter, R.id.radioBrLocalOutward);
        BranchOutwardLocalRegisterTotal local = open(filter, R.id.btnShow);
        // The same Show on the local panel gives the delivery-boy outwards; 15/12/2026 holds two
        // of them.
        assertEquals(List.of("Date|C.Notes|Pieces|Weight|Crossing Amt.", "04/12/2026|1|1|2.000|0.00", "09/12/2026|1|1|0.500|0.00",
                "15/12/2026|2|2|3.500|0.00", "TOTAL|4|4|6.000|0.00"), rows(local, R.id.tblBrOutwardTotalRegDisplay));
        assertEquals(List.of("Outward No.|Date|Delivery Boy|Dest. City|C.Note|Voucher|Pieces|Weight|Crossing Amt.",
                "4004|15/12/2026|RAJU SOLANKI|AHMEDABAD|10010008|PENDING|1|0.500|0.00", "4005|15/12/2026|RAJU SOLANKI|AHMEDABAD|10010009|PENDING|1|3.000|0.00",
                "TOTAL (2 C.NOTES)|2|3.500|0.00"), rows(tap(local, "15/12/2026"), R.id.tblBrInwCargoTotalRegDisplay));
    }

    @Test
    public void outwardFiltersByPartyTheNoPartyEntriesCityAndTheChecks() {
        BranchOutwardRegister filter = outwardFilter();
        type(filter, R.id.edtBrTranshipmentParty, "NO CARGO PARTY");
        // The entry NO CARGO PARTY selects outwards that have no cargo party; only the 06/12 one
        // qualifies.
        assertEquals(List.of("06/12/2026|1|1|1.000|25.00", "TOTAL|1|1|1.000|25.00"), outwardTotal(filter).subList(1, 3));
        type(filter, R.id.edtBrTranshipmentParty, "BLUE SKY CARGO");
        click(filter, R.id.chk1);
        // With chk1 ticked, BLUE SKY CARGO keeps its 02/12 line.
        assertEquals(List.of("02/12/2026|1|1|0.500|40.00", "TOTAL|1|1|0.500|40.00"), outwardTotal(filter).subList(1, 3));
        type(filter, R.id.edtBrTranshipmentParty, "");
        click(filter, R.id.chk1);
        click(filter, R.id.chk2);
        click(filter, R.id.chk4);
        // Each click toggles a check, so chk1 is cleared here while chk2 and chk4 are ticked
        // together, leaving the 03/12 line.
        assertEquals(List.of("03/12/2026|1|3|12.000|0.00", "TOTAL|1|3|12.000|0.00"), outwardTotal(filter).subList(1, 3));
        click(filter, R.id.chk2);
        type(filter, R.id.edtBrOutwardCity, "PUNE");
        // Unticking chk2 and adding city PUNE brings the result back to the 06/12 line.
        assertEquals(List.of("06/12/2026|1|1|1.000|25.00", "TOTAL|1|1|1.000|25.00"), outwardTotal(filter).subList(1, 3));
        type(filter, R.id.edtBrOutwardCity, "");
        click(filter, R.id.chk4);

        click(filter, R.id.radioBrLocalOutward);
        type(filter, R.id.edtBrTranshipmentParty, "NO DELIVERY BOY");
        // On the local panel the same field takes a delivery boy; NO DELIVERY BOY selects the
        // 09/12 line, which has none.
        assertEquals(List.of("09/12/2026|1|1|0.500|0.00", "TOTAL|1|1|0.500|0.00"), outwardTotal(filter).subList(1, 3));
        type(filter, R.id.edtBrTranshipmentParty, "RAJU SOLANKI");
        click(filter, R.id.chk3);
        // RAJU SOLANKI with chk3 keeps one of his two 15/12 lines, the 3.000 kg one.
        assertEquals(List.of("15/12/2026|1|1|3.000|0.00", "TOTAL|1|1|3.000|0.00"), outwardTotal(filter).subList(1, 3));
        pickDate(filter, R.id.lblBrOutwardFromDate, 2026, 11, 1);
        click(filter, R.id.btnShow);
        // Stretching From back to 01/11 is refused by the 31-day limit.
        waitForToast("Date Range Must Not Exceed 31 Days...");
    }

    @Test
    public void outwardLinesCome200APageWithPreviousPagesNearestFirst() {
        // 205 local outwards on one day: one full page of 200 plus 5.
        for (int n = 5001; n <= 5205; n++) {
            service.data.add("outward", "" + n, "MAC001", "LOCAL", "20/12/2026", "D01", "AHMEDABAD", "9" + n, "1", "1.000", "0.00", "Y", "N");
        }
        BranchOutwardLocalRegisterDetail detail = start(BranchOutwardLocalRegisterDetail.class, "OutwardFromNo", "", "OutwardToNo", "",
                "OutwardFromDate", "20/12/2026", "OutwardToDate", "20/12/2026", "account", "0", "partyName", "", "OutwardCity", "",
                "check1", "", "check2", "", "check3", "", "check4", "", "doccount", "205");
        List<String> page = rows(detail, R.id.tblBrInwCargoTotalRegDisplay);
        // 200 lines plus the header and TOTAL make 202 rows; the footer counts all 205.
        assertEquals(202, page.size());
        assertTrue(page.get(1).startsWith("5001|") && page.get(200).startsWith("5200|"));
        assertEquals("TOTAL (205 C.NOTES)|205|205.000|0.00", page.get(201));
        click(detail, R.id.btnNext);
        page = rows(detail, R.id.tblBrInwCargoTotalRegDisplay);
        // The second page has the 5 remaining lines plus header and TOTAL.
        assertEquals(7, page.size());
        assertTrue(page.get(1).startsWith("5201|") && page.get(5).startsWith("5205|"));
        assertFalse(shown(detail, R.id.btnNext));
        click(detail, R.id.btnPrevious);
        page = rows(detail, R.id.tblBrInwCargoTotalRegDisplay);
        // Back on the first page, the lines run from 5200 down to 5001.
        assertTrue(page.get(1).startsWith("5200|") && page.get(200).startsWith("5001|"));
        click(detail, R.id.btnNext);
        // Next after Previous must resume at 5201.
        assertTrue(rows(detail, R.id.tblBrInwCargoTotalRegDisplay).get(1).startsWith("5201|"));
    }
}
