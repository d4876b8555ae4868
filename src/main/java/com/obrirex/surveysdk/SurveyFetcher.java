/*
 * Loads a member's surveys over HTTP, parses the JSON into Survey objects and keeps them in one
 * static list, which launchSurvey then indexes by position to find the URL to open. The listener
 * given to either launch method is also kept statically, so getResponseCallback can return it
 * later. Because both are static, each load replaces the list that later launches use, and each
 * launch replaces the previously stored listener. launchSurvey only works with a position from a
 * completed load.
 */
package com.obrirex.surveysdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SurveyFetcher {

    /**
     * This same list object is cleared and refilled by every parse, passed to onSuccess and
     * returned by getSurveys. A list a caller got earlier therefore changes on the next load.
     */
    private static ArrayList<Survey> surveys = new ArrayList<>();
    /**
     * Holds only the latest listener; each launch call overwrites it.
     */
    private static Callback<SurveyResponse> responseCallback;

    static void loadSurveys(String apiKey, String userId, final Callback<List<Survey>> callback) {

        String url = "https://surveys.mypanelhub.com/survey_route/get_surveys";

        // Both values are percent-encoded into a query such as "KEY=abc&MEMBER_ID=u1".
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("KEY", apiKey)
                .appendQueryParameter("MEMBER_ID", userId);

        String query = builder.build().getEncodedQuery();
        // A successful body goes to parseSurveys. An error body becomes the message of a plain
        // Exception passed to onError.
        new RestTask(url, 2, query, new RestTask.CallBack() {
            @Override
            public void onResp(String response, int cMode) {
                parseSurveys(response, callback);
            }

            @Override
            public void onErr(String response, int cMode) {
                callback.onError(new Exception(response));
            }
        }, 1).execute();

    }

    static void launchSurvey(Context context, int position, Callback<SurveyResponse> listener) {
        // Stored before opening, so getResponseCallback already returns this listener while the
        // survey is shown.
        responseCallback = listener;
        // position indexes the most recently parsed list; a position outside it makes
        // ArrayList.get throw IndexOutOfBoundsException.
        MphActivity.openSurvey(context, surveys.get(position).surveyUrl, position);

    }

    static void launchSurveyList(Context context, Callback<SurveyResponse> listener) {
        responseCallback = listener;
        MphActivity.openSurveyList(context);
    }

    static Callback<SurveyResponse> getResponseCallback() {
        return responseCallback;
    }

    /**
     * Clearing first means a response without data yields an empty list. A JSONException goes to
     * onError instead.
     */
    private static void parseSurveys(String json, Callback<List<Survey>> callback) {
        surveys.clear();
        try {
            JSONObject rootObject = new JSONObject(json);
            // A JSON null counts the same as a missing key: it is only logged, and control still
            // reaches onSuccess.
            if (rootObject.has("data") && !rootObject.isNull("data")) {

                JSONArray dataArray = rootObject.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    Survey survey = new Survey();
                    // the list position doubles as the survey id used by launchSurvey
                    survey.setSurveyID(i);
                    JSONObject dataItem = (JSONObject) dataArray.get(i);

                    // The key's presence alone marks a registration entry, whatever its value.
                    // Such an entry must carry url, because getString throws when it is absent,
                    // and that sends the whole parse to onError.
                    if (dataItem.has("is_register")) {
                        survey.setRegistered(true);
                        survey.setSurveyUrl(dataItem.getString("url"));
                        surveys.add(survey);
                    } else {
                        // Ordinary entries treat every field as optional; absent ones keep the
                        // Survey defaults.
                        if (dataItem.has("url")) {
                            survey.setSurveyUrl(dataItem.getString("url"));
                        }
                        if (dataItem.has("routed_survey")) {
                            // Any value other than 1 leaves routedSurvey false.
                            if (dataItem.getInt("routed_survey") == 1) {
                                survey.setRoutedSurvey(true);
                            }
                        }
                        if (dataItem.has("payload")) {
                            JSONObject payload = dataItem.getJSONObject("payload");
                            if (payload.has("points")) {
                                survey.setPoint(payload.getInt("points"));
                            }
                            if (payload.has("research_category")) {
                                survey.setSurveyCategory(payload.getString("research_category"));
                            }
                            if (payload.has("estimated_loi")) {
                                survey.setLoi(String.valueOf(payload.getInt("estimated_loi")));
                            }
                            if (payload.has("transaction_id")) {
                                survey.setTransactionId(payload.getString("transaction_id"));
                            }
                        }
                        surveys.add(survey);
                    }
                }

            } else {
                Log.i("Response", "got response no data<<<>>>" + json);

            }
        } catch (JSONException e) {
            Log.i("Response", "got response error<<<>>>" + e.getMessage());
            e.printStackTrace();
            // The list keeps the entries added before the failing item, since it was filled as
            // items were read.
            callback.onError(e);
            return;
        }
        // The shared static list itself is handed over.
        callback.onSuccess(surveys);
    }

    static ArrayList<Survey> getSurveys() {
        return surveys;
    }
}
