/*
 * Public entry point: a manager is made either through Builder, which validates the key and
 * carries the options, or through getInstance, which takes only context and key. Either way the
 * newest manager becomes the static instance returned by getCurrentInstance. Before loading or
 * showing surveys it supplies a default user id when none is set, saves the user id and key to
 * preferences, then hands off to SurveyFetcher. startSurvey opens an entry by its position in the
 * last loaded list.
 */
package com.obrirex.surveysdk;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

public class SurveyManager {

    private String apiKey;
    private String userId;
    private HashMap<String, String> extraParams;
    private ViewType viewType;
    private String color;
    private Context context;
    /**
     * The most recently created manager; getInstance and the Builder constructor both overwrite
     * it.
     */
    private static SurveyManager instance;


    private SurveyManager(Context context, String key) {
        this.apiKey = key;
        this.context = context;
    }

    /**
     * Makes a new manager on each call. It does no key check, and color, user id, view type and
     * extra params stay null.
     */
    public static SurveyManager getInstance(Context context, String apiKey) {
        return instance = new SurveyManager(context, apiKey);
    }

    private SurveyManager(Builder builder) {
        // Rejects a null or "" key. A key of spaces passes, because isEmpty only checks length.
        if (builder.apiKey == null || builder.apiKey.isEmpty()) {
            throw new IllegalArgumentException("Error : Api Key Not Provided !");
        } else {
            this.apiKey = builder.apiKey;
            this.context = builder.context;
            this.color = builder.color;
            this.userId = builder.userId;
            this.viewType = builder.viewType;
            this.extraParams = builder.extraParams;
            // Assigned only after validation, so a rejected build leaves the previous instance in
            // place.
            instance = this;
        }
    }

    static SurveyManager getCurrentInstance() {
        return instance;
    }

    String getColor() {
        return color;
    }

    String getUserId() {
        return userId;
    }

    String getApiKey() {
        return apiKey;
    }

    HashMap<String, String> getExtraParams() {
        return extraParams;
    }

    ViewType getViewType() {
        return viewType;
    }

    public void getSurveyList(Callback<List<Survey>> callback) {
        if (userId == null || userId.isEmpty()) {
            // Stored back into the field, so later calls reuse this id without asking
            // DefaultUserId again.
            userId = DefaultUserId.get(context);
        }
        // Opened in edit mode because saveIds throws otherwise.
        SurveyPrefs prefs = new SurveyPrefs(context, true);
        prefs.saveIds(userId, apiKey);
        SurveyFetcher.loadSurveys(apiKey, userId, callback);
    }

    public void showSurveyList(Callback<SurveyResponse> callback) {
        if (userId == null || userId.isEmpty()) {
            userId = DefaultUserId.get(context);
        }
        SurveyPrefs prefs = new SurveyPrefs(context, true);
        prefs.saveIds(userId, apiKey);
        SurveyFetcher.launchSurveyList(context, callback);
    }

    /**
     * surveyID is the list position assigned during parsing, so it must come from the latest
     * loaded list.
     */
    public void startSurvey(int surveyID, Callback<SurveyResponse> responseCallback) {
        SurveyFetcher.launchSurvey(context, surveyID, responseCallback);
    }

    public static class Builder {
        private String apiKey;
        private String color;
        private String userId;
        private ViewType viewType;
        private HashMap<String, String> extraParams;
        private Context context;

        public Builder(Context context, String apiKey) {
            this.context = context;
            this.apiKey = apiKey;
        }

        public Builder setColor(String color) {
            this.color = color;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }


        public Builder serExtraParms(HashMap<String, String> extraParms) {
            this.extraParams = extraParms;
            return this;
        }

        public Builder setViewType(ViewType viewType) {
            this.viewType = viewType;
            return this;
        }

        /**
         * Throws IllegalArgumentException when the key is null or empty.
         */
        public SurveyManager build() {
            return new SurveyManager(this);
        }

    }


}
