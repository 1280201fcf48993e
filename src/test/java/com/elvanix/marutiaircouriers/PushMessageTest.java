/*
 * Delivers Firebase intents to the service the manifest registers for each action, then checks
 * notifications, the home screen's message dialog and the token service's log. A message with only
 * a data extra posts nothing. One with a title and body posts a notification, and tapping it opens
 * HomeActivity, which shows the latest message in a dialog. The last test only checks that three
 * screens inflate their layouts.
 */
package com.elvanix.marutiaircouriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Push messages, the token refresh and the layout-only screens. */
public class PushMessageTest extends AppTest {

    /** Delivers the intent as the push service does: to the service the manifest names for its action. */
    private static void deliver(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Restricting the intent to the app's package and taking the first match gives the service
        // class from the manifest; get(0) throws if no service matches the action.
        String name = app.getPackageManager().queryIntentServices(intent.setPackage(app.getPackageName()), 0).get(0).serviceInfo.name;
        // create followed by startCommand runs the service's start path with flags 0 and start id
        // 1.
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    @Test
    public void aNotificationMessageIsPostedAndItsTapShowsItOnTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("offer", "DIWALI"));
        // An intent carrying only the "offer" extra has no notification keys, so the manager must
        // hold no notification.
        assertEquals(0, shadowOf(manager).size());

        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("notification_title", "Holiday")
                .putExtra("notification_body", "Offices closed on 26/01/2027"));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Holiday", shadowOf(posted.get(0)).getContentTitle().toString());
        // Sending the content intent records the started activity on the application's shadow;
        // HomeActivity is then built with that same intent so it sees its extras.
        posted.get(0).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(HomeActivity.class, opened).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Holiday", ((TextView) dialog.findViewById(R.id.dialoglblTitle)).getText().toString());
        assertEquals("Offices closed on 26/01/2027", ((TextView) dialog.findViewById(R.id.dialoglblMsg)).getText().toString());
    }

    @Test
    public void aTapShowsTheLatestOfTwoMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("notification_title", "Holiday")
                .putExtra("notification_body", "Offices closed on 26/01/2027"));
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("notification_title", "Rates")
                .putExtra("notification_body", "New rates from 01/02/2027"));
        // Only the first notification is tapped, yet the dialog must show "Rates", the second and
        // latest message.
        shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent.send();
        Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rates", ((TextView) dialog.findViewById(R.id.dialoglblTitle)).getText().toString());
        assertEquals("New rates from 01/02/2027", ((TextView) dialog.findViewById(R.id.dialoglblMsg)).getText().toString());
    }

    @Test
    public void aTokenRefreshRunsTheTokenService() throws Exception {
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        // Passes if any log line under this tag carries the token FirebaseInstanceId returns.
        assertTrue(ShadowLog.getLogsForTag("TokenGenerateService").stream()
                .anyMatch(log -> log.msg.equals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken())));
    }

    @Test
    public void layoutOnlyScreensOpenWithTheirLayouts() {
        assertNotNull(Robolectric.setupActivity(InputDialogue.class).findViewById(R.id.DialogueAWBNo));
        assertNotNull(Robolectric.setupActivity(DialogDispNotification.class).findViewById(R.id.dialoglblMsg));
        BranchUser user = Robolectric.setupActivity(BranchUser.class);
        // BranchUser's content root is compared by class with a fresh inflation of
        // layout_branchuser, so the test holds without looking up any view id.
        assertEquals(user.getLayoutInflater().inflate(R.layout.layout_branchuser, null).getClass(),
                ((android.view.ViewGroup) user.findViewById(android.R.id.content)).getChildAt(0).getClass());
    }
}
