/*
 * Signs users in through the shared helper or the login screen and checks what each role sees. It
 * covers the branch home's profile labels and menu, the client menu, and refusals for wrong, blank
 * or offline sign-ins. It also covers the renewal panel of an expired licence, logout, and licence
 * warnings on role selection. Tests change the "user" rows before signing in so the screens read
 * the new values, and menu flattens a home table's button rows into labels in display order.
 */
package com.elvanix.marutiaircouriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import courierservice.CourierData;

public class SignInTest extends AppTest {

    /**
     * Walks every table row and each child in it; each child is cast to Button, so any other view
     * in the table throws ClassCastException.
     */
    static List<String> menu(TableLayout table) {
        List<String> labels = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) labels.add(((Button) row.getChildAt(c)).getText().toString());
        }
        return labels;
    }

    private void setUser(String loginId, String column, String value) {
        // Edits the stored row in place; get throws if no row has this login id.
        service.data.find("user", "loginId", loginId).get().put(column, value);
    }

    @Test
    public void branchUserSeesProfileAndTheMenuOfEachFlag() {
        // branch1's access pattern is replaced before sign-in, so the menu asserted below reflects
        // only the flags this pattern sets.
        setUser("branch1", "accessPattern", "10100000000001");
        BranchAdminHome home = signIn("branch1", "pass123");
        // The profile labels start with a space, which the expected strings keep.
        assertEquals(" Ramesh Patel", ((TextView) home.findViewById(R.id.lblBrHomeUserName)).getText().toString());
        assertEquals(" Maruti Air Couriers Ahmedabad", ((TextView) home.findViewById(R.id.lblBrHomeFrName)).getText().toString());
        assertEquals(" Ahmedabad", ((TextView) home.findViewById(R.id.lblBrHomeFrLocation)).getText().toString());
        assertEquals(List.of("Cash Counter\nBooking", "Digital\nTouch Signature", "PickUp\nRegister", "Password\nChange", "\nLogout"),
                menu(home.findViewById(R.id.tblBrHome)));
        // Signing in stores the branch's registration code in globalData.
        assertEquals("MAC001", globalData().getRegCode());
    }

    @Test
    public void directBranchUserLosesTheRegisters() {
        BranchAdminHome home = signIn("direct1", "pass456");
        // direct1's row is left as stored, and its whole menu is compared in order.
        assertEquals(List.of("Cash Counter\nBooking", "Computerised\nD.R.S.", "Digital\nTouch Signature", "P.O.D.\nEntry", "R.T.O.\nEntry",
                "Pickup\nEntry", "Hand Written\nDRS", "Counter Booking\nSummary", "PickUp\nRegister", "Password\nChange", "\nLogout"),
                menu(home.findViewById(R.id.tblBrHome)));
    }

    @Test
    public void customerSeesTheClientMenu() {
        ClientHome home = signIn("cust2", "cust456");
        // Double spaces are collapsed before the compare, so the check does not depend on how the
        // name label is padded.
        assertEquals(" Kiran Traders", ((TextView) home.findViewById(R.id.lblClientHomeUserName)).getText().toString().replace("  ", " "));
        assertEquals(List.of("Booking\nRegister", "Delivery\nProof", "Password\nChange", "\nLogout"), menu(home.findViewById(R.id.tblClientHome)));
    }

    @Test
    public void wrongOrMissingLoginDetailsAreRefused() {
        UserLogin login = Robolectric.setupActivity(UserLogin.class);
        type(login, R.id.edtLoginUserName, "branch1");
        type(login, R.id.edtLoginPassword, "wrong1");
        // The wrong password is refused only after the sign-in check finishes; it leaves the login
        // ID empty, which is why the next click gets "Enter Login ID...".
        login.findViewById(R.id.btnSignIn).performClick();
        waitForToast("Enter Valid Login Detail...");
        type(login, R.id.edtLoginPassword, "pass123");
        login.findViewById(R.id.btnSignIn).performClick();
        assertEquals("Enter Login ID...", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edtLoginUserName, "branch1");
        // A password of a single space counts as missing.
        type(login, R.id.edtLoginPassword, " ");
        login.findViewById(R.id.btnSignIn).performClick();
        assertEquals("Enter Login Password...", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts opened another screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void offlineSignInShowsTheNetworkError() {
        UserLogin login = Robolectric.setupActivity(UserLogin.class);
        // With no active network, the screen shows its network error string at once, so the latest
        // toast is read without waiting.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, R.id.edtLoginUserName, "branch1");
        type(login, R.id.edtLoginPassword, "pass123");
        login.findViewById(R.id.btnSignIn).performClick();
        assertEquals(login.getString(R.string.nwErrorName), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredLicenceAsksForARenewalCodeThatIsAlwaysRefused() {
        UserLogin login = Robolectric.setupActivity(UserLogin.class);
        type(login, R.id.edtLoginUserName, "lapsed1");
        type(login, R.id.edtLoginPassword, "pass789");
        login.findViewById(R.id.btnSignIn).performClick();
        // For lapsed1, sign-in hides the login panel and shows the renewal panel with the
        // licence's serial number.
        waitFor(() -> login.findViewById(R.id.layoutRenewalCode).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, login.findViewById(R.id.layoutLoginDetail).getVisibility());
        assertEquals("Sr No.: SR1003", ((TextView) login.findViewById(R.id.lblSrNo)).getText().toString());
        type(login, R.id.edtRenewCode, "RENEW-2099");
        login.findViewById(R.id.btnRenew).performClick();
        // The code "RENEW-2099" is refused; the renewal panel stays visible and no screen is
        // started.
        waitForToast("Enter Valid Renewal Code...");
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutRenewalCode).getVisibility());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void branchLogoutClearsTheSessionAndTheMenuSendsToLogin() {
        BranchAdminHome home = signIn("branch1", "pass123");
        List<String> labels = menu(home.findViewById(R.id.tblBrHome));
        // The menu buttons' view ids are their position in the menu plus one, so the "\nLogout"
        // index from the label list finds its button.
        home.findViewById(labels.indexOf("\nLogout") + 1).performClick();
        assertTrue(home.isFinishing());
        // Logout resets the session: empty access pattern and registration code, and entry id "0".
        assertEquals("", globalData().getAccessPattern());
        assertEquals("0", globalData().getEntryId());
        assertEquals("", globalData().getRegCode());
        // A BranchAdminHome opened after logout immediately starts UserLogin.
        BranchAdminHome again = Robolectric.setupActivity(BranchAdminHome.class);
        assertEquals(UserLogin.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customerLogoutClearsTheSession() {
        ClientHome home = signIn("cust1", "cust123");
        List<String> labels = menu(home.findViewById(R.id.tblClientHome));
        home.findViewById(labels.indexOf("\nLogout") + 1).performClick();
        assertTrue(home.isFinishing());
        assertEquals("", globalData().getAccessPattern());
        // For a customer, logout also sets the account id back to "0".
        assertEquals("0", globalData().getAccountId());
        ClientHome again = Robolectric.setupActivity(ClientHome.class);
        assertEquals(UserLogin.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void roleSelectionWarnsOfTheLicenceEndAndOpensTheBranchHome() {
        // Dates are written with CourierData.DATE, the same format as the stored endDate.
        String today = LocalDate.now().format(CourierData.DATE);
        setUser("branch1", "endDate", today);
        signIn("branch1", "pass123");
        RoleSelection roles = Robolectric.setupActivity(RoleSelection.class);
        // With endDate set to today, RoleSelection warns that the licence ends today, and its
        // branch button still opens BranchAdminHome.
        assertEquals("Your License is Expire today...\nKindly Contact Your Support Department For Assist...",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        roles.findViewById(R.id.btnRoleBr).performClick();
        assertEquals(BranchAdminHome.class.getName(), shadowOf(roles).getNextStartedActivity().getComponent().getClassName());

        String end = LocalDate.now().plusDays(5).format(CourierData.DATE);
        setUser("branch1", "endDate", end);
        // With endDate five days ahead and alertDate today, the warning names the end date
        // instead.
        setUser("branch1", "alertDate", today);
        signIn("branch1", "pass123");
        Robolectric.setupActivity(RoleSelection.class);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your Login Will Be Expire On " + end + "...\nKindly Renew Your Login Profile Before Expire Date...",
                shadowOf(alert).getMessage().toString());
    }
}
