package com.elvanix.marutiaircouriers;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import courierservice.CourierService;

/**
 * Base of the screen tests: each test runs against a fresh stand-in web service, and drives the
 * screens as a user does, waiting for their worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected CourierService service;

    @Before
    public void startService() throws Exception {
        service = CourierService.start();
    }

    @After
    public void stopService() {
        service.stop();
    }

    protected GlobalData globalData() {
        return (GlobalData) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the supplier gives a non-null value other than false. */
    protected static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another one, and starts that one as the system would. */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A next(Activity from) {
        Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
        try {
            return Robolectric.buildActivity((Class<A>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps into the field, which takes the focus, and types the text over what it held. */
    protected static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertNotNull(field);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Clicks the home screen's menu button with this label and starts the screen it opens. */
    protected static <A extends Activity> A openMenu(Activity home, int tableId, String label) {
        TableLayout table = home.findViewById(tableId);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (((TextView) row.getChildAt(c)).getText().toString().equals(label)) {
                    row.getChildAt(c).performClick();
                    return next(home);
                }
            }
        }
        throw new AssertionError("No menu button " + label);
    }

    /** The text of each row's cells; a cell that is not a TextView reads as null. */
    protected static List<List<String>> cells(TableLayout table) {
        List<List<String>> rows = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            List<String> cells = new ArrayList<>();
            View row = table.getChildAt(r);
            if (row instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++) {
                    View cell = ((ViewGroup) row).getChildAt(c);
                    cells.add(cell instanceof TextView ? ((TextView) cell).getText().toString() : null);
                }
            }
            rows.add(cells);
        }
        return rows;
    }

    /** Taps the date label and picks the date in the picker it opens, as a user does. */
    protected static void pickDate(Activity activity, int labelId, int year, int month, int day) {
        activity.findViewById(labelId).performClick();
        DatePickerDialog picker = waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                ? (DatePickerDialog) ShadowDialog.getLatestDialog() : null);
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    /** Signs in on UserLogin, started from the home screen, and returns the screen it opens. */
    protected <A extends Activity> A signIn(String loginId, String password) {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.btnLogin).performClick();
        UserLogin login = next(home);
        type(login, R.id.edtLoginUserName, loginId);
        type(login, R.id.edtLoginPassword, password);
        login.findViewById(R.id.btnSignIn).performClick();
        return next(login);
    }
}
