/*
 * Turns battery level readings into notification broadcasts for a low event (at most 10%) and a
 * full event (100%), each sent when the level crosses into that range. Levels come from the system
 * battery broadcast through onReceive, or directly through onBatteryLevel for another battery,
 * whose event keys the constructor supplies. On first use the shared preferences singleton is set
 * up; it says whether an event is on and gives its response bytes.
 */
package com.welreZo.notification_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.welreZo.Constants;
import com.welreZo.SharedPrefsHandler;

public class CellBatteryReceiver extends BroadcastReceiver {

    private static final String TAG = CellBatteryReceiver.class.getSimpleName();
    public static final String EXTRAS_NOTIFICATION = "NOTIFICATION_VALUE";
    public final static String ACTION_SEND_NOTIFICATION = "com.welrezo.ble.ACTION_SEND_NOTIFICATION";

    /**
     * Level from the previous call, or -1 before any call; it is updated on every call, whether or
     * not anything was sent.
     */
    int lastNotified = -1;

    Context context = null;
    SharedPrefsHandler sharedPrefsHandler = null;
    private final String battery10Event;
    private final String battery100Event;

    public CellBatteryReceiver(Context context) {
        this(context, Constants.eventCellBatt10, Constants.eventCellBatt100);
    }

    /**
     * The same rule for another battery's 10% and 100% events (the glasses').
     */
    public CellBatteryReceiver(Context context, String battery10Event, String battery100Event) {
        this.context = context;
        this.battery10Event = battery10Event;
        this.battery100Event = battery100Event;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing level extra reads as 0, which counts as low.
        onBatteryLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
    }

    public void onBatteryLevel(int level) {

        if (sharedPrefsHandler == null) {
            SharedPrefsHandler.getInstance().initForNotifications(this.context);
            SharedPrefsHandler.getInstance().initForSettings(this.context);
            sharedPrefsHandler = SharedPrefsHandler.getInstance();
        }

        Log.i(TAG, "Cell Battery level: " + level);
        Log.i(TAG, "lastlevel: " + lastNotified);


        // Example: readings 15, 9, 8 send the low event only at 9, and readings 8, 12, 9 send it
        // at 8 and again at 9; 99 then 100 sends the full event, but 100 then 100 sends it once.
        if ( (lastNotified == -1 && level <= 10) || (lastNotified > 10 && level <= 10) ) {
            Log.i(TAG, "Deberia notificar bateria menor de 10. lastlevel: " + lastNotified);
            if (sharedPrefsHandler.getIsEventActive(battery10Event)){
                byte[] value = sharedPrefsHandler.getEventByteResponse(battery10Event);
                broadcastUpdate(ACTION_SEND_NOTIFICATION, value);
                Log.i(TAG, "CELL BATTERY 10%");
            }
        } else if ( (lastNotified == -1 && level == 100) || (lastNotified < 100 && level == 100) ){
            if (sharedPrefsHandler.getIsEventActive(battery100Event)){
                byte[] value = sharedPrefsHandler.getEventByteResponse(battery100Event);
                broadcastUpdate(ACTION_SEND_NOTIFICATION, value);
                Log.i(TAG, "CELL BATTERY 100%");
            }
        }

        lastNotified = level;

    }

    private void broadcastUpdate(final String action, byte[] value) {
        // The bytes are dropped when the global switch is off, even if the event itself is on.
        if (ACTION_SEND_NOTIFICATION.equals(action) && sharedPrefsHandler.areAllNotifsActive()) {
            final Intent intent = new Intent(action);
            intent.putExtra(EXTRAS_NOTIFICATION, value);
            context.sendBroadcast(intent);
        }
    }

}
