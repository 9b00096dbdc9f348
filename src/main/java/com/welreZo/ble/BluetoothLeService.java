/*
 * Wraps one Android GATT client in a service and makes GATT requests run one at a time. connect
 * opens a new client or reuses the one it has. The public read, write, notification and RSSI calls
 * each wrap their platform call in a GattOperation and queue it, and nextOperation starts the
 * queued operations in turn. Each callback that ends an operation calls nextOperation again, so
 * the queue drains as answers arrive. Link changes update the static state and are broadcast, and
 * subclasses hook onServicesReady, onCharacteristicValue and onLinkLost. Both close and a
 * disconnect callback empty the queue and clear the busy flag.
 */
package com.welreZo.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * Holds one GATT connection to the glasses. GATT runs one operation at a time, so reads, writes,
 * descriptor writes and RSSI reads wait in a queue until the previous one has been answered.
 */
public class BluetoothLeService extends Service {
	private static final String TAG = BluetoothLeService.class.getSimpleName();

	/**
	 * Actions sent with sendBroadcast; receivers must filter on these exact strings.
	 */
	public final static String ACTION_GATT_CONNECTING = "com.weon.ble.ACTION_GATT_CONNECTING";
	public final static String ACTION_GATT_CONNECTED = "com.weon.ble.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.weon.ble.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_DATA_AVAILABLE = "com.weon.ble.ACTION_DATA_AVAILABLE";
	public final static String ACTION_RSSI_AVAILABLE = "com.weon.ble.ACTION_RSSI_AVAILABLE";
	/**
	 * Extras of ACTION_DATA_AVAILABLE (a hex string and the characteristic UUID) and of
	 * ACTION_RSSI_AVAILABLE (an int).
	 */
	public final static String EXTRA_DATA = "com.weon.ble.EXTRA_DATA";
	public final static String EXTRA_CHARACTERISTIC_UUID = "com.weon.ble.EXTRA_CHARACTERISTIC_UUID";
	public final static String EXTRA_RSSI = "com.weon.ble.EXTRA_RSSI";

	/**
	 * Values of mConnectionState; the static getters test only CONNECTED and CONNECTING.
	 */
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	/**
	 * Static, so the tabs can read the link state without binding to the service.
	 */
	protected static int mConnectionState = STATE_DISCONNECTED;
	/**
	 * Address connect last opened a client for; it is null before any connect and after close.
	 */
	protected static String mBluetoothDeviceAddress = null;

	/**
	 * The current client, null before the first connect and after close. Queued lambdas read this
	 * field when they start, not when they are queued.
	 */
	protected BluetoothGatt mBluetoothGatt = null;

	/**
	 * A single queued request. start() issues it and returns whether the platform accepted it; a
	 * false means no callback will come, so the queue must move on by itself.
	 */
	private interface GattOperation {
		boolean start();
	}

	/**
	 * Pending operations in FIFO order, guarded by this object's lock together with mBusy.
	 */
	private final Queue<GattOperation> mOperations = new LinkedList<>();
	/**
	 * True from the start of an operation until nextOperation finds the queue empty.
	 */
	private boolean mBusy = false;

	public static boolean isDeviceConnected() {
		return mConnectionState == STATE_CONNECTED;
	}

	public static boolean isDeviceConnecting() {
		return mConnectionState == STATE_CONNECTING;
	}

	public static String getDeviceAddress() {
		return mBluetoothDeviceAddress;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so binding yields no interface; state is read through the static getters.
		return null;
	}

	/**
	 * The same address reuses the GATT client it already has; any other opens a new one.
	 */
	public boolean connect(String address) {
		BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		if (adapter == null || address == null) {
			Log.w(TAG, "No adapter or no address to connect to");
			return false;
		}
		// Reuse needs both an existing client and the same address. For example, connect("X")
		// after a lost link to X calls connect() on the same client again instead of opening a
		// second one.
		boolean sameDevice = mBluetoothGatt != null && address.equals(mBluetoothDeviceAddress);
		if (!sameDevice) {
			// Closing first drops the old client, its queue and the stored address, so operations
			// queued for one device never run against another.
			close();
		}
		// The state is set before connecting, since the callback may answer at once.
		mConnectionState = STATE_CONNECTING;
		broadcastUpdate(ACTION_GATT_CONNECTING);
		if (sameDevice) {
			// Passes the platform's result through; the new-client path below always returns true.
			return mBluetoothGatt.connect();
		}
		// Stored before connectGatt, so getDeviceAddress already names the new device.
		mBluetoothDeviceAddress = address;
		// autoConnect is false, so this is a direct attempt; the answer arrives in
		// mGattCallback.onConnectionStateChange.
		mBluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		return true;
	}

