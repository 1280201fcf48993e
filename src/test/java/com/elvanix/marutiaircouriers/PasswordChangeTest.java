/*
 * Drives the password-change screen from a signed-in customer's home and checks both the stored
 * "user" row and the session's copy after each attempt. A wrong old password must leave the row
 * untouched. A correct one updates the row and globalData's login password. The login screen then
 * proves the old password no longer signs in while the new one does.
 */
package com.elvanix.marutiaircouriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Changing the password from the customer's home; the stand-in then signs in with the new one only. */
public class PasswordChangeTest extends AppTest {

    /**
     * Both fields are filled before the update click, since the screen reads them on click; the
     * same screen is reused, so each call overwrites the text left by the previous one.
     */
    private static void change(PasswordChange screen, String oldPassword, String newPassword) {
        type(screen, R.id.edtOldPassword, oldPassword);
        type(screen, R.id.edtNewPassword, newPassword);
        screen.findViewById(R.id.btnPassUpdate).performClick();
    }

    @Test
    public void wrongOldPasswordIsRefusedAndTheNewOneReplacesTheOld() {
        ClientHome home = signIn("cust1", "cust123");
        PasswordChange screen = openMenu(home, R.id.tblClientHome, "Password\nChange");
        // "cust999" differs from the stored "cust123", so the refusal toast is read straight away
        // and the row must still hold the old value.
        change(screen, "cust999", "newpass9");
        assertEquals("Old Password does not match", ShadowToast.getTextOfLatestToast());
        assertEquals("cust123", service.data.find("user", "loginId", "cust1").get().get("password"));

        change(screen, "cust123", "newpass9");
        // Success is reported only after the update finishes, so the test waits for the toast
        // rather than reading the latest one.
        waitForToast("Password Change Successfully...");
        assertEquals("newpass9", globalData().getLoginPassword());

        UserLogin login = Robolectric.setupActivity(UserLogin.class);
        type(login, R.id.edtLoginUserName, "cust1");
        type(login, R.id.edtLoginPassword, "cust123");
        login.findViewById(R.id.btnSignIn).performClick();
        // The old password must now fail, and getNextStartedActivity returning null shows no
        // screen was opened.
        waitForToast("Enter Valid Login Detail...");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(ClientHome.class, signIn("cust1", "newpass9").getClass());
    }
}
