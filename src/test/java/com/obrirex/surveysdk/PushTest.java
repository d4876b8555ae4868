/*
 * Robolectric tests of the push side, MKNotificationManager and the SDK's two Firebase services,
 * run on the Firebase classes in stubs/firebase. A push is simulated by handing the messaging
 * service an intent whose extras FirebaseMessagingService.handleIntent turns into message data.
 * They check where push data goes with and without a logo, how a builder without a logo refuses
 * its other uses, how a token refresh is stored, and that initNotification waits for a saved
 * member before starting Firebase and uploading the key.
 */
package com.obrirex.surveysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import panelstub.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * An empty activity that serves only as the notification's tap target.
     */
    public static class ResultActivity extends Activity {
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Delivers a push whose data holds a title and a description, mapped from the intent extras by
     * handleIntent.
     */
    private void push() {
        Robolectric.setupService(MKFirebaseMessagingService.class).handleIntent(
                new Intent().putExtra("title", "New survey").putExtra("description", "Earn 50 points"));
    }

    @Test
    public void aDataCallbackGetsThePushDataAndNothingIsShown() {
        final AtomicReference<Map<String, String>> received = new AtomicReference<>();
        // A builder without a logo may still be built with a data callback, and push data then
        // goes to that callback.
        new MKNotificationManager.Builder().build(received::set);
        push();
        assertEquals("New survey", received.get().get("title"));
        assertEquals("Earn 50 points", received.get().get("description"));
        // With a data callback no notification is posted.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aLogoManagerPostsANotificationThatOpensTheResultActivity() {
        // With a logo, setters are allowed and pushes are shown as notifications.
        new MKNotificationManager.Builder(android.R.drawable.ic_dialog_info)
                .setNotificationType(NotificationType.SIMPLE).setResultActivit(ResultActivity.class).build();
        push();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification for the push, its title and text taken from the push data.
        assertEquals(1, posted.size());
        assertEquals("New survey", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Earn 50 points", shadowOf(posted.get(0)).getContentText().toString());
        // The intent saved in the notification's PendingIntent targets ResultActivity.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(ResultActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aBuilderWithoutLogoRefusesTheSettersAndBuild() {
        // Without a logo, both setNotificationType and a plain build() throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> new MKNotificationManager.Builder().setNotificationType(NotificationType.SIMPLE));
        assertThrows(IllegalArgumentException.class, () -> new MKNotificationManager.Builder().build());
    }

    @Test
    public void aTokenRefreshStoresTheTokenAndClearsTheUploadedMark() {
        // The uploaded mark is set first so the refresh can be seen to clear it.
        SurveyPrefs prefs = new SurveyPrefs(app, true);
        prefs.setKeyUploaded(true);
        Robolectric.setupService(MKFirebaseInstanceIdService.class).onTokenRefresh();
        // FirebaseInstanceId here makes its token once and keeps it, so the stored key equals a
        // second getToken call.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getGcmKey());
        assertFalse(prefs.isKeyUploaded());
    }

    @Test
    public void initNotificationStartsFirebaseAndUploadsOnlyOnceAMemberIsStored() throws Exception {
        PanelServer.start();
        MKNotificationManager manager = new MKNotificationManager.Builder(android.R.drawable.ic_dialog_info).build();
        manager.initNotification(app);
        // With no member saved, initNotification neither initialises Firebase nor uploads.
        assertFalse(logged("FirebaseApp", "initializeApp"));
        assertFalse(logged("notification_manager", "uploading app key"));

        // Once a member id, app key and push key are saved, the same call initialises Firebase and
        // uploads the key.
        new SurveyPrefs(app, true).saveIds("member-7", "demo-app-key");
        new SurveyPrefs(app, true).setGcmKey("token-1");
        manager.initNotification(app);
        assertTrue(logged("FirebaseApp", "initializeApp"));
        // The upload is asynchronous, so the test waits for a notification_manager log line
        // holding member-7's token, the JSON that PanelServer's upload handler returns.
        Host.await(() -> logged("notification_manager", "\"member-7\":\"token-1\""));
    }

    /**
     * True when any message logged under the tag contains the text.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
