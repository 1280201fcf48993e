/*
 * Tests the public network screens reached from HomeActivity without signing in: the centre list,
 * a centre's details with its ROs in an expandable list, the search by city and the pincode
 * lookup. Centres, ROs and pincodes come from the test service data, and some tests add to it
 * before a screen opens. Screens that take an intent extra (RegCode, center, pincode) are built
 * directly with that extra. Table contents are flattened to plain cell texts for comparison.
 */
package com.elvanix.marutiaircouriers;

import static com.elvanix.marutiaircouriers.TrackingTest.loaded;
import static com.elvanix.marutiaircouriers.TrackingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The network of centres: the list, a centre's details, the search by city or pincode, pincodes. */
public class NetworkSearchTest extends AppTest {

    /**
     * Opens the home screen, taps its search button and returns the started NwSearch once it has
     * loaded.
     */
    private NwSearch openSearch() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.btnNwSearch).performClick();
        return loaded(next(home));
    }

    /**
     * Joins the cells of every row into one list in table order, so tables whose rows differ in
     * width can be compared as one list.
     */
    private static List<String> texts(TableLayout table) {
        List<String> texts = new ArrayList<>();
        cells(table).forEach(row -> texts.addAll(row));
        return texts;
    }

    /**
     * Builds the detail screen with the RegCode extra that a tap on the list would pass.
     */
    private static NwRoDetail detail(String regCode) {
        return loaded(Robolectric.buildActivity(NwRoDetail.class, new Intent().putExtra("RegCode", regCode)).setup().get());
    }

    @Test
    public void networkSearchListsEveryCentreAndATapOpensItsDetails() {
        NwSearch search = openSearch();
        List<String> texts = texts(search.findViewById(R.id.tblCenterListHome));
        assertEquals(List.of("MARUTI AIR COURIERS AHMEDABAD", "12 Sahjanand Complex, Ashram Road, Navrangpura, AHMEDABAD - 380009",
                "9825011111", "ahmedabad@maruti-courier.example", "079-26440009", "MARUTI AIR COURIERS SURAT"), texts.subList(0, 6));
        // Email and fax rows only where the centre has them; the last centre is listed too.
        assertEquals(5 * 3 + 4 + 2, texts.size());
        assertEquals(List.of("MARUTI AIR COURIERS DELHI", "88 Nehru Place, Outer Ring Road, Kalkaji, NEW DELHI - 110019", "9810055555",
                "delhi@maruti-courier.example"), texts.subList(texts.size() - 4, texts.size()));
        ((TableLayout) search.findViewById(R.id.tblCenterListHome)).getChildAt(texts.size() - 2).performClick();
        NwRoDetail detail = next(search);
        assertEquals("MAC005", detail.getIntent().getStringExtra("RegCode"));
    }

    @Test
    public void centreDetailsShowItsRosGroupedOneGroupOpenAtATime() {
        // An RO listed out of its group's order still joins its group.
        service.data.add("ro", "MAC001", "BRANCH OFFICES", "NARODA - 079-22800005");
        NwRoDetail detail = detail("MAC001");
        assertEquals(List.of("MARUTI AIR COURIERS AHMEDABAD", "12 Sahjanand Complex, Ashram Road, Navrangpura, AHMEDABAD - 380009",
                "9825011111", "ahmedabad@maruti-courier.example", "079-26440009"), texts(detail.findViewById(R.id.tblCenterListRoDetail)));
        ExpandableListView list = detail.findViewById(R.id.expListViewRo);
        NwClass groups = (NwClass) list.getExpandableListAdapter();
        assertEquals(List.of("BRANCH OFFICES", "DELIVERY AREAS"), List.of(groups.getGroup(0), groups.getGroup(1)));
        // A group's ROs come back as one child string joined by "~". The NARODA row added last is
        // placed at the end of its group.
        assertEquals("MANINAGAR - 079-25460003~SATELLITE - 079-26920004~NARODA - 079-22800005", groups.getChild(0, 0));
        list.expandGroup(0);
        // Expanding group 1 collapses group 0.
        list.expandGroup(1);
        assertEquals(List.of(false, true), List.of(list.isGroupExpanded(0), list.isGroupExpanded(1)));

        // A centre without fax lists no fax row; one without email, fax and ROs only its three rows.
        assertEquals(4, texts(detail("MAC002").findViewById(R.id.tblCenterListRoDetail)).size());
        NwRoDetail bare = detail("MAC003");
        assertEquals(3, texts(bare.findViewById(R.id.tblCenterListRoDetail)).size());
        // A centre with no ROs gets no adapter at all.
        assertNull(((ExpandableListView) bare.findViewById(R.id.expListViewRo)).getExpandableListAdapter());
    }

    @Test
    public void searchByCityListsItsCentres() {
        // A second Ahmedabad centre with empty email and fax, so the city search should find two
        // centres.
        service.data.add("centre", "MAC006", "MARUTI AIR COURIERS NARODA", "HARESH VORA", "3 GIDC Estate", "Naroda Road", "Naroda",
                "AHMEDABAD", "382330", "GUJARAT", "079-22810006", "9825066666", "", "");
        NwSearch search = openSearch();
        // The query is trimmed and matched regardless of case. The header repeats "ahm", then
        // gives the matched city and state and the number of centres found.
        type(search, R.id.txtnetwork, " ahm ");
        search.findViewById(R.id.btnsearch).performClick();
        NwCenterList list = loaded(next(search));
        assertEquals("City : ahm\nAHMEDABAD, GUJARAT\n2 Centre(s) Found", text(list, R.id.lblNwCenterHeader));
        // Each centre is a single cell with its lines joined by newlines; empty email and fax
        // lines are left out.
        assertEquals(List.of("MARUTI AIR COURIERS AHMEDABAD\n12 Sahjanand Complex, Ashram Road, Navrangpura, AHMEDABAD - 380009\n9825011111"
                        + "\nahmedabad@maruti-courier.example\n079-26440009",
                "MARUTI AIR COURIERS NARODA\n3 GIDC Estate, Naroda Road, Naroda, AHMEDABAD - 382330\n9825066666"),
                texts(list.findViewById(R.id.tblNwCenterList)));
        ((TableLayout) list.findViewById(R.id.tblNwCenterList)).getChildAt(1).performClick();
        // Tapping the second row starts the detail screen for MAC006.
        assertEquals("MAC006", shadowOf(list).getNextStartedActivity().getStringExtra("RegCode"));
    }

    @Test
    public void searchNeedsThreeCharactersAndAPincodeGivesItsAreas() {
        NwSearch search = openSearch();
        type(search, R.id.txtnetwork, "ab");
        search.findViewById(R.id.btnsearch).performClick();
        // Two characters are refused with a toast, and no screen starts.
        assertEquals("Enter atleast 3 characters to search...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        NwCenterList pin = loaded(Robolectric.buildActivity(NwCenterList.class, new Intent().putExtra("center", "380009")).setup().get());
        // A six-digit value in center is searched as a pincode, and the header lists its areas.
        assertEquals("Pincode : 380009\nNAVRANGPURA, STADIUM ROAD, AHMEDABAD, GUJARAT\n1 Centre(s) Found", text(pin, R.id.lblNwCenterHeader));
        NwCenterList none = loaded(Robolectric.buildActivity(NwCenterList.class, new Intent().putExtra("center", "Jaipur")).setup().get());
        // An unmatched place still gets the three-line header, with 0 on the third line, and an
        // empty table.
        assertEquals("0 Centre(s) Found", text(none, R.id.lblNwCenterHeader).split("\n")[2]);
        assertEquals(0, ((TableLayout) none.findViewById(R.id.tblNwCenterList)).getChildCount());
    }

    @Test
    public void pincodeLookupShowsItsAreasAndCentres() {
        NwSearch search = openSearch();
        type(search, R.id.txtPinCode, "38000");
        search.findViewById(R.id.btnPincode).performClick();
        // Five digits are refused.
        assertEquals("Enter 6 digit Pincode...", ShadowToast.getTextOfLatestToast());
        type(search, R.id.txtPinCode, "380009");
        search.findViewById(R.id.btnPincode).performClick();
        PincodeResult result = loaded(next(search));
        assertEquals("Pincode 380009 : AHMEDABAD, GUJARAT", text(result, R.id.txtHeader));
        // Rows run in this order: the AREAS heading, each area, the SERVED BY heading, then the
        // centre's name, address and "Ph: " phone.
        assertEquals(List.of("AREAS", "NAVRANGPURA", "STADIUM ROAD", "SERVED BY", "MARUTI AIR COURIERS AHMEDABAD",
                "12 Sahjanand Complex, Ashram Road, Navrangpura, AHMEDABAD - 380009", "Ph: 079-26440001"),
                texts(result.findViewById(R.id.tblPincodeData)));

        PincodeResult unknown = loaded(Robolectric.buildActivity(PincodeResult.class, new Intent().putExtra("pincode", "999999")).setup().get());
        // An unknown pincode shows a not-served header and an empty table.
        assertEquals("Pincode 999999 is not served", ((TextView) unknown.findViewById(R.id.txtHeader)).getText().toString());
        assertEquals(0, ((TableLayout) unknown.findViewById(R.id.tblPincodeData)).getChildCount());
    }
}