	/**
	 * Drops the link but keeps the client. The disconnect callback later sets the state and clears
	 * the queue. Without a client this does nothing.
	 */
	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	/**
	 * Releases the client for good, so the next connect opens a new one. The static state is reset
	 * here at once, without waiting for a callback.
	 */
	public synchronized void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mConnectionState = STATE_DISCONNECTED;
		mBluetoothDeviceAddress = null;
		clearOperations();
	}

	/**
	 * An operation already in flight still ends in a callback, which then finds the queue empty
	 * and leaves mBusy false.
	 */
	private synchronized void clearOperations() {
		mOperations.clear();
		mBusy = false;
	}

	/**
	 * Returns null when there is no client, the service is not discovered or the characteristic is
	 * missing. The public queue methods ignore a null characteristic.
	 */
	protected BluetoothGattCharacteristic getCharacteristic(String serviceUuid, String characteristicUuid) {
		if (mBluetoothGatt == null) {
			return null;
		}
		BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(serviceUuid));
		return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
	}

	public void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
		if (characteristic != null) {
			queue(() -> mBluetoothGatt.readCharacteristic(characteristic));
		}
	}

	public void writeCharacteristic(final BluetoothGattCharacteristic characteristic, final byte[] value) {
		if (characteristic != null && value != null) {
			// The && means the write is issued only if setValue succeeds; otherwise the operation
			// counts as failed and is dropped.
			queue(() -> characteristic.setValue(value) && mBluetoothGatt.writeCharacteristic(characteristic));
		}
	}

	/**
	 * Turns notifications on locally and in the characteristic's client configuration descriptor.
	 */
	public void setCharacteristicNotification(final BluetoothGattCharacteristic characteristic, final boolean enabled) {
		if (characteristic == null) {
			return;
		}
		queue(() -> {
			// The local flag routes notifications to onCharacteristicChanged. Its result is
			// ignored: only the descriptor write decides whether the operation waits for a
			// callback.
			mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
					UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
			// Without the client configuration descriptor the operation fails at once and the
			// queue moves on. The peer learns to notify only through this write, which is answered
			// in onDescriptorWrite.
			return descriptor != null
					&& descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
							: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)
					&& mBluetoothGatt.writeDescriptor(descriptor);
		});
	}

	public void readRemoteRssi() {
		queue(() -> mBluetoothGatt.readRemoteRssi());
	}

	/**
	 * Adds the operation at the tail and starts it only when idle. While busy, the callback of the
	 * running operation reaches it later.
	 */
	private synchronized void queue(GattOperation operation) {
		mOperations.add(operation);
		if (!mBusy) {
			nextOperation();
		}
	}

	/**
	 * Starts the next queued operation; one that can't start is dropped. Runs again from each
	 * callback that ends an operation, which may come back before start() has returned.
	 */
	private synchronized void nextOperation() {
		GattOperation operation;
		// Skips past operations that fail to start. For example, with three queued where the first
		// returns false, the second is started and the method returns; the third waits for the
		// second's callback.
		while ((operation = mOperations.poll()) != null) {
			// Set before start(), so a queue() call made while the operation runs sees the link as
			// busy.
			mBusy = true;
			if (mBluetoothGatt != null && operation.start()) {
				return;
			}
		}
		// Reached only with an empty queue, so the next queue() starts its operation at once.
		mBusy = false;
	}

	/**
	 * Called once the services are discovered.
	 */
	protected void onServicesReady() {
	}

	/**
	 * Called for each value read or notified. Broadcasts it as hex.
	 */
	protected void onCharacteristicValue(BluetoothGattCharacteristic characteristic) {
		// For example, the value {0x0A, 0xFF} is broadcast as "0AFF"; a null value gives an empty
		// string.
		final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
		StringBuilder hex = new StringBuilder();
		byte[] value = characteristic.getValue();
		if (value != null) {
			for (byte b : value) {
				// For a byte, %X formats the unsigned value, so (byte) 0xFF gives "FF", and 02
				// pads 0x0A to "0A".
				hex.append(String.format("%02X", b));
			}
		}
		intent.putExtra(EXTRA_DATA, hex.toString());
		intent.putExtra(EXTRA_CHARACTERISTIC_UUID, characteristic.getUuid().toString());
		sendBroadcast(intent);
	}

	/**
	 * Called when the link is lost, after ACTION_GATT_DISCONNECTED is broadcast.
	 */
	protected void onLinkLost() {
	}

	protected void broadcastUpdate(final String action) {
		sendBroadcast(new Intent(action));
	}

	/**
	 * The only callback object passed to connectGatt, so all link events of every client this
	 * service opens arrive here.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// State and broadcast come first, then service discovery, which answers in
			// onServicesDiscovered.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "Connected to GATT server");
				mConnectionState = STATE_CONNECTED;
				broadcastUpdate(ACTION_GATT_CONNECTED);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "Disconnected from GATT server");
				mConnectionState = STATE_DISCONNECTED;
				// Cleared before listeners hear of the loss, so a reconnect made from onLinkLost
				// starts with an empty queue and mBusy false. Other states, such as connecting,
				// are ignored.
				clearOperations();
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
				onLinkLost();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery skips onServicesReady, so nothing is read or subscribed on that
			// link.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				onServicesReady();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				onCharacteristicValue(characteristic);
			}
			// Runs whatever the status, so a failed read still frees the queue.
			nextOperation();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// A notification is not a queued operation, so nextOperation is not called here.
			onCharacteristicValue(characteristic);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// The status is not checked; a failed write still moves the queue on.
			nextOperation();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			nextOperation();
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// The value is broadcast only on success, but the queue moves on either way.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				final Intent intent = new Intent(ACTION_RSSI_AVAILABLE);
				intent.putExtra(EXTRA_RSSI, rssi);
				sendBroadcast(intent);
			}
			nextOperation();
		}
	};
}
