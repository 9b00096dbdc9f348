/*
 * Sends the SMS event's response bytes as a notification broadcast on every broadcast it receives,
 * when both that event and the global notification switch are on. The intent's contents are never
 * read, so which broadcasts count as an SMS depends only on how the receiver is registered. The
 * shared preferences singleton is set up on the first receipt and then kept.
 */
package com.welreZo.notification_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welreZo.SharedPrefsHandler;

public class IncomingSmsReceiver extends BroadcastReceiver {

    private static final String TAG = IncomingSmsReceiver.class.getSimpleName();
    public static final String EXTRAS_NOTIFICATION = "NOTIFICATION_VALUE";
    public final static String ACTION_SEND_NOTIFICATION = "com.welrezo.ble.ACTION_SEND_NOTIFICATION";

    int lastNotified = -1;

    Context context = null;
    SharedPrefsHandler sharedPrefsHandler = null;

    public IncomingSmsReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Setup waits for the first broadcast and uses the constructor's context, not the one
        // passed in.
        if (sharedPrefsHandler == null) {
            SharedPrefsHandler.getInstance().initForNotifications(this.context);
            SharedPrefsHandler.getInstance().initForSettings(this.context);
            sharedPrefsHandler = SharedPrefsHandler.getInstance();
        }

        Log.i(TAG, "SMS received");

        // The event key comes from EnumSMS, so the switch and the bytes are those stored under
        // that name.
        String smsEvent = EventPackagesNames.EventPackage.EnumSMS.getName();
        if (sharedPrefsHandler.getIsEventActive(smsEvent)) {
            byte[] value = sharedPrefsHandler.getEventByteResponse(smsEvent);
            broadcastUpdate(ACTION_SEND_NOTIFICATION, value);
        }


    }


    private void broadcastUpdate(final String action, byte[] value) {
        if (ACTION_SEND_NOTIFICATION.equals(action) && sharedPrefsHandler.areAllNotifsActive()) {
            final Intent intent = new Intent(action);
            intent.putExtra(EXTRAS_NOTIFICATION, value);
            context.sendBroadcast(intent);
        }
    }

}
