/*
 * Checks that phone and glasses events make the app write that event's byte response to the
 * glasses' notification characteristic: incoming calls, SMS, phone and glasses battery levels, and
 * notifications posted by known apps. Setup turns every event on with one colour and connects the
 * glasses. written reads the last value the app wrote and clears it, so each check sees only the
 * writes made since the one before.
 */
package com.welreZo.notification_receivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.welreZo.AppState;
import com.welreZo.TabScreen;
import com.welreZo.Constants;
import com.welreZo.SharedPrefsHandler;
import com.welreZo.ble.Glasses;

@RunWith(RobolectricTestRunner.class)
public class PhoneEventsTest {
    private Application app;
    private SharedPrefsHandler prefs;
    private Glasses glasses;

    @Before
    public void glassesConnectedAndEventsOn() {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = SharedPrefsHandler.getInstance();
        prefs.initForNotifications(app);
        prefs.initForSettings(app);
        prefs.setAllNotifsActive(true);
        // Each event is turned on with the same colour so only the switches a test changes decide
        // what gets written.
        for (String event : Constants.eventNames) {
            prefs.setIsEventActive(event, true);
            prefs.setLedColor(event, Color.GREEN);
        }
        glasses = Glasses.connect(Glasses.FIRMWARE);
        written(); // the glasses' full battery, read on connecting, sent its event
    }

    /**
     * Clearing after reading makes null mean nothing was written since the last call.
     */
    private byte[] written() {
        byte[] value = glasses.notification.getValue();
        glasses.notification.setValue((byte[]) null);
        return value;
    }

    /**
     * Carries only the level extra.
     */
    private static Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level);
    }

    /**
     * A new listener is created for each post and called directly with a notification whose
     * package is the one given.
     */
    private void post(String packageName) {
        Robolectric.buildService(NotificationListener.class).create().get().onNotificationPosted(new StatusBarNotification(
                packageName, packageName, 1, null, 0, 0, new Notification(), Process.myUserHandle(), null, 0));
        TabScreen.idle();
    }

    /**
     * The call state is set to ringing with a number.
     */
    private void ring() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "600100200");
        TabScreen.idle();
    }

    @Test
    public void incomingCallWritesItsEventOncePerRinging() {
        // A second ringing with no idle state between writes nothing; after going idle, ringing
        // writes again.
        ring();
        assertArrayEquals(prefs.getEventByteResponse(Constants.eventCalls), written());
        ring();
        assertNull(written());
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ring();
        assertArrayEquals(prefs.getEventByteResponse(Constants.eventCalls), written());
    }

    @Test
    public void smsWritesItsEvent() {
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        TabScreen.idle();
        assertArrayEquals(prefs.getEventByteResponse(Constants.eventSMS), written());
    }

    @Test
    public void phoneBatteryWritesOnReaching10AndFull() {
        // Trace: 11 writes nothing, 10 writes the low-battery event, 9 writes nothing more, 100
        // writes the full event.
        app.sendBroadcast(battery(11));
        TabScreen.idle();
        assertNull(written());
        app.sendBroadcast(battery(10));
        TabScreen.idle();
        assertArrayEquals(prefs.getEventByteResponse(Constants.eventCellBatt10), written());
        app.sendBroadcast(battery(9));
        TabScreen.idle();
        assertNull(written());
        app.sendBroadcast(battery(100));
        TabScreen.idle();
        assertArrayEquals(prefs.getEventByteResponse(Constants.eventCellBatt100), written());
    }

    @Test
    public void postedNotificationWritesItsAppsEvent() {
        // Each known package writes its own event; an unknown package writes nothing.
        post("com.whatsapp");
        assertArrayEquals(prefs.getEventByteResponse(Constants.eventWhatsapp), written());
        post("com.twitter.android");
        assertArrayEquals(prefs.getEventByteResponse(Constants.eventTwitter), written());
        post("com.example.unknown");
        assertNull(written());
    }

    @Test
    public void telegramNotificationWritesItsEventWhileItIsOn() {
        post("org.telegram.messenger");
        assertArrayEquals(prefs.getEventByteResponse(Constants.eventTelegram), written());
        // With Telegram's event off, its notification writes nothing.
        prefs.setIsEventActive(Constants.eventTelegram, false);
        post("org.telegram.messenger");
        assertNull(written());
    }

    @Test
    public void glassesBatteryWritesOnReaching10AndFull() {
        // Trace: 50 writes nothing, 9 writes low, 8 nothing more, 100 writes full, a second 100
        // nothing; with the low event off, a new fall to 9 writes nothing.
        prefs.setLedColor(Constants.eventWeonBatt10, Color.RED);
        glasses.send(glasses.battery, (byte) 50);
        assertNull(written());
        glasses.send(glasses.battery, (byte) 9);
        assertArrayEquals(prefs.getEventByteResponse(Constants.eventWeonBatt10), written());
        glasses.send(glasses.battery, (byte) 8);
        assertNull(written());
        glasses.send(glasses.battery, (byte) 100);
        assertArrayEquals(prefs.getEventByteResponse(Constants.eventWeonBatt100), written());
        glasses.send(glasses.battery, (byte) 100);
        assertNull(written());
        prefs.setIsEventActive(Constants.eventWeonBatt10, false);
        glasses.send(glasses.battery, (byte) 9);
        assertNull(written());
    }

    @Test
    public void mailNeedsTheEmailEventAndThatAppsSwitch() {
        // The Gmail switch plus the email event writes; Outlook with its switch off writes
        // nothing, and with the email event off Gmail writes nothing too.
        prefs.setGmailActive(true);
        post("com.google.android.gm");
        assertArrayEquals(prefs.getEventByteResponse(Constants.eventEmail), written());
        prefs.setHotmailActive(false);
        post("com.microsoft.office.outlook");
        assertNull(written());
        prefs.setIsEventActive(Constants.eventEmail, false);
        post("com.google.android.gm");
        assertNull(written());
    }

    @Test
    public void mahouSendsTheWhatsappResponseWithItsOwnColour() {
        // Byte 0 is 4, bytes 1 and 5 come from the WhatsApp response, and bytes 2 to 4 are the
        // fixed ones shown instead of WhatsApp's colour.
        post(Constants.eventMahou);
        byte[] whatsapp = prefs.getEventByteResponse(Constants.eventWhatsapp);
        assertArrayEquals(new byte[] { 4, whatsapp[1], (byte) 0xFF, 0, 0, whatsapp[5] }, written());
    }

    @Test
    public void anEventSwitchedOffOrAllNotificationsOffWriteNothing() {
        // Turning one event off blocks only that app; turning all notifications off blocks calls,
        // SMS and posted notifications alike.
        prefs.setIsEventActive(Constants.eventWhatsapp, false);
        post("com.whatsapp");
        assertNull(written());
        prefs.setAllNotifsActive(false);
        ring();
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        TabScreen.idle();
        post("com.twitter.android");
        assertNull(written());
    }
}
