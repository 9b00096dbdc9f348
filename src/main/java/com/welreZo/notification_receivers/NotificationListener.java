package com.welreZo.notification_receivers;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

/**
 * Runs once the user grants notification access (settings row 2). Each posted notification is
 * broadcast with its package name for SystemNotificationReceiver.
 */
public class NotificationListener extends NotificationListenerService {
    private static final String TAG = NotificationListener.class.getSimpleName();
    public static final String ACTION_NOTIFICATION_EVENT = "com.welrezo.notification_receivers.ACTION_NOTIFICATION_EVENT";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.i(TAG, "Notification posted by " + sbn.getPackageName());
        Intent intent = new Intent(ACTION_NOTIFICATION_EVENT);
        intent.putExtra("notification_event", "onNotificationPosted");
        intent.putExtra("package_name", sbn.getPackageName());
        sendBroadcast(intent);
    }
}
