package com.welreZo.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays the glasses' legacy DFU bootloader, a device that can't be had here: offers the DFU
 * service on the GATT connection the DFU library opens, and answers the library's requests
 * through the library's own BluetoothGattCallback. As over a radio link, each answer comes from
 * another thread, once the library's thread waits for it.
 */
public class Bootloader extends BluetoothGattCallback implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    private static final UUID SERVICE = UUID.fromString(GattAttributes.SHORT_DFU_SERVICE);
    private static final UUID CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    private static final UUID PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    private static final int START_DFU = 1, RECEIVE_IMAGE = 3, VALIDATE = 4, ACTIVATE_AND_RESET = 5;

    /** The image the library sent. */
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();

    private final ExecutorService radio = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "bootloader radio");
        thread.setDaemon(true);
        return thread;
    });
    private Thread client;
    private BluetoothGattCallback library;
    private BluetoothGattCharacteristic controlPoint;
    private int imageSize = -1;

    /** Answers the next GATT connection to the glasses' address. */
    public static Bootloader at(String address) {
        Bootloader bootloader = new Bootloader();
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true); // the phone's Bluetooth is on
        shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor(bootloader);
        return bootloader;
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        client = Thread.currentThread();
        library = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(this);
        BluetoothGattService dfu = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        controlPoint = new BluetoothGattCharacteristic(CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        controlPoint.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        dfu.addCharacteristic(controlPoint);
        dfu.addCharacteristic(new BluetoothGattCharacteristic(PACKET,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(dfu);
        answer(() -> library.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    // Robolectric's BluetoothGatt reports each of the library's requests here, on the library's thread.

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        answer(() -> library.onServicesDiscovered(gatt, status));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        answer(() -> library.onDescriptorWrite(gatt, descriptor, status));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue().clone();
        answer(() -> library.onCharacteristicWrite(gatt, characteristic, status));
        if (PACKET.equals(characteristic.getUuid())) {
            if (imageSize < 0) { // the image sizes that follow Start DFU: soft device, bootloader, application
                ByteBuffer sizes = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
                for (imageSize = 0; sizes.hasRemaining(); ) {
                    imageSize += sizes.getInt();
                }
                respond(gatt, START_DFU);
            } else {
                image.write(value, 0, value.length);
                if (image.size() == imageSize) {
                    respond(gatt, RECEIVE_IMAGE);
                }
            }
        } else if (value[0] == START_DFU) {
            imageSize = -1;
        } else if (value[0] == VALIDATE) {
            respond(gatt, VALIDATE);
        } else if (value[0] == ACTIVATE_AND_RESET) { // the glasses restart with the new image
            answer(() -> library.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    /** Notifies the control point's response: the request's op code, success. */
    private void respond(BluetoothGatt gatt, int request) {
        answer(() -> {
            controlPoint.setValue(new byte[] { 0x10, (byte) request, 1 });
            library.onCharacteristicChanged(gatt, controlPoint);
        });
    }

    private void answer(Runnable callback) {
        radio.execute(() -> {
            while (client.getState() != Thread.State.WAITING && client.getState() != Thread.State.TIMED_WAITING) {
                Thread.yield();
            }
            callback.run();
        });
    }
}
