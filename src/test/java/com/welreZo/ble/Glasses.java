/*
 * Acts as the glasses for the app's DiscoveryService: it puts their services and characteristics
 * on the BluetoothGatt the service opened, sets the firmware version and a full battery, then
 * reports the link connected through the app's own callback. Later calls drive that same callback
 * on the test thread: send notifies a characteristic's new value and loseLink reports a
 * disconnect. Each step is followed by TabScreen.idle.
 */
package com.welreZo.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.welreZo.AppState;
import com.welreZo.TabScreen;
import com.welreZo.SharedPrefsHandler;

import java.util.UUID;

/**
 * Plays the glasses: offers their GATT services to the app's client through Robolectric's
 * Bluetooth shadows and answers through the app's own BluetoothGattCallback.
 */
public class Glasses {
    /**
     * The address the app is told to connect to; Bootloader.at uses it as well.
     */
    public static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * A version for which FirmwareUpdateTest expects no update to start.
     */
    public static final String FIRMWARE = "v2.4_160507";

    public final ServiceController<DiscoveryService> service;
    public final BluetoothGatt gatt;
    public final BluetoothGattCallback callback;
    /**
     * Tests set or read these directly; the app sees them through the same objects.
     */
    public final BluetoothGattCharacteristic notification, logo, buttons, dfu, antiloss, firmware, battery;

    /** The address is stored as the settings tab stores it, then DiscoveryService starts. */
    public static Glasses connect(String firmwareVersion) {
        // The settings store is set up before the address is saved, and both before the service is
        // created so it can find the address.
        SharedPrefsHandler.getInstance().initForSettings(RuntimeEnvironment.getApplication());
        SharedPrefsHandler.getInstance().setLastConnectedDeviceAddress(ADDRESS);
        return new Glasses(Robolectric.buildService(DiscoveryService.class).create(), firmwareVersion);
    }

    public Glasses(ServiceController<DiscoveryService> service, String firmwareVersion) {
        this.service = service;
        // Reads the gatt the service opened while being created; everything below is added to it.
        gatt = service.get().mBluetoothGatt;
        // The app's callback is taken from the shadow so the test can call it directly rather than
        // over a radio link.
        callback = shadowOf(gatt).getGattCallback();
        // The five glasses characteristics share one service; firmware and battery each get their
        // own service below.
        BluetoothGattService glasses = service(GattAttributes.ION_GLASSES_SERVICE);
        notification = characteristic(glasses, GattAttributes.ION_GLASSES_NOTIFICATION);
        logo = characteristic(glasses, GattAttributes.ION_GLASSES_LOGO);
        buttons = characteristic(glasses, GattAttributes.ION_GLASSES_BUTTONS);
        dfu = characteristic(glasses, GattAttributes.WEON_GLASSES_DFU);
        antiloss = characteristic(glasses, GattAttributes.WEON_GLASSES_ANTILOSS);
        firmware = characteristic(service(GattAttributes.DEVICE_INFORMATION_SERVICE), GattAttributes.FIRMWARE_VERSION_VALUE);
        // Stored as a string, the version the app reads on connecting decides whether an update
        // starts.
        firmware.setValue(firmwareVersion);
        battery = characteristic(service(GattAttributes.BATTERY_LEVEL_SERVICE), GattAttributes.BATTERY_LEVEL_VALUE);
        // Full battery; PhoneEventsTest clears the event this sends when connecting.
        battery.setValue(new byte[] { 100 });
        // Reported last, so all services and values are already in place when the app learns it is
        // connected.
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        TabScreen.idle();
    }

    private BluetoothGattService service(String uuid) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        shadowOf(gatt).addDiscoverableService(service);
        return service;
    }

    /**
     * Each characteristic can be read, written and notified, with a client configuration
     * descriptor, so any request the app makes on it finds what it needs.
     */
    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** The glasses notify a new value. */
    public void send(BluetoothGattCharacteristic characteristic, byte... value) {
        // The value is set before the callback so the app reads the new bytes from the
        // characteristic.
        characteristic.setValue(value);
        callback.onCharacteristicChanged(gatt, characteristic);
        TabScreen.idle();
    }

    /** The link drops, as when the glasses go out of range. */
    public void loseLink() {
        // GATT_SUCCESS with the disconnected state, as the app gets for any drop;
        // GlassesButtonsTest tells a user disconnect apart by destroying the service instead.
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        TabScreen.idle();
    }
}
