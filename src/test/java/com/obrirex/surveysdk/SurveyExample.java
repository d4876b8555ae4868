/*
 * Drives the SDK as an app would and prints each step. The manager gets no user id, so the device
 * id set below is the member; the first list is a registration entry, and taking it registers the
 * member, so the second list holds surveys, of which the last is taken. A data callback then
 * prints a simulated push.
 */
package com.obrirex.surveysdk;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import panelstub.PanelServer;

/**
 * The example, not a test: an app that uses the SDK against the panel stand-in, with Host playing
 * the device and its web view. Run it with: mvn -q test -Dtest=SurveyExample
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyExample {

    @Test
    public void run() throws Exception {
        // Sends Log output, the SDK's included, to the console.
        ShadowLog.stream = System.out;
        PanelServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // every device has an ANDROID_ID; Robolectric leaves it unset
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");

        // Without setUserId the member id falls back to the device id; setColor gives the screen
        // its border.
        final SurveyManager manager = new SurveyManager.Builder(app, "demo-app-key").setColor("#3F51B5").build();
        System.out.println("Surveys: " + Host.result(manager::getSurveyList));
        // Position 0 of the first list is the registration entry; PanelServer adds the member and
        // redirects with status registered.
        System.out.println("Response: " + Host.<SurveyResponse>result(callback -> takeSurvey(manager, 0, callback)));

        // Loaded again now that the member is registered, the list holds the app's surveys.
        final List<Survey> surveys = Host.result(manager::getSurveyList);
        System.out.println("Surveys: " + surveys);
        System.out.println("Response: "
                + Host.<SurveyResponse>result(callback -> takeSurvey(manager, surveys.size() - 1, callback)));

        new MKNotificationManager.Builder().build(new MKNotificationManager.DataCallback() {
            @Override
            public void onRecieved(Map<String, String> data) {
                System.out.println("Push data: " + data);
            }
        });
        // handleIntent turns the extras into push data, which reaches the callback above.
        Robolectric.setupService(MKFirebaseMessagingService.class).handleIntent(new Intent()
                .putExtra("title", "New survey").putExtra("description", "A new survey is waiting for you"));
    }

    /**
     * Opens the started survey screen and plays its page load; the page's redirect reaches the web
     * view client, which ends the survey with a response for callback. A failure on the way goes
     * to onError, which Host.result turns into an AssertionError.
     */
    private static void takeSurvey(SurveyManager manager, int position, Callback<SurveyResponse> callback) {
        manager.startSurvey(position, callback);
        try {
            Host.followRedirect((WebView) Host.content(Host.openStartedScreen()));
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
