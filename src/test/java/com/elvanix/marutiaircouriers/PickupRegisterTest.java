/*
 * Tests the branch PickUp Register. A filter screen is opened from the home menu and given a 2026
 * date range plus an optional party or user. Its Show button opens a display screen whose table
 * rows are read as "|"-joined strings. filter and show are also used by PickupEntryTest. The tests
 * cover the default user-wise grouping, date-wise and account-wise grouping, user and party
 * filters, and a party chosen with its code prefix.
 */
package com.elvanix.marutiaircouriers;

import static com.elvanix.marutiaircouriers.BookingRegisterTest.shown;
import static com.elvanix.marutiaircouriers.BookingRegisterTest.waitForList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;

import org.junit.Test;

import java.util.List;

public class PickupRegisterTest extends AppTest {

    /** The PickUp Register filter, opened from the branch's home, for a range of dates in 2026. */
    static BranchPickupRequestReport filter(Activity home, int fromMonth, int fromDay, int toMonth, int toDay) {
        BranchPickupRequestReport filter = openMenu(home, R.id.tblBrHome, "PickUp\nRegister");
        // Both autocomplete lists fill asynchronously; waiting for them here lets every caller
        // type a party or user as soon as filter returns.
        waitForList(filter, R.id.edtBrPickupRegParty);
        waitForList(filter, R.id.edtBrPikcupRegUser);
        pickDate(filter, R.id.lblBrPickupRegFromDate, 2026, fromMonth, fromDay);
        pickDate(filter, R.id.lblBrPickupRegToDate, 2026, toMonth, toDay);
        return filter;
    }

    /**
     * Clicks Show, starts the screen it opens with next, and reads that screen's table through
     * BookingRegisterTest.shown.
     */
    static List<String> show(BranchPickupRequestReport filter) {
        filter.findViewById(R.id.btnRptPickupRegShow).performClick();
        return shown(next(filter), R.id.tblBrPickupRegDisplay, List.of());
    }

    @Test
    public void pickupsGroupedByUserWithSubTotalsAndGrandTotal() {
        // The default grouping lists pickups per user in name order. VIKRAM JADEJA's sub total
        // 3|6.500 is 1+2 pieces and 0.500+6.000 kg, and the grand total 7|16.500 adds ARJUN
        // THAKOR's 4|10.000.
        assertEquals(List.of("User Name : ARJUN THAKOR", "Date|Party Name|Pieces|Weight", "10/12/2026|MEHTA TEXTILES|4|10.000",
                "Desc. : FOUR CARTONS OF FABRIC", "Sub Total|4|10.000",
                "User Name : VIKRAM JADEJA", "Date|Party Name|Pieces|Weight", "10/12/2026|PATEL PHARMA|1|0.500",
                "Desc. : MEDICINE SAMPLES", "11/12/2026|MEHTA TEXTILES|2|6.000", "Sub Total|3|6.500",
                "Grand Total|7|16.500"), show(filter(signIn("branch1", "pass123"), 12, 1, 12, 31)));
    }

    @Test
    public void groupsFollowTheirKeyInOrderForTheFiltersAndRangeOfTheBranch() {
        // These rows test the range and the branch against 25/11 to 25/12. 1104 on 30/11 is inside
        // it. 1105 is in range but belongs to MAC002. 1106 on 27/12 falls after it. So only 1104
        // joins the existing December pickups below.
        service.data.add("pickup", "1104", "MAC001", "30/11/2026", "5002", "301", "1", "1.000", "");
        service.data.add("pickup", "1105", "MAC002", "10/12/2026", "5101", "311", "5", "9.000", "");
        service.data.add("pickup", "1106", "MAC001", "27/12/2026", "5002", "301", "3", "2.000", "");
        BranchPickupRequestReport filter = filter(signIn("branch1", "pass123"), 11, 25, 12, 25);
        // Date-wise grouping orders dates across the month boundary, 30/11 before 10/12, with
        // users listed under each date. The grand total 8|17.500 is 1+5+2 pieces and
        // 1.000+10.500+6.000 kg.
        filter.findViewById(R.id.radioBrPickupDateWise).performClick();
        assertEquals(List.of("Pickup Date : 30/11/2026", "User Name|Party Name|Pieces|Weight", "ARJUN THAKOR|KIRAN TRADERS|1|1.000",
                "Sub Total|1|1.000",
                "Pickup Date : 10/12/2026", "User Name|Party Name|Pieces|Weight", "ARJUN THAKOR|MEHTA TEXTILES|4|10.000",
                "Desc. : FOUR CARTONS OF FABRIC", "VIKRAM JADEJA|PATEL PHARMA|1|0.500", "Desc. : MEDICINE SAMPLES", "Sub Total|5|10.500",
                "Pickup Date : 11/12/2026", "User Name|Party Name|Pieces|Weight", "VIKRAM JADEJA|MEHTA TEXTILES|2|6.000", "Sub Total|2|6.000",
                "Grand Total|8|17.500"), show(filter));

        // Account-wise grouping with the user filter keeps only VIKRAM JADEJA's two pickups, one
        // group per party name.
        filter.findViewById(R.id.radioBrPickupAccountWise).performClick();
        type(filter, R.id.edtBrPikcupRegUser, "VIKRAM JADEJA");
        assertEquals(List.of("Party Name : MEHTA TEXTILES", "Date|User Name|Pieces|Weight", "11/12/2026|VIKRAM JADEJA|2|6.000",
                "Sub Total|2|6.000",
                "Party Name : PATEL PHARMA", "Date|User Name|Pieces|Weight", "10/12/2026|VIKRAM JADEJA|1|0.500",
                "Desc. : MEDICINE SAMPLES", "Sub Total|1|0.500", "Grand Total|3|6.500"), show(filter));

        // Clearing the user before setting the party leaves the party as the only filter, so just
        // KIRAN TRADERS' November pickup is shown.
        type(filter, R.id.edtBrPikcupRegUser, "");
        type(filter, R.id.edtBrPickupRegParty, "KIRAN TRADERS");
        assertEquals(List.of("Party Name : KIRAN TRADERS", "Date|User Name|Pieces|Weight", "30/11/2026|ARJUN THAKOR|1|1.000",
                "Sub Total|1|1.000", "Grand Total|1|1.000"), show(filter));
    }

    @Test
    public void partyPickedWithItsCodeStaysOnDoneAndFiltersTheReport() {
        BranchPickupRequestReport filter = filter(signIn("branch1", "pass123"), 12, 1, 12, 31);
        AutoCompleteTextView party = filter.findViewById(R.id.edtBrPickupRegParty);
        ((CheckBox) filter.findViewById(R.id.chkBrPickUpReport)).setChecked(true);
        waitFor(() -> "MT01 - MEHTA TEXTILES".equals(party.getAdapter().getItem(0)));
        type(filter, R.id.edtBrPickupRegParty, "PP03 - PATEL PHARMA");
        // Pressing Done must keep the coded text in the field, and the report must still filter to
        // PATEL PHARMA only.
        party.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("PP03 - PATEL PHARMA", party.getText().toString());
        assertEquals(List.of("User Name : VIKRAM JADEJA", "Date|Party Name|Pieces|Weight", "10/12/2026|PATEL PHARMA|1|0.500",
                "Desc. : MEDICINE SAMPLES", "Sub Total|1|0.500", "Grand Total|1|0.500"), show(filter));
    }
}
