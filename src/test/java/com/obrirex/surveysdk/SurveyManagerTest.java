/*
 * Tests SurveyManager's loading of a member's surveys through PanelServer: how each entry is
 * mapped, the device id used and saved when no user id is set, an empty list for an unknown key,
 * onError when the server cannot be reached, and a failed build leaving the current manager in
 * place.
 */
package com.obrirex.surveysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import panelstub.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startPanel() throws Exception {
        PanelServer.start();
    }

    @Test
    public void getSurveyListHandsBackTheMembersSurveys() throws Exception {
        SurveyManager manager = new SurveyManager.Builder(app, "demo-app-key").setUserId("member-7").build();
        // Host.result runs the main looper until onSuccess and fails on onError.
        List<Survey> surveys = Host.result(manager::getSurveyList);

        // member-7 is a known member, so both of the app's surveys come back; index 1 is the
        // travel survey.
        assertEquals(2, surveys.size());
        Survey travel = surveys.get(1);
        assertEquals(1, travel.getSurveyID());
        assertFalse(travel.isRegister());
        assertEquals("Travel", travel.getSurveyCategory());
        assertEquals("15", travel.getLoi());
        assertEquals(80, travel.getPoint());
        // The transaction id follows PanelServer's member-dash-survey-id pattern.
        assertEquals("member-7-102", travel.transactionId);
        assertTrue(travel.routedSurvey);
        // routed_survey values 1 and 0 become true and false.
        assertFalse(surveys.get(0).routedSurvey);
        assertEquals("https://surveys.mypanelhub.com/survey/102?member_id=member-7", travel.getSurveyUrl());
    }

    @Test
    public void withoutUserIdTheDeviceIdIsUsedAndSaved() throws Exception {
        // Robolectric leaves ANDROID_ID unset, so the test sets it; getInstance passes no user id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        List<Survey> surveys = Host.result(SurveyManager.getInstance(app, "demo-app-key")::getSurveyList);

        // The device id is not a panel member, so the only entry is a registration link.
        assertEquals(1, surveys.size());
        assertTrue(surveys.get(0).isRegister());
        assertTrue(surveys.get(0).getSurveyUrl().contains("/register?member_id=device-42"));
        // The ids used for the load are saved, which is where the list screen reads them from.
        SurveyPrefs prefs = new SurveyPrefs(app, false);
        assertEquals("device-42", prefs.getMemberId());
        assertEquals("demo-app-key", prefs.getAppId());
    }

    @Test
    public void anUnknownKeyGivesAnEmptyList() throws Exception {
        SurveyManager manager = new SurveyManager.Builder(app, "no-such-key").setUserId("member-7").build();
        // For an unknown key the panel answers with data null, which the SDK turns into an empty
        // list rather than an error.
        assertTrue(Host.result(manager::getSurveyList).isEmpty());
    }

    @Test
    public void aFailedLoadReachesOnError() {
        // Port 1 sends the panel host's https requests to a port with no server, since the url
        // handler reads panel.port on each request; the connection fails and onError fires.
        String port = System.getProperty("panel.port");
        System.setProperty("panel.port", "1");
        try {
            SurveyManager manager = new SurveyManager.Builder(app, "demo-app-key").setUserId("member-7").build();
            // Host.result turns onError into an AssertionError with its cause; a timeout has none
            assertNotNull(assertThrows(AssertionError.class, () -> Host.result(manager::getSurveyList)).getCause());
        } finally {
            // Restored so later tests reach the running server again.
            System.setProperty("panel.port", port);
        }
    }

    @Test
    public void buildWithAnEmptyKeyThrowsAndKeepsTheCurrentManager() {
        SurveyManager current = SurveyManager.getInstance(app, "demo-app-key");
        // An empty key makes build throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new SurveyManager.Builder(app, "").build());
        // The failed build does not replace the current manager.
        assertSame(current, SurveyManager.getCurrentInstance());
    }
}
