/*
 * Builds the SDK's single screen in code: either the member's loaded survey list or one survey
 * page in a WebView, styled by the current SurveyManager. openSurveyList and openSurvey put the
 * manager's view type, border colour and extra params into the intent through screenIntent, and
 * onCreate reads them back to pick the window style, border and content. A tapped list row goes to
 * SurveyFetcher.launchSurvey with its position. A survey page reports its end by navigating to a
 * url with a status parameter, which becomes a SurveyResponse handed to SurveyFetcher's response
 * callback before the screen finishes.
 */
package com.obrirex.surveysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's screen: the member's survey list, or with a url as its data one survey in a web view.
 * The current manager's view type, colour and extra params travel as intent extras.
 */
public class MphActivity extends Activity {

    static void openSurveyList(Context context) {
        context.startActivity(screenIntent(context));
    }

    /**
     * Precondition: the survey list has been loaded, since the survey is looked up by its position
     * in that list. The transaction id and points travel with the intent so the page's end can
     * report them.
     */
    static void openSurvey(Context context, String url, int position) {
        Survey survey = SurveyFetcher.getSurveys().get(position);
        context.startActivity(screenIntent(context).setData(Uri.parse(url))
                .putExtra(IntentConstants.TRANSACTION_ID, survey.transactionId)
                .putExtra(IntentConstants.POINTS, survey.getPoint()));
    }

    /**
     * Reads SurveyManager.getCurrentInstance at call time, so the screen takes the settings of
     * whichever manager is current when it is opened.
     */
    private static Intent screenIntent(Context context) {
        SurveyManager manager = SurveyManager.getCurrentInstance();
        Intent intent = new Intent(context, MphActivity.class)
                .putExtra(IntentConstants.SCREEN_LAYOUT_TYPE, manager.getViewType())
                .putExtra(IntentConstants.BORDER_COLOR, manager.getColor())
                .putExtra(IntentConstants.EXTRAS, manager.getExtraParams());
        // Android refuses startActivity from a non-Activity context, such as the Application,
        // unless the intent asks for a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing extra gives null, which is neither a dialog type nor FULL_SCREEN_NO_TITLE, so
        // the screen falls back to a full-screen window.
        ViewType viewType = (ViewType) intent.getSerializableExtra(IntentConstants.SCREEN_LAYOUT_TYPE);
        boolean dialog = viewType == ViewType.DIALOG_LARGE || viewType == ViewType.DIALOG_SMALL;
        // The theme must be set before super.onCreate, which builds the window from the current
        // theme; set later, it would not make the window float.
        if (dialog) {
            setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog);
        }
        super.onCreate(savedInstanceState);
        DisplayMetrics screen = getResources().getDisplayMetrics();
        // requestWindowFeature only works before content is set, so it runs here, ahead of
        // setContentView.
        if (viewType == ViewType.FULL_SCREEN_NO_TITLE) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (dialog) {
            // Dialogs take a fraction of each screen side: on a 1080x1920 screen DIALOG_LARGE
            // gives 972x1728 pixels and DIALOG_SMALL 648x1152, the int cast dropping any fraction.
            float part = viewType == ViewType.DIALOG_LARGE ? 0.9f : 0.6f;
            getWindow().setLayout((int) (screen.widthPixels * part), (int) (screen.heightPixels * part));
        } else {
            // Screens that are not dialogs hide the status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        FrameLayout frame = new FrameLayout(this);
        // The colour arrives as text; Color.parseColor throws IllegalArgumentException on a string
        // it cannot read, and a null colour means no border at all.
        String color = intent.getStringExtra(IntentConstants.BORDER_COLOR);
        if (color != null) {
            // A 4 dp border: at density 2.0 this is 8 pixels of padding on each side, where the
            // frame's colour shows around the content.
            int border = (int) (4 * screen.density);
            frame.setPadding(border, border, border, border);
            frame.setBackgroundColor(Color.parseColor(color));
        }
        // A url in the intent's data selects the survey page; without one the screen is the list.
        View content = intent.getData() == null ? surveyList() : survey(intent);
        // The content is painted white so the frame's colour shows only in the padding.
        content.setBackgroundColor(Color.WHITE);
        frame.addView(content);
        setContentView(frame);
    }

    private View surveyList() {
        final ListView list = new ListView(this);
        SurveyPrefs prefs = new SurveyPrefs(this, false);
        // Loading is asynchronous, so the list is shown empty and gets its adapter only when
        // onSuccess runs; the app and member ids are the ones saved in SurveyPrefs.
        SurveyFetcher.loadSurveys(prefs.getAppId(), prefs.getMemberId(), new Callback<List<Survey>>() {
            @Override
            public void onSuccess(List<Survey> result) {
                list.setAdapter(new SurveyListAdapter(MphActivity.this, result));
            }

            // Errors are dropped: the list keeps no adapter and shows nothing.
            @Override
            public void onError(Throwable cause) {
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's position is passed as the survey's index; the response goes to
                // the callback SurveyFetcher holds, not to one kept by this screen.
                SurveyFetcher.launchSurvey(MphActivity.this, position, SurveyFetcher.getResponseCallback());
            }
        });
        return list;
    }

    /**
     * The survey is over when the page navigates to a url with a status parameter.
     */
    private View survey(final Intent intent) {
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is checked: a url without the status query parameter returns
                // false so the WebView loads it itself, as for a second survey page.
                String status = Uri.parse(url).getQueryParameter(IntentConstants.STATUS);
                if (status == null) {
                    return false;
                }
                // A url such as .../end?status=complete ends the survey: the response gets status
                // complete plus the transaction id and points from the intent extras, points being
                // 0 when that extra is absent.
                SurveyResponse response = new SurveyResponse();
                response.setStatus(status);
                response.setTransactionID(intent.getStringExtra(IntentConstants.TRANSACTION_ID));
                response.setPoints(intent.getIntExtra(IntentConstants.POINTS, 0));
                // The response is delivered before finish, and returning true keeps the WebView
                // from loading the end url.
                SurveyFetcher.getResponseCallback().onSuccess(response);
                finish();
                return true;
            }
        });
        // Extras are appended as encoded query parameters after the url's own: member_id=member-7
        // plus {source=app} gives ?member_id=member-7&source=app; with several extras their order
        // follows HashMap iteration.
        Uri.Builder url = intent.getData().buildUpon();
        // A missing or null extra leaves the survey url as given.
        HashMap<String, String> extras = (HashMap<String, String>) intent.getSerializableExtra(IntentConstants.EXTRAS);
        if (extras != null) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                url.appendQueryParameter(extra.getKey(), extra.getValue());
            }
        }
        webView.loadUrl(url.build().toString());
        return webView;
    }
}
