package com.obrirex.surveysdk;

import android.content.Context;

/**
 * The member id used when the app sets none: the device id.
 */
class DefaultUserId {

    static String get(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }
}
