/*
 * Takes broadcasts describing posted notifications, which carry the event kind and the source
 * package as string extras, and forwards the matching event's response bytes as a notification
 * broadcast. The package name is tested by substring against the EventPackage texts in a fixed
 * order, and only the first branch that matches runs. Each branch checks its own event switch
 * before broadcastUpdate checks the global switch. Mail also needs that mail app's own switch,
 * while the EnumMahou branch skips the event check.
 */
package com.welreZo.notification_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welreZo.SharedPrefsHandler;

public class SystemNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = SystemNotificationReceiver.class.getSimpleName();

    public static final String EXTRAS_NOTIFICATION = "NOTIFICATION_VALUE";

    private SharedPrefsHandler sharedPrefsHandler = null;
    private Context context = null;

    public final static String ACTION_SEND_NOTIFICATION = "com.welrezo.ble.ACTION_SEND_NOTIFICATION";

    public SystemNotificationReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set up lazily with the constructor's context; every read after this goes through the
        // same singleton.
        if (sharedPrefsHandler == null) {
            SharedPrefsHandler.getInstance().initForNotifications(this.context);
            SharedPrefsHandler.getInstance().initForSettings(this.context);
            sharedPrefsHandler = SharedPrefsHandler.getInstance();
        }
        String action = intent.getAction();
        Log.e(TAG, "Notification Event Action: " + action);

        // Precondition: the sender sets both extras; only the event value onNotificationPosted
        // leads anywhere, and other values are ignored.
        String strNotifEvent = intent.getStringExtra("notification_event");
        String strNotifPackage = intent.getStringExtra("package_name");

        Log.e(TAG, "Notification Event: " + strNotifEvent + ", Notification Package: " + strNotifPackage);

        if (strNotifEvent.equals("onNotificationPosted")){
            // Order matters because one package name can contain several texts: a name containing
            // both "facebook" and "calendar" goes to the facebook branch and never reaches
            // calendar.
            if (strNotifPackage.contains(EventPackagesNames.EventPackage.EnumGmail.getPack()) || strNotifPackage.contains(EventPackagesNames.EventPackage.EnumHotmail.getPack()) || strNotifPackage.contains(EventPackagesNames.EventPackage.EnumDefaultMail.getPack())) {
                // gmail or hotmail or default email apps
                byte[] notificationValue = null;
                // Stays null when the matching app's own switch is off; if a name matches more
                // than one mail text, the first of them whose switch is on wins.
                String emailApp = null;

                // check whether the specific gmail, hotmail or default email app is active
                if (strNotifPackage.contains(EventPackagesNames.EventPackage.EnumGmail.getPack()) && sharedPrefsHandler.isGmailActive()){
                    emailApp = SharedPrefsHandler.gmailKey;
                } else if (strNotifPackage.contains(EventPackagesNames.EventPackage.EnumHotmail.getPack()) && sharedPrefsHandler.isHotmailActive()){
                    emailApp = SharedPrefsHandler.hotmailKey;
                } else if (strNotifPackage.contains(EventPackagesNames.EventPackage.EnumDefaultMail.getPack()) && sharedPrefsHandler.isDefaultEmailAppActive()){
                    emailApp = SharedPrefsHandler.defaultEmailKey;
                }

                // All three mail apps share the one EnumEmail event, so its switch and its
                // response bytes apply to each of them.
                boolean isActive = sharedPrefsHandler.getIsEventActive(EventPackagesNames.EventPackage.EnumEmail.getName());
                Log.i(TAG, "emailApp: " + emailApp);

                // Both the email event and the chosen app's switch must be on; if either is off,
                // nothing is sent.
                if (isActive && emailApp != null){
                    Log.i(TAG, "isActive and emailApp not null");
                    notificationValue = sharedPrefsHandler.getEventByteResponse(EventPackagesNames.EventPackage.EnumEmail.getName());
                    broadcastUpdate(ACTION_SEND_NOTIFICATION, notificationValue);
                }

            } else if (strNotifPackage.contains(EventPackagesNames.EventPackage.EnumTwitter.getPack())) {
                // twitter
                byte[] notificationValue = null;

                // Each remaining app follows one pattern: read its event switch, and only if it is
                // on fetch its bytes and broadcast them.
                boolean isActive = sharedPrefsHandler.getIsEventActive(EventPackagesNames.EventPackage.EnumTwitter.getName());

                if (isActive) {
                    notificationValue = sharedPrefsHandler.getEventByteResponse(EventPackagesNames.EventPackage.EnumTwitter.getName());
                    broadcastUpdate(ACTION_SEND_NOTIFICATION, notificationValue);
                }

            } else if (strNotifPackage.contains(EventPackagesNames.EventPackage.EnumTelegram.getPack())) {
                // telegram
                byte[] notificationValue = null;

                boolean isActive = sharedPrefsHandler.getIsEventActive(EventPackagesNames.EventPackage.EnumTelegram.getName());

                if (isActive) {
                    notificationValue = sharedPrefsHandler.getEventByteResponse(EventPackagesNames.EventPackage.EnumTelegram.getName());
                    broadcastUpdate(ACTION_SEND_NOTIFICATION, notificationValue);
                }

            } else if (strNotifPackage.contains(EventPackagesNames.EventPackage.EnumFacebook.getPack())) {
                // facebook
                byte[] notificationValue = null;

                boolean isActive = sharedPrefsHandler.getIsEventActive(EventPackagesNames.EventPackage.EnumFacebook.getName());

                if (isActive) {
                    notificationValue = sharedPrefsHandler.getEventByteResponse(EventPackagesNames.EventPackage.EnumFacebook.getName());
                    broadcastUpdate(ACTION_SEND_NOTIFICATION, notificationValue);
                }

            } else if (strNotifPackage.contains(EventPackagesNames.EventPackage.EnumWhatsapp.getPack())) {
                // whatsapp
                Log.e(TAG, "WHATSAPP");
                byte[] notificationValue = null;

                boolean isActive = sharedPrefsHandler.getIsEventActive(EventPackagesNames.EventPackage.EnumWhatsapp.getName());

                if (isActive) {
                    notificationValue = sharedPrefsHandler.getEventByteResponse(EventPackagesNames.EventPackage.EnumWhatsapp.getName());
                    broadcastUpdate(ACTION_SEND_NOTIFICATION, notificationValue);
                }

            } else if (strNotifPackage.contains(EventPackagesNames.EventPackage.EnumMahou.getPack())) {
                // mahou: reuses the whatsapp response with fixed values
                Log.e(TAG, "MAHOU RECIBIDO ");
                // Takes EnumWhatsapp's response bytes without checking any event switch and
                // overwrites bytes 0, 2, 3 and 4, so the array must hold at least five bytes; byte
                // 1 keeps its stored value.
                byte[] notificationValue = sharedPrefsHandler.getEventByteResponse(EventPackagesNames.EventPackage.EnumWhatsapp.getName());

                for (byte b: notificationValue){
                    Log.i("myactivity", String.format("0x%20x", b));
                }
                notificationValue[0] = 0x04;
                notificationValue[2] = (byte)(0xFF);
                notificationValue[3] = 0x00;
                notificationValue[4] = 0x00;

                broadcastUpdate(ACTION_SEND_NOTIFICATION, notificationValue);

            } else if (strNotifPackage.contains(EventPackagesNames.EventPackage.EnumSchedule.getPack())) {
                // calendar
                byte[] notificationValue = null;

                // Tried last, so a package name that also contains any earlier text never gets
                // here.
                boolean isActive = sharedPrefsHandler.getIsEventActive(EventPackagesNames.EventPackage.EnumSchedule.getName());

                if (isActive) {
                    notificationValue = sharedPrefsHandler.getEventByteResponse(EventPackagesNames.EventPackage.EnumSchedule.getName());
                    broadcastUpdate(ACTION_SEND_NOTIFICATION, notificationValue);
                }

            }
        }
    }



    /**
     * Sends only when the action is ACTION_SEND_NOTIFICATION and the global switch is on, with the
     * bytes under EXTRAS_NOTIFICATION; every receiver here uses the same action string and extra
     * key.
     */
    private void broadcastUpdate(final String action, byte[] value) {
        if (ACTION_SEND_NOTIFICATION.equals(action) && sharedPrefsHandler.areAllNotifsActive()) {
            final Intent intent = new Intent(action);
            intent.putExtra(EXTRAS_NOTIFICATION, value);
            context.sendBroadcast(intent);
        }
    }

}
