/*
 * Receives Firebase push messages and logs each key and value of a message's data payload. It then
 * passes the whole map to MKNotificationManager.deliver, which hands it to the app's data callback
 * or posts a system notification. Messages with an empty data map are ignored.
 */
package com.obrirex.surveysdk;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MKFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MKFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data;
        // Notification-only pushes have an empty data map, so nothing is logged or delivered for
        // them.
        if (remoteMessage.getData().size() > 0) {
            data = remoteMessage.getData();

            for(Map.Entry<String,String> entry : data.entrySet()){
                String key = entry.getKey();
                String value = entry.getValue();
                Log.i("TAG", "got key>>" + key + "<<<<>> value>>" + value);

                // known notification payload keys; MKNotificationManager shows them
                if (key.equals("title") || key.equals("description") || key.equals("image_url")) {
                }
            }

            Log.i(TAG, "onMessageReceived: "+remoteMessage.getData());
            // deliver reads the manager stored by the last Builder build call and does nothing if
            // no manager has been built yet, so pushes that arrive before then are dropped.
            MKNotificationManager.deliver(this, data);
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        Log.i(TAG, "onMessageSent: ");
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        Log.i(TAG, "handleIntent: "+intent.getExtras());
    }
}
