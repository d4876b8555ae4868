/*
 * Notification styles that MKNotificationManager.Builder.setNotificationType accepts.
 */
package com.obrirex.surveysdk;

public enum NotificationType {
    SIMPLE, BIG_PICTURE
}
