/*
 * Exercises the branch Pickup Entry screen. Each test signs in as branch1, opens the screen from
 * the home menu and waits for its party and user lists before typing. One test saves a valid
 * request, then checks the stored "pickup" row and the PickUp Register output. The other walks the
 * validation messages in the order the screen checks them and confirms nothing was stored.
 */
package com.elvanix.marutiaircouriers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class PickupEntryTest extends AppTest {

    /**
     * Kept so the save test can open the PickUp Register from the same home screen after saving.
     */
    private BranchAdminHome home;

    private BranchPickupRequest open() {
        home = signIn("branch1", "pass123");
        BranchPickupRequest p = openMenu(home, R.id.tblBrHome, "Pickup\nEntry");
        // Party and user names are checked against these lists on save, so both must be loaded
        // before any fill.
        waitFor(() -> p.arrParty != null && p.arrUser != null);
        return p;
    }

    private static void fill(BranchPickupRequest p, String party, String user, String pieces, String weight) {
        type(p, R.id.edtPickupParty, party);
        type(p, R.id.edtPickupUser, user);
        type(p, R.id.edtPickupPieces, pieces);
        type(p, R.id.edtPickupWeight, weight);
    }

    private static String save(BranchPickupRequest p) {
        // Clearing the previous toast makes waitFor return only once this click's message appears.
        ShadowToast.reset();
        p.findViewById(R.id.btnPickupSave).performClick();
        return waitFor(ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void pickupRequestIsSaved() {
        BranchPickupRequest p = open();
        fill(p, "KIRAN TRADERS", "ARJUN THAKOR", "3", "7.25");
        pickDate(p, R.id.lblPickupDate, 2026, 12, 18);
        type(p, R.id.edtPickupDesc, "Three cartons");
        assertEquals("Pickup Request Saved Successfully...", save(p));
        // After a successful save the date label goes back to its prompt text.
        assertEquals("Select Pickup Date", CashCounterBookingTest.text(p, R.id.lblPickupDate));
        // The new request is found by pickupId "1104"; the typed weight "7.25" is stored as
        // "7.250", and party and user are stored as their ids 5002 and 301.
        Map<String, String> row = service.data.find("pickup", "pickupId", "1104").get();
        assertEquals(List.of("MAC001", "18/12/2026", "5002", "301", "3", "7.250", "Three cartons"), List.of(row.get("regCode"),
                row.get("date"), row.get("accId"), row.get("userId"), row.get("pieces"), row.get("weight"), row.get("description")));
        // The PickUp Register shows it on its date.
        assertEquals(List.of("User Name : ARJUN THAKOR", "Date|Party Name|Pieces|Weight", "18/12/2026|KIRAN TRADERS|3|7.250",
                "Desc. : Three cartons", "Sub Total|3|7.250", "Grand Total|3|7.250"),
                PickupRegisterTest.show(PickupRegisterTest.filter(home, 12, 18, 12, 18)));
    }

    @Test
    public void partyUserDateAndQuantitiesAreRequired() {
        BranchPickupRequest p = open();
        fill(p, "DESAI DIAMONDS", "ARJUN THAKOR", "3", "7.25");
        // "DESAI DIAMONDS" is not in the party list, so the first check refuses it; each later
        // fill corrects the field just refused so the next check is reached.
        assertEquals("Select Party From List...", save(p));
        fill(p, "KIRAN TRADERS", "KETAN MODI", "3", "7.25");
        assertEquals("Select Pickup User From List...", save(p));
        fill(p, "KIRAN TRADERS", "ARJUN THAKOR", "3", "7.25");
        assertEquals("Select Pickup Date...", save(p));
        pickDate(p, R.id.lblPickupDate, 2026, 12, 18);
        // A pieces value of "0" is treated as missing, just like the empty weight below.
        fill(p, "KIRAN TRADERS", "ARJUN THAKOR", "0", "7.25");
        assertEquals("Enter Pieces...", save(p));
        fill(p, "KIRAN TRADERS", "ARJUN THAKOR", "3", "");
        assertEquals("Enter Weight...", save(p));
        // The "pickup" table still holds only its three existing rows, so none of the refused
        // saves stored anything.
        assertEquals(3, service.data.rows("pickup").size());
    }
}
