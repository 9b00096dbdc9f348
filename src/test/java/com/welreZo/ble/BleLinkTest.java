/*
 * Drives the link from the screens down to GATT values under Robolectric. It covers the
 * scan-and-pick flow from the settings tab to a started DiscoveryService, a back press from the
 * device list, battery notifications changing the logo tab, logo and radar controls becoming
 * characteristic values, and reconnection after a lost link. Glasses objects come from a created
 * DiscoveryService or from Glasses.connect. The tests call their callback directly and read the
 * values last written to their characteristics.
 */
package com.welreZo.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import com.welreZo.AppState;
import com.welreZo.TabScreen;
import com.welreZo.MainActivity;
import com.welreZo.R;
import com.welreZo.SharedPrefsHandler;

@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {

    @Before
    public void freshApp() {
        // Runs before every test, so a link left connected by one test cannot show up in the next.
        AppState.reset();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scanPickConnectShowDeviceThenDisconnect() {
        // Tab 4 is settings, where btnScan opens the device list for a result.
        MainActivity activity = TabScreen.open(4);
        activity.findViewById(R.id.btnScan).performClick();
        // The intent started for a result is reused to build the list, so its result can be handed
        // back through receiveResult.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;

        ActivityController<DeviceListActivity> listController = Robolectric.buildActivity(DeviceListActivity.class, pick).setup();
        DeviceListActivity list = listController.get();
        BluetoothAdapter adapter = ((BluetoothManager) list.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(Glasses.ADDRESS);
        // Every registered scan callback receives the glasses' device, as a scan hit would deliver
        // it.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(device, -60, new byte[0]);
        }
        TabScreen.idle();
        ListView devices = list.getListView();
        // Row 0 is fetched straight from the adapter, without waiting for list layout.
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals(Glasses.ADDRESS, ((TextView) row.findViewById(R.id.address)).getText().toString());
        devices.performItemClick(row, 0, 0);
        ShadowActivity picked = shadowOf(list);
        assertTrue(list.isFinishing());
        // After pause and destroy, no scan callback may remain registered.
        listController.pause().stop().destroy();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // Hands the pick back to the settings tab, which must then start DiscoveryService.
        shadowOf(activity).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DiscoveryService.class.getName(), start.getComponent().getClassName());
        // Creating the service runs onCreate, which connects to the picked address; the firmware
        // given here is what the device row must show.
        Glasses glasses = new Glasses(Robolectric.buildService(DiscoveryService.class, start).create(), "v2.4_160507");
        assertEquals(Glasses.ADDRESS, glasses.gatt.getDevice().getAddress());
        assertEquals(activity.getString(R.string.settings_connected), text(activity, R.id.tvConnState));
        ListView settings = (ListView) activity.findViewById(R.id.settings_LV);
        // Position 8 of the settings list is the device row with the address and firmware.
        View deviceRow = settings.getAdapter().getView(8, null, settings);
        assertEquals(Glasses.ADDRESS, ((TextView) deviceRow.findViewById(R.id.settings_big_address)).getText().toString());
        assertEquals("v2.4_160507", ((TextView) deviceRow.findViewById(R.id.settings_big_firmware)).getText().toString());

        // Pressing scan again while connected stops the service.
        activity.findViewById(R.id.btnScan).performClick();
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(DiscoveryService.class.getName(), stop.getComponent().getClassName());
        // The stopped service is destroyed here, and its onDestroy resets the state the tab shows.
        glasses.service.destroy();
        assertEquals(activity.getString(R.string.settings_disconnected), text(activity, R.id.tvConnState));
        assertFalse(DiscoveryService.isDeviceConnected());
    }

    @Test
    public void backFromTheDeviceListReturnsNoAddress() {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertEquals(null, shadowOf(list).getResultIntent());
    }

    @Test
    public void batteryNotificationChangesTheOpenTabsImage() {
        Glasses glasses = Glasses.connect(Glasses.FIRMWARE);
        MainActivity activity = TabScreen.open(1);
        ImageView battery = (ImageView) activity.findViewById(R.id.logo_batteryImage);
        // A fresh connection shows the full battery image.
        assertEquals(R.drawable.glasses_battery_signal_100, shadowOf(battery.getDrawable()).getCreatedFromResId());
        // 0x50 is 80, which selects the 80 image.
        glasses.send(glasses.battery, (byte) 0x50);
        assertEquals(R.drawable.glasses_battery_signal_80, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }

    /** Taps the image where the given pixel of its bitmap is shown. */
    static void tapPixel(ImageView image, float x, float y) {
        float[] point = { x, y };
        // Maps bitmap coordinates through the image matrix to view coordinates, so the tap lands
        // on that pixel whatever the scaling.
        image.getImageMatrix().mapPoints(point);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        TabScreen.idle();
    }

    @Test
    public void logoColourTapWithTheSwitchOnWritesTheColourByte() {
        Glasses glasses = Glasses.connect(Glasses.FIRMWARE);
        MainActivity activity = TabScreen.open(1);
        activity.findViewById(R.id.swLogo).performClick();
        // The fourth band from the top of the picker is red, BasicColors.RED's ordinal is 5.
        tapPixel((ImageView) activity.findViewById(R.id.imLogoColor), 35, 90);
        assertArrayEquals(new byte[] { 5 }, glasses.logo.getValue());
        // Turning the switch off again writes 0 to the logo.
        activity.findViewById(R.id.swLogo).performClick();
        assertArrayEquals(new byte[] { 0 }, glasses.logo.getValue());
    }

    /**
     * The radar's animations repeat forever, and a running choreographer would drive the clock on
     * for ever: it is paused, and frames run as the clock is moved on.
     */
    private static void runFor(long millis) {
        // Moves the main looper's clock on by millis and runs the messages that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void radarShowsTheDistanceAndSendsItsToggles() throws InterruptedException {
        Glasses glasses = Glasses.connect(Glasses.FIRMWARE);
        // -65 is the RSSI the radar must show as 50%.
        shadowOf(glasses.gatt).setRssi(-65);
        MainActivity activity = TabScreen.open(2);
        ShadowChoreographer.setPaused(true);
        activity.findViewById(R.id.radar_radarBT).performClick();
        // Polls up to 300 times, each round a 20 ms real sleep plus 20 ms of looper time (about 6
        // s at most), until the text reads 50%.
        for (int i = 0; i < 300 && !text(activity, R.id.radar_porcentajeTV).equals("50%"); i++) {
            Thread.sleep(20);
            runFor(20);
        }
        assertEquals("50%", text(activity, R.id.radar_porcentajeTV));

        activity.findViewById(R.id.radar_ILBT).performClick();
        runFor(20);
        assertArrayEquals(new byte[] { 0, 1, (byte) 0xFF, 0, 0, (byte) 0xFF }, glasses.notification.getValue());
        activity.findViewById(R.id.radar_ILBT).performClick();
        runFor(20);
        // Turning the illumination off keeps the first two bytes and zeroes the other four.
        assertArrayEquals(new byte[] { 0, 1, 0, 0, 0, 0 }, glasses.notification.getValue());
        activity.findViewById(R.id.radar_buzzerBT).performClick();
        runFor(20);
        assertArrayEquals(new byte[] { 2, 0, 0, 0, 0, (byte) 0xFF }, glasses.notification.getValue());

        activity.findViewById(R.id.radar_antiloss).performClick();
        runFor(20);
        // Antiloss on writes the single byte 1 and stores the flag that onLinkLost reads before
        // sounding the alarm.
        assertArrayEquals(new byte[] { 1 }, glasses.antiloss.getValue());
        assertTrue(SharedPrefsHandler.getInstance().isAntilossActive());

        glasses.loseLink();
        runFor(20);
        // A lost link turns the radar toggle off and shows the no-device text.
        assertFalse(((ToggleButton) activity.findViewById(R.id.radar_radarBT)).isChecked());
        assertEquals(activity.getString(R.string.no_device_connected), text(activity, R.id.radar_porcentajeTV));
    }

    @Test
    public void radarWithoutGlassesSaysNoDeviceConnected() {
        MainActivity activity = TabScreen.open(2);
        activity.findViewById(R.id.radar_radarBT).performClick();
        assertFalse(((ToggleButton) activity.findViewById(R.id.radar_radarBT)).isChecked());
        assertEquals(activity.getString(R.string.no_device_connected), text(activity, R.id.radar_porcentajeTV));
    }

    @Test
    public void aLostLinkReconnectsOnlyWhenFlagged() {
        Glasses glasses = Glasses.connect(Glasses.FIRMWARE);
        // With reconnection off, a lost link leaves the service disconnected.
        SharedPrefsHandler.getInstance().setNeedsReconnection(false);
        glasses.loseLink();
        assertFalse(DiscoveryService.isDeviceConnected());

        // Status 0 is success and 2 is BluetoothProfile.STATE_CONNECTED, so this brings the link
        // back up through the callback.
        glasses.callback.onConnectionStateChange(glasses.gatt, 0, 2);
        SharedPrefsHandler.getInstance().setNeedsReconnection(true);
        glasses.loseLink();
        // With the flag on, onLinkLost reconnects and the shadow GATT reports the link up again.
        assertTrue(shadowOf(glasses.gatt).isConnected());
        assertTrue(DiscoveryService.isDeviceConnected());
    }
}
