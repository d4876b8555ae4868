/*
 * Stores each refreshed Firebase push token in SurveyPrefs and clears the uploaded flag. As a
 * result, the next MKNotificationManager.initNotification call sends the new token through
 * uploadAppKey instead of skipping it.
 */
package com.obrirex.surveysdk;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MKFirebaseInstanceIdService extends FirebaseInstanceIdService implements RestTask.CallBack {

    public static final String TAG = MKFirebaseInstanceIdService.class.getSimpleName();
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.i(TAG, "onTokenRefresh: token refreshed");
        SurveyPrefs surveyPrefs= new SurveyPrefs(this,true);
       surveyPrefs.setGcmKey(refreshedToken);
       // If this flag stayed set, uploadAppKey would return at once and the new token would never
       // reach the server.
       surveyPrefs.setKeyUploaded(false);
    }

    @Override
    public void onResp(String resp, int cMode) {
        Log.i(TAG,"Got Response>>>"+resp);
    }

    @Override
    public void onErr(String err, int cMode) {

    }
}
