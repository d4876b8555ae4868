/*
 * Robolectric tests of MphActivity as a host app reaches it through SurveyManager, with
 * PanelServer answering the SDK's requests. They cover the list screen's rows and a row tap, the
 * survey screen's loaded url and its end navigation turning into a SurveyResponse, and the
 * DIALOG_SMALL window. Screens the SDK starts are opened with Host.openStartedScreen, and
 * asynchronous loads are waited for with Host.await.
 */
package com.obrirex.surveysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import panelstub.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class MphActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Responses from every started survey collect here; errors are ignored, so a failure shows up
     * as a missing response.
     */
    private final List<SurveyResponse> responses = new ArrayList<>();
    private final Callback<SurveyResponse> callback = new Callback<SurveyResponse>() {
        @Override
        public void onSuccess(SurveyResponse result) {
            responses.add(result);
        }

        @Override
        public void onError(Throwable cause) {
        }
    };

    @Before
    public void startPanel() throws Exception {
        // start returns at once after its first call, so all tests share one server and its member
        // lists.
        PanelServer.start();
    }

    @Test
    public void theListScreenShowsTheSurveysAndOpensATappedOne() throws Exception {
        // member-7 is a known member, so the list holds the app's surveys.
        ListView list = openList("member-7");
        // Row 1 is the second survey; its labels are checked as the adapter formats them.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Survey Category : Travel", text(row, R.id.survey_category));
        assertEquals("Length of Interview : 15 Minutes", text(row, R.id.loi));

        // Tapping row 1 launches that survey; the new screen's web view loads its url with the
        // member id and no extras, since this manager set none.
        list.performItemClick(row, 1, 1);
        WebView survey = (WebView) Host.content(Host.openStartedScreen());
        assertEquals("https://surveys.mypanelhub.com/survey/102?member_id=member-7",
                shadowOf(survey).getLastLoadedUrl());

        // An id the panel does not know gets a single registration entry instead of surveys, shown
        // at row 0.
        ListView registration = openList("member-new");
        assertEquals("Survey Category : Registration",
                text(registration.getAdapter().getView(0, null, registration), R.id.survey_category));
    }

    @Test
    public void theSurveyScreenLoadsTheUrlWithExtrasAndEndsWithTheResponse() throws Exception {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("source", "app");
        // serExtraParms is the builder's method as named; its map ends up as query parameters of
        // the survey url.
        SurveyManager manager = new SurveyManager.Builder(app, "demo-app-key").setUserId("member-7")
                .serExtraParms(extras).build();
        // The list must be loaded first, because startSurvey picks the survey by its position in
        // it.
        Host.result(manager::getSurveyList);
        manager.startSurvey(0, callback);
        MphActivity screen = Host.openStartedScreen();
        WebView survey = (WebView) Host.content(screen);
        assertEquals("https://surveys.mypanelhub.com/survey/101?member_id=member-7&source=app",
                shadowOf(survey).getLastLoadedUrl());

        WebViewClient client = shadowOf(survey).getWebViewClient();
        // A page change without status returns false and produces no response.
        assertFalse(client.shouldOverrideUrlLoading(survey, "https://surveys.mypanelhub.com/survey/101?page=2"));
        assertTrue(responses.isEmpty());
        // The status url returns true; the response carries the transaction id the panel gave
        // survey 101 and its 50 points, and the screen finishes.
        assertTrue(client.shouldOverrideUrlLoading(survey, "https://surveys.mypanelhub.com/survey_route/end?status=complete"));
        assertEquals("complete", responses.get(0).getStatus());
        assertEquals("member-7-101", responses.get(0).getTransactionID());
        assertEquals(50, responses.get(0).getPoints());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dialogSmallIsAFloatingWindowSmallerThanTheScreen() {
        // DIALOG_SMALL sizes the window to 0.6 of each screen side, so its width stays below the
        // screen's.
        new SurveyManager.Builder(app, "demo-app-key").setUserId("member-7")
                .setViewType(ViewType.DIALOG_SMALL).build().showSurveyList(callback);
        MphActivity screen = Host.openStartedScreen();
        assertTrue(screen.getWindow().isFloating());
        assertTrue(screen.getWindow().getAttributes().width < screen.getResources().getDisplayMetrics().widthPixels);
    }

    private ListView openList(String member) throws Exception {
        new SurveyManager.Builder(app, "demo-app-key").setUserId(member).build().showSurveyList(callback);
        final ListView list = (ListView) Host.content(Host.openStartedScreen());
        // Surveys load asynchronously; await runs the main looper until the adapter is set.
        Host.await(() -> list.getAdapter() != null);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
