/*
 * Tests the hand-written DRS screen. C.Notes are added by typing or scanning into a table, and
 * removed by selecting a row and tapping delete. Saving needs a photo and then uploads a manual
 * DRS. The drs, scan and drsline rows the upload leaves in the test service are checked, along
 * with the toasts for each refused action.
 */
package com.elvanix.marutiaircouriers;

import static com.elvanix.marutiaircouriers.ComputerisedDrsTest.allow;
import static com.elvanix.marutiaircouriers.ComputerisedDrsTest.scan;
import static com.elvanix.marutiaircouriers.ComputerisedDrsTest.takePhoto;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TableLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class HandWrittenDrsTest extends AppTest {

    private BranchHandDRS open() {
        BranchHandDRS h = openMenu(signIn("branch1", "pass123"), R.id.tblBrHome, "Hand Written\nDRS");
        allow(h);
        return h;
    }

    /** Types the C.Note and taps the button; gives the toast, if any. */
    private static String tap(BranchHandDRS h, String cnote, int buttonId) {
        ShadowToast.reset();
        type(h, R.id.edtHandDrsCnoteNo, cnote);
        h.findViewById(buttonId).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void handWrittenDrsIsUploadedWithItsPhoto() throws Exception {
        BranchHandDRS h = open();
        TableLayout table = h.findViewById(R.id.tblHandDrsDocs);
        tap(h, "10010004", R.id.btnHandDrsCnoteAdd);
        scan(h, "10010006");
        tap(h, "10010005", R.id.btnHandDrsCnoteAdd);
        ((ViewGroup) table.getChildAt(2)).getChildAt(0).performClick();
        h.findViewById(R.id.btnHandDrsCnoteDelete).performClick();
        assertEquals(List.of(List.of("10010004"), List.of("10010006")), cells(table));
        h.findViewById(R.id.btnHandSaveDrs).performClick();
        // The save is refused while no photo has been taken.
        assertEquals("Upload Image First.", ShadowToast.getTextOfLatestToast());
        takePhoto(h, R.id.btnHandTakePicture);
        h.findViewById(R.id.btnHandSaveDrs).performClick();
        waitForToast("DRS Uploaded Successfully...");
        // A successful upload empties the table.
        assertEquals(0, table.getChildCount());
        // The upload is stored as sheet 602 of type manual for MAC001. Its scanId points to a scan
        // row also typed manual, and each of its C.Notes gets a PENDING line.
        Map<String, String> drs = service.data.find("drs", "drsNo", "602").get();
        assertEquals(List.of("manual", "MAC001"), List.of(drs.get("type"), drs.get("regCode")));
        assertEquals("manual", service.data.find("scan", "scanId", drs.get("scanId")).get().get("type"));
        assertEquals(List.of("10010004|PENDING", "10010006|PENDING"), service.data.where("drsline", r -> r.get("drsNo").equals("602"))
                .stream().map(r -> r.get("cnote") + "|" + r.get("status")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void cNotesAreAddedOnceAndDeletedOnlyFromTheList() {
        BranchHandDRS h = open();
        // The empty-list check on save is expected before any check of the C.Note field.
        assertEquals("C.Note List is Empty...", tap(h, "", R.id.btnHandSaveDrs));
        assertEquals("Enter C.Note No. First...", tap(h, "", R.id.btnHandDrsCnoteAdd));
        tap(h, "10010004", R.id.btnHandDrsCnoteAdd);
        assertEquals("This Document already Added...", tap(h, "10010004", R.id.btnHandDrsCnoteAdd));
        assertEquals("Enter C.Note No. First to Remove...", tap(h, "", R.id.btnHandDrsCnoteDelete));
        // A C.Note that is not in the list cannot be deleted, and the list keeps its one entry.
        assertEquals("C.Note No. Not Available To Delete...", tap(h, "10010009", R.id.btnHandDrsCnoteDelete));
        assertEquals(List.of(List.of("10010004")), cells(h.findViewById(R.id.tblHandDrsDocs)));
    }
}
