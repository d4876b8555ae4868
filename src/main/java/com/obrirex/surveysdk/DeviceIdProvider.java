/*
 * Returns the device's ANDROID_ID from Settings.Secure; DefaultUserId uses it as the default
 * member id.
 */
package com.obrirex.surveysdk;

import android.content.Context;
import android.provider.Settings;

class DeviceIdProvider {

    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
