/*
 * Tests the branch R.T.O. Entry screen the same way as P.O.D. Entry. A C.Note is looked up, and a
 * return with date, time, franchisee, city, reason and remarks is saved, reopened and deleted.
 * open waits for the account, reason and destination adapters, lookUp waits for the transport mode
 * label, and entry reads the saved fields as one list. Helpers from CashCounterBookingTest,
 * ComputerisedDrsTest and PodEntryTest do the typing, spinner picks and delete confirmation.
 */
package com.elvanix.marutiaircouriers;

import static com.elvanix.marutiaircouriers.CashCounterBookingTest.text;
import static com.elvanix.marutiaircouriers.ComputerisedDrsTest.pick;
import static com.elvanix.marutiaircouriers.PodEntryTest.confirmDelete;
import static com.elvanix.marutiaircouriers.PodEntryTest.selected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class RtoEntryTest extends AppTest {

    private BranchReturn open() {
        BranchReturn r = openMenu(signIn("branch1", "pass123"), R.id.tblBrHome, "R.T.O.\nEntry");
        // All three adapters load asynchronously, and the spinner picks in the tests need them
        // loaded first.
        waitFor(() -> r.adpAccData != null && r.adpRetReasons != null && r.adpDest != null);
        return r;
    }

    private static void lookUp(BranchReturn r, String cnote) {
        type(r, R.id.edtBrRetAwbNo, cnote);
        r.findViewById(R.id.btnBrRetGet).performClick();
        // The transport mode label being filled is taken as the sign that the lookup's details are
        // drawn.
        waitFor(() -> !text(r, R.id.lblBrRetTmode).isEmpty());
    }

    /** The saved return as the screen shows it: date, time, franchisee, destination, reason, remarks. */
    private static List<Object> entry(BranchReturn r) {
        return List.of(text(r, R.id.lblBrRetRetDate), text(r, R.id.edtBrRetTime), selected(r, R.id.cmbBrRetFrName),
                text(r, R.id.edtBrRetCity), selected(r, R.id.cmbBrRetReason), text(r, R.id.edtBrRetRemarks));
    }

    @Test
    public void returnIsSavedShownAgainAndDeleted() {
        BranchReturn r = open();
        lookUp(r, "10010006");
        assertEquals(List.of("CASH", "AHMEDABAD", "RAJKOT", "8.000", "-", "TRAIN", "JAYESH VORA"), List.of(text(r, R.id.lblBrRetRefNo),
                text(r, R.id.lblBrRetOrigin), text(r, R.id.lblBrRetDest), text(r, R.id.lblBrRetNorWght), text(r, R.id.lblBrRetVolWght),
                text(r, R.id.lblBrRetTmode), text(r, R.id.lblBrRetClientInfo)));
        pickDate(r, R.id.lblBrRetRetDate, 2026, 12, 16);
        type(r, R.id.edtBrRetTime, "18:45");
        pick(r, R.id.cmbBrRetFrName, "SHREE FRANCHISE");
        // The city is typed as "AHMEDABAD,GUJARAT", but after reopening the entry shows only
        // "AHMEDABAD", as the check below expects.
        type(r, R.id.edtBrRetCity, "AHMEDABAD,GUJARAT");
        pick(r, R.id.cmbBrRetReason, "REFUSED BY RECEIVER");
        type(r, R.id.edtBrRetRemarks, "BACK TO SENDER");
        r.findViewById(R.id.btnBrRetSave).performClick();
        waitForToast("Document Return Entry Uploaded Successfully...");
        // A successful save clears the C.Note field.
        assertEquals("", text(r, R.id.edtBrRetAwbNo));
        lookUp(r, "10010006");
        assertEquals(List.of("16/12/2026", "18:45", "SHREE FRANCHISE", "AHMEDABAD", "REFUSED BY RECEIVER", "BACK TO SENDER"), entry(r));
        r.findViewById(R.id.btnBrRetDelete).performClick();
        confirmDelete();
        waitForToast("Document Return Entry Deleted Successfully...");
        assertTrue(service.data.find("rto", "cnote", "10010006").isEmpty());
    }

    @Test
    public void returnNeedsAReasonAndDeleteNeedsAnOpenEntry() {
        BranchReturn r = open();
        r.findViewById(R.id.btnBrRetDelete).performClick();
        // Delete with no entry opened is refused.
        assertEquals("Open Old Entry that You Want to Delete...", ShadowToast.getTextOfLatestToast());
        lookUp(r, "10010005");
        // 10010005 already has a saved return, so the lookup fills its fields.
        assertEquals(List.of("12/12/2026", "17:30", "SHREE FRANCHISE", "AHMEDABAD", "ADDRESS NOT FOUND", "RETURNED TO SHIPPER"), entry(r));
        lookUp(r, "10010006");
        // 10010006 has no return and no reason was picked, so save is refused with the reason
        // message, and delete still finds no open entry.
        r.findViewById(R.id.btnBrRetSave).performClick();
        assertEquals("Enter Proper Return Reason...", ShadowToast.getTextOfLatestToast());
        r.findViewById(R.id.btnBrRetDelete).performClick();
        assertEquals("Open Old Entry that You Want to Delete...", ShadowToast.getTextOfLatestToast());
        // Only the existing return for 10010005 remains in the "rto" table.
        assertEquals(1, service.data.rows("rto").size());
    }

    @Test
    public void aNumberThatIsNoCNoteIsRefusedAndDeleteRemovesTheReturnOpened() {
        BranchReturn r = open();
        lookUp(r, "10010005");
        type(r, R.id.edtBrRetAwbNo, "KT771");
        r.findViewById(R.id.btnBrRetGet).performClick();
        // "KT771" is refused by Get, and saving right after gets the same refusal.
        assertEquals("Enter Valid C.Note No...", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        r.findViewById(R.id.btnBrRetSave).performClick();
        assertEquals("Enter Valid C.Note No...", ShadowToast.getTextOfLatestToast());
        // Delete removes the return that was opened, 10010005, though the field now reads
        // 10010006. That empties the "rto" table, and a second delete is refused because nothing
        // is open any more.
        type(r, R.id.edtBrRetAwbNo, "10010006");
        r.findViewById(R.id.btnBrRetDelete).performClick();
        confirmDelete();
        waitForToast("Document Return Entry Deleted Successfully...");
        assertTrue(service.data.rows("rto").isEmpty());
        r.findViewById(R.id.btnBrRetDelete).performClick();
        assertEquals("Open Old Entry that You Want to Delete...", ShadowToast.getTextOfLatestToast());
    }
}
