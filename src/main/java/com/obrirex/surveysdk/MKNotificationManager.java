/*
 * Holds one process-wide notification setup, registers the device's push token with the survey
 * server, and turns incoming push data into system notifications. Builder collects the logo,
 * notification style, result activity and optional data callback. Each build call replaces the
 * static instance that deliver reads. initNotification must then run on that manager: it loads
 * SurveyPrefs and the device id, and only when a member id is stored does it initialise Firebase
 * and upload the token. deliver gives the data to the data callback if there is one, and otherwise
 * shows a notification built from the "title", "description" and "image_url" keys.
 */
package com.obrirex.surveysdk;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class MKNotificationManager{

    private static MKNotificationManager instance;
    private String channelName;
    private String apiKey;
    private int logoResId;
    private Class resultActivity;
    private DataCallback dataCallback;
    private NotificationType notificationType;
    private SurveyPrefs session;
    private String deviceId;

    private MKNotificationManager(Builder builder) {
        apiKey = builder.apiKey;
        notificationType = builder.notificationType;
        logoResId = builder.logoResId;
        dataCallback = builder.dataCallback;
        channelName=builder.channelName;
        resultActivity=builder.resultActivity;
    }

    public void initNotification(Application application){

        //Get device id
        deviceId = DeviceIdProvider.getDeviceId(application);

        session = new SurveyPrefs(application,false);

        // With no stored member id, Firebase is not initialised here and the token is not
        // uploaded; a later call that finds a member id will send it.
        if(session.getMemberId()!=null)
        {
            // initialize firebase and upload the stored key to the server
            FirebaseApp.initializeApp(application);

            try
            {
                // Exceptions from starting the upload are caught and dropped, so initNotification
                // returns normally even when the upload cannot start.
                uploadAppKey(session.getGcmKey());
            }
            catch (Exception e){}

        }

    }

    /**
     * Sends the stored app id, push token, member id and device id as an encoded form query
     * through RestTask. It does nothing when SurveyPrefs already marks the key as uploaded, and
     * the server's response is only logged.
     */
    void uploadAppKey(String gcmkey)
    {
        // session is assigned only in initNotification, so calling this before it throws a
        // NullPointerException here.
        if(session.isKeyUploaded())
            return;

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("API_KEY", session.getAppId())
                    .appendQueryParameter("APP_KEY", gcmkey)
                    .appendQueryParameter("MEMBER_ID", session.getMemberId())
                    .appendQueryParameter("DEVICE_ID",deviceId);

        // Values are percent-encoded and the pairs are joined with "&"; for example, a token "x y"
        // appears as APP_KEY=x%20y.
        String query = builder.build().getEncodedQuery();
        Log.i("notification_manager",">>uploading app key");
        new RestTask("https://surveys.mypanelhub.com/survey_route/upload_app_key",2,query,new RestTask.CallBack() {
            @Override
            public void onResp(String resp, int cMode) {
                Log.i("notification_manager"," on key Upload>>"+resp);
            }

            @Override
            public void onErr(String err, int cMode) {

            }
        },0).execute();

    }

    /**
     * Hands a push message's data to the last built manager: to its data callback, or else shown as
     * a notification. With no manager built nothing happens.
     */
    static void deliver(Context context, Map<String, String> data) {
        // Reads the static field once, so this delivery keeps using one manager even if another
        // build replaces the instance meanwhile.
        MKNotificationManager manager = instance;
        if (manager == null) {
            return;
        }
        if (manager.dataCallback != null) {
            manager.dataCallback.onRecieved(data);
            return;
        }
        // Uses "surveys" as both the channel id and its name when no channel name is set.
        String channel = manager.channelName != null ? manager.channelName : "surveys";
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second channel, so this can
        // run on every message.
        notifications.createNotificationChannel(
                new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder notification = new Notification.Builder(context, channel)
                .setSmallIcon(manager.logoResId)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("description"))
                .setAutoCancel(true);
        // With BIG_PICTURE set, the image is downloaded on the calling thread before posting. If
        // the download fails, the notification is still posted without the picture.
        String imageUrl = data.get("image_url");
        if (manager.notificationType == NotificationType.BIG_PICTURE && imageUrl != null) {
            try (InputStream in = new URL(imageUrl).openStream()) {
                notification.setStyle(new Notification.BigPictureStyle()
                        .bigPicture(BitmapFactory.decodeStream(in)));
            } catch (IOException e) {
                Log.i("notification_manager", "no picture: " + e);
            }
        }
        // Without a result activity no content intent is set, so tapping the notification opens
        // nothing.
        if (manager.resultActivity != null) {
            Intent result = new Intent(context, manager.resultActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notification.setContentIntent(
                    PendingIntent.getActivity(context, 0, result, PendingIntent.FLAG_IMMUTABLE));
        }
        // The current time cut to an int serves as the notification id, so each message adds a new
        // notification. Two posts in the same millisecond share an id, and the second replaces the
        // first.
        notifications.notify((int) System.currentTimeMillis(), notification.build());
    }

    /**
     * The logo constructor permits setNotificationType, setResultActivit and build(). The
     * no-argument constructor sets noLogo, which makes those throw IllegalArgumentException and
     * leaves only build(DataCallback).
     */
    public static class Builder {

        private String apiKey;
        private int logoResId;
        private DataCallback dataCallback;
        private NotificationType notificationType;
        private boolean noLogo = false;
        private Class resultActivity;
        private String channelName;

        public Builder(@DrawableRes int logoResId) {
            noLogo = false;
            this.logoResId = logoResId;
        }

        public Builder() {
            noLogo = true;
        }

        public Builder setNotificationType(NotificationType notificationType) {
            // As configuration value is not provided, throw a exception
            if (noLogo) {
                throw new IllegalArgumentException(
                        "Please provide logo for notification");
            }
            this.notificationType = notificationType;
            return this;
        }

        public Builder setResultActivit(Class<? extends Activity> activity) {
            this.resultActivity=activity;

            // As configuration value is not provided, throw a exception
            if (noLogo) {
                throw new IllegalArgumentException(
                        "Please provide logo for notification");
            }
            return this;
        }

        public MKNotificationManager build() {
            // As configuration value is not provided, throw a exception
            if (noLogo) {
                throw new IllegalArgumentException(
                        "Data Callback must be provided for custom data handling");
            }

            instance = new MKNotificationManager(this);
            return instance;
        }

        /**
         * Skips the noLogo check, so it works with either constructor; the callback then receives
         * every message's data instead of a notification being shown.
         */
        public MKNotificationManager build(DataCallback callback) {

            this.dataCallback = callback;
            instance = new MKNotificationManager(this);
            return instance;
        }
    }

    public interface  DataCallback{
        void onRecieved(Map<String, String> data);
    }
}
