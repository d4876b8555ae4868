/*
 * Wraps the private "sr_sdk" SharedPreferences file, which holds the member and app ids, an
 * uploaded flag and a key string. Writing requires construction with isInEditMode true; otherwise
 * every writer except clearPrefs throws IllegalArgumentException. Reads work in either mode, and
 * each write is committed with apply.
 */
package com.obrirex.surveysdk;

import android.content.Context;
import android.content.SharedPreferences;

class SurveyPrefs {


    private final int modePrivate = Context.MODE_PRIVATE;
    private final SharedPreferences prefs;
    /**
     * Created only in edit mode; null marks a read-only wrapper.
     */
    private SharedPreferences.Editor editor;

    SurveyPrefs(Context context, boolean isInEditMode) {
        prefs = context.getSharedPreferences("sr_sdk", modePrivate);
        if (isInEditMode) {
            editor = prefs.edit();
        }
    }

    void saveIds(String memId, String appId) {
        if (editor != null) {
            // appid is written only with a non-null memId. memid is always written, and writing
            // null for it removes that key under SharedPreferences rules.
            if (memId != null) {
                editor.putString("appid", appId);
            }
            editor.putString("memid", memId).apply();
        } else {
            throw new IllegalArgumentException("Start Pref in Editable mode");
        }
    }

    String getMemberId() {
        return prefs.getString("memid", null);
    }

    String getAppId() {
        return prefs.getString("appid", null);
    }

    void setKeyUploaded(boolean b) {
        if (editor != null) {
            editor.putBoolean("is_key_uploaded", b).apply();
        } else {
            throw new IllegalArgumentException("Start Pref in Editable mode");
        }
    }

    boolean isKeyUploaded() {
        return prefs.getBoolean("is_key_uploaded", false);
    }

    void setGcmKey(String key) {
        if (editor != null) {
            // A null key is ignored, so the stored key stays.
            if (key != null) {
                editor.putString("gcm_key", key).apply();
            }
        } else {
            throw new IllegalArgumentException("Start Pref in Editable mode");
        }
    }

    String getGcmKey() {
        return prefs.getString("gcm_key", null);
    }

    /**
     * In read-only mode this does nothing instead of throwing.
     */
    void clearPrefs() {
        if (editor != null) {
            editor.clear().apply();
        }
    }

}
