package com.elvanix.marutiaircouriers;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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

    protected static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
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
