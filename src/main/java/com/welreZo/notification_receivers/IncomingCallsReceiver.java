/*
 * Watches the phone's call state and sends the calls event's response bytes as a notification
 * broadcast when a call starts ringing, provided that event and the global notification switch are
 * both on. The constructor sets up the shared preferences singleton and the listener. Listening
 * starts only with initListenIncomingCalls and stops with stopListenIncomingCalls, and both use
 * the same listener object.
 */
package com.welreZo.notification_receivers;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welreZo.SharedPrefsHandler;

public class IncomingCallsReceiver {

    private static final String TAG = IncomingCallsReceiver.class.getSimpleName();
    public static final String EXTRAS_NOTIFICATION = "NOTIFICATION_VALUE";
    public final static String ACTION_SEND_NOTIFICATION = "com.welrezo.ble.ACTION_SEND_NOTIFICATION";

    Context context = null;
    SharedPrefsHandler sharedPrefsHandler = null;
    TelephonyManager telephonyManager = null;
    PhoneStateListener callStateListener = null;

    /**
     * Last state the listener saw, or -1 before its first callback; it keeps a repeated ringing
     * state from sending twice.
     */
    private int previousPhoneState = -1;


    public IncomingCallsReceiver(Context context) {
        this.context = context;
        if (sharedPrefsHandler == null) {
            SharedPrefsHandler.getInstance().initForNotifications(context);
            SharedPrefsHandler.getInstance().initForSettings(this.context);
            sharedPrefsHandler = SharedPrefsHandler.getInstance();
        }
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);


        callStateListener = new PhoneStateListener()
        {
            @Override
            public void onCallStateChanged(int state, String incomingNumber)
            {
                // Example: IDLE, RINGING, RINGING, OFFHOOK sends once, at the first RINGING; a
                // later IDLE then RINGING sends again.
                if(TelephonyManager.CALL_STATE_RINGING == state && previousPhoneState != TelephonyManager.CALL_STATE_RINGING) {

                    Log.i(TAG, "Incoming callnumber:" + incomingNumber);


                    String callEvent = EventPackagesNames.EventPackage.EnumCalls.getName();
                    if (sharedPrefsHandler.getIsEventActive(callEvent)) {
                        byte[] value = sharedPrefsHandler.getEventByteResponse(callEvent);
                        broadcastUpdate(ACTION_SEND_NOTIFICATION, value);
                        Log.i(TAG, "Incoming call");
                    }

                }
                previousPhoneState = state;
            }
        };

    }


    public void initListenIncomingCalls(){
        // Until this registers the listener, no call state callback runs.
        telephonyManager.listen(callStateListener,PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopListenIncomingCalls(){
        telephonyManager.listen(callStateListener,PhoneStateListener.LISTEN_NONE);
    }


    private void broadcastUpdate(final String action, byte[] value) {
        // Gated like the other receivers: the global switch must also be on.
        if (ACTION_SEND_NOTIFICATION.equals(action) && sharedPrefsHandler.areAllNotifsActive()) {
            final Intent intent = new Intent(action);
            intent.putExtra(EXTRAS_NOTIFICATION, value);
            context.sendBroadcast(intent);
        }
    }


}
