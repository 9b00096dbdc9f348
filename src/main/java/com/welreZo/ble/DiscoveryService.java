/*
 * Adapts the GATT service to the glasses. onCreate registers receivers for app commands, phone
 * battery, SMS, calls, system notifications and DFU progress, then connects to the saved address.
 * Once services are ready it queues reads of the firmware version and battery level and subscribes
 * to battery and button notifications. Values come back through onCharacteristicValue, which fills
 * the static firmware and battery fields, may start a firmware update and maps button codes to
 * volume, media keys, the alarm or the recorder. mCommandReceiver turns app broadcasts into writes
 * or an RSSI read. On a lost link, isStopping, isUpdating and the preferences decide whether the
 * alarm sounds and whether it reconnects.
 */
package com.welreZo.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welreZo.Constants;
import com.welreZo.R;
import com.welreZo.SharedPrefsHandler;
import com.welreZo.audio_record.AudioRecord;
import com.welreZo.media_player.AlarmSoundHandler;
import com.welreZo.notification_receivers.CellBatteryReceiver;
import com.welreZo.notification_receivers.IncomingCallsReceiver;
import com.welreZo.notification_receivers.IncomingSmsReceiver;
import com.welreZo.notification_receivers.NotificationListener;
import com.welreZo.notification_receivers.SystemNotificationReceiver;
import com.welreZo.tab_logo.TabLogoLedActivity;
import com.welreZo.tab_radar.RadarRadarPageFragment;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuServiceInitiator;

/**
 * Started by the settings tab once a device is picked. Connects to the stored address, reads the
 * glasses' firmware version and battery, listens to their buttons, and turns the app's broadcasts
 * into writes on the glasses' characteristics while it runs.
 */
public class DiscoveryService extends BluetoothLeService {
	private static final String TAG = DiscoveryService.class.getSimpleName();

	/**
	 * The glasses' button codes, one byte per press.
	 */
	public static final int BUTTON_A_SHORT = 1;
	public static final int BUTTON_B_SHORT = 2;
	public static final int BUTTON_A_LONG = 3;
	public static final int BUTTON_B_LONG = 4;
	public static final int BUTTON_A_AND_B_SHORT = 5;

	/**
	 * Packages that sendMediaButton addresses directly.
	 */
	public static final String SPOTIFY_PACKAGE = "com.spotify.music";
	public static final String GOOGLE_PLAY_MUSIC_PACKAGE = "com.google.android.music";

	/**
	 * Static so other classes can read them through the getters; onDestroy resets both.
	 */
	private static String firmWareVersion = null;
	/**
	 * 0 until the first battery read or notification.
	 */
	private static int lastBatteryLevel = 0;

	private SharedPrefsHandler sharedPrefsHandler;
	/**
	 * Set only in onDestroy, where it makes onLinkLost return at once.
	 */
	private boolean isStopping = false;
	// Set once the glasses are told to restart into their bootloader, until they are linked again.
	private boolean isUpdating = false;
	private CellBatteryReceiver cellBatteryReceiver;
	private CellBatteryReceiver glassesBatteryEvents;
	private IncomingSmsReceiver incomingSmsReceiver;
	private IncomingCallsReceiver incomingCallsReceiver;
	private SystemNotificationReceiver systemNotificationReceiver;
	private DFUNotifications dfuNotifications;

	public static String getFirmWareVersion() {
		return firmWareVersion;
	}

	public static int getLastBatteryLevel() {
		return lastBatteryLevel;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both preference sections are set up before the handler is used below.
		SharedPrefsHandler.getInstance().initForSettings(this);
		SharedPrefsHandler.getInstance().initForButtons(this);
		sharedPrefsHandler = SharedPrefsHandler.getInstance();

		// All four actions are dispatched by mCommandReceiver.
		IntentFilter commands = new IntentFilter(RadarRadarPageFragment.ACTION_SEND_NOTIFICATION);
		commands.addAction(TabLogoLedActivity.ACTION_SEND_LOGO);
		commands.addAction(RadarRadarPageFragment.ACTION_CHANGE_ANTILOSS);
		commands.addAction(RadarRadarPageFragment.ACTION_REQUEST_RSSI);
		registerReceiver(mCommandReceiver, commands);

		cellBatteryReceiver = new CellBatteryReceiver(this);
		registerReceiver(cellBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Never registered as a receiver; onCharacteristicValue feeds it the glasses' battery
		// level directly.
		glassesBatteryEvents = new CellBatteryReceiver(this, Constants.eventWeonBatt10, Constants.eventWeonBatt100);
		incomingSmsReceiver = new IncomingSmsReceiver(this);
		registerReceiver(incomingSmsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		incomingCallsReceiver = new IncomingCallsReceiver(this);
		incomingCallsReceiver.initListenIncomingCalls();
		systemNotificationReceiver = new SystemNotificationReceiver(this);
		registerReceiver(systemNotificationReceiver, new IntentFilter(NotificationListener.ACTION_NOTIFICATION_EVENT));

		// The DFU library sends its progress and errors through the local broadcast manager.
		IntentFilter dfuFilter = new IntentFilter(DfuBaseService.BROADCAST_PROGRESS);
		dfuFilter.addAction(DfuBaseService.BROADCAST_ERROR);
		dfuNotifications = new DFUNotifications(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(dfuNotifications, dfuFilter);

		// Runs last, so every receiver is in place before the link can report anything. A null
		// saved address makes connect return false without connecting.
		connect(sharedPrefsHandler.getLastConnectedDeviceAddress());
	}

	@Override
	public void onDestroy() {
		// The user's disconnect: no reconnection and no antiloss alarm.
		isStopping = true;
		// close releases the client and resets the static link state at once.
		disconnect();
		close();
		unregisterReceiver(mCommandReceiver);
		unregisterReceiver(cellBatteryReceiver);
		unregisterReceiver(incomingSmsReceiver);
		incomingCallsReceiver.stopListenIncomingCalls();
		unregisterReceiver(systemNotificationReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dfuNotifications);
		// Reset so the getters report no firmware and a 0 battery once the service is gone.
		firmWareVersion = null;
		lastBatteryLevel = 0;
		super.onDestroy();
	}

	@Override
	protected void onServicesReady() {
		isUpdating = false;
		// These four calls queue in order: firmware read, battery read, battery subscribe, button
		// subscribe. Each waits for the previous answer, and a missing characteristic is skipped.
		readCharacteristic(getCharacteristic(GattAttributes.DEVICE_INFORMATION_SERVICE, GattAttributes.FIRMWARE_VERSION_VALUE));
		BluetoothGattCharacteristic battery = getCharacteristic(GattAttributes.BATTERY_LEVEL_SERVICE, GattAttributes.BATTERY_LEVEL_VALUE);
		readCharacteristic(battery);
		setCharacteristicNotification(battery, true);
		setCharacteristicNotification(getCharacteristic(GattAttributes.ION_GLASSES_SERVICE, GattAttributes.ION_GLASSES_BUTTONS), true);
	}

	@Override
	protected void onCharacteristicValue(BluetoothGattCharacteristic characteristic) {
		String uuid = characteristic.getUuid().toString();
		if (GattAttributes.BATTERY_LEVEL_VALUE.equals(uuid)) {
			// Byte 0 as unsigned; for example, 0x50 gives 80.
			lastBatteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			glassesBatteryEvents.onBatteryLevel(lastBatteryLevel);
		}
		// Every value is broadcast, including the firmware and button values handled below.
		super.onCharacteristicValue(characteristic);
		if (GattAttributes.FIRMWARE_VERSION_VALUE.equals(uuid)) {
			firmWareVersion = characteristic.getStringValue(0);
			broadcastUpdate(Constants.IS_FIRM_VERSION_AVAILABLE);
			// Any version that differs from the bundled one starts an update, on each connection
			// where they differ.
			if (!Constants.NEEDED_FIRMWARE_VERSION.equals(firmWareVersion)) {
				startFirmwareUpdate();
			}
		} else if (GattAttributes.ION_GLASSES_BUTTONS.equals(uuid)) {
			onGlassesButton(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
		}
	}

	@Override
	protected void onLinkLost() {
		if (isStopping) {
			return;
		}
		// The update's own restart drops the link: that is no lost glasses.
		if (sharedPrefsHandler.isAntilossActive() && !isUpdating) {
			new AlarmSoundHandler(this).startAlarmSound();
		}
		// With the saved address equal to the current one, connect reuses the kept client and
		// calls its connect().
		if (sharedPrefsHandler.needsReconection()) {
			connect(sharedPrefsHandler.getLastConnectedDeviceAddress());
		}
	}

	/**
	 * Puts the glasses in DFU mode and hands the bundled image to the DFU library.
	 */
	private void startFirmwareUpdate() {
		Log.i(TAG, "Firmware " + firmWareVersion + ", needed " + Constants.NEEDED_FIRMWARE_VERSION);
		Toast.makeText(this, R.string.starting_DFU, Toast.LENGTH_LONG).show();
		// Set before the DFU write, so the link drop caused by the restart does not sound the
		// alarm.
		isUpdating = true;
		// The byte 1 is queued like any write, behind any operation still pending.
		writeCharacteristic(getCharacteristic(GattAttributes.ION_GLASSES_SERVICE, GattAttributes.WEON_GLASSES_DFU), new byte[] { 1 });
		// The DFU library gets the current device's stored address and the bundled application
		// image.
		new DfuServiceInitiator(getDeviceAddress())
				.setBinOrHex(DfuBaseService.TYPE_APPLICATION, Constants.DFU_FILE)
				.start(this, DfuService.class);
	}

	private void onGlassesButton(int button) {
		Log.i(TAG, "Glasses button: " + button);
		if (button == BUTTON_A_AND_B_SHORT) {
			new AlarmSoundHandler(this).startAlarmSound();
			return;
		}
		int activeApp = sharedPrefsHandler.getActiveApp();
		// A negative active app means none. The empty string then matches no branch, so only the
		// A+B alarm above still works.
		String app = activeApp < 0 ? "" : Constants.buttonApps[activeApp];
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// In music mode, short A raises and short B lowers the volume, long A toggles play/pause
		// and long B skips to the next track; A+B is handled above.
		if (app.equals("MUSIC")) {
			switch (button) {
			case BUTTON_A_SHORT:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				break;
			case BUTTON_B_SHORT:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				break;
			case BUTTON_A_LONG:
				sendMediaKey(audioManager, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
				break;
			case BUTTON_B_LONG:
				sendMediaKey(audioManager, KeyEvent.KEYCODE_MEDIA_NEXT);
				break;
			}
		} else if (app.equals("RECORDER") && button == BUTTON_A_SHORT) {
			AudioRecord recorder = AudioRecord.getInstance(this);
			// Toggles on the static flag: a short A press starts recording when idle and stops it
			// while recording.
			if (AudioRecord.isRecording) {
				recorder.stopRecording();
			} else {
				recorder.startRecording();
			}
		}
	}

	/**
	 * A press and a release of the key, to each music player checked in settings.
	 */
	private void sendMediaKey(AudioManager audioManager, int keyCode) {
		// Each checked player gets ACTION_DOWN and then ACTION_UP. With two players checked, the
		// order is down to the first, down to the second, up to the first, up to the second.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent event = new KeyEvent(action, keyCode);
			if (sharedPrefsHandler.isSpotifyActive()) {
				sendMediaButton(SPOTIFY_PACKAGE, event);
			}
			if (sharedPrefsHandler.isGooglePlayerActive()) {
				sendMediaButton(GOOGLE_PLAY_MUSIC_PACKAGE, event);
			}
			if (sharedPrefsHandler.isDefaultPlayerActive()) {
				audioManager.dispatchMediaKeyEvent(event);
			}
		}
	}

	private void sendMediaButton(String playerPackage, KeyEvent event) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		// The explicit package limits delivery to that one player.
		intent.setPackage(playerPackage);
		intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
		sendBroadcast(intent);
	}

	/**
	 * Nothing is written without the characteristic (no link, or services not yet discovered) or
	 * with a null value.
	 */
	private void writeToGlasses(String characteristicUuid, byte[] value) {
		writeCharacteristic(getCharacteristic(GattAttributes.ION_GLASSES_SERVICE, characteristicUuid), value);
	}

	private final BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Notification and logo payloads pass through unchanged. A missing byte-array extra
			// gives null, and nothing is written.
			if (RadarRadarPageFragment.ACTION_SEND_NOTIFICATION.equals(action)) {
				writeToGlasses(GattAttributes.ION_GLASSES_NOTIFICATION,
						intent.getByteArrayExtra(RadarRadarPageFragment.EXTRAS_NOTIFICATION));
			} else if (TabLogoLedActivity.ACTION_SEND_LOGO.equals(action)) {
				writeToGlasses(GattAttributes.ION_GLASSES_LOGO, intent.getByteArrayExtra(TabLogoLedActivity.EXTRAS_LOGO));
			} else if (RadarRadarPageFragment.ACTION_CHANGE_ANTILOSS.equals(action)) {
				boolean isActive = intent.getBooleanExtra(RadarRadarPageFragment.EXTRAS_ANTILOSS_STATE, false);
				// A single byte: 1 for on, 0 for off.
				writeToGlasses(GattAttributes.WEON_GLASSES_ANTILOSS, new byte[] { (byte) (isActive ? 1 : 0) });
			} else if (RadarRadarPageFragment.ACTION_REQUEST_RSSI.equals(action) && isDeviceConnected()) {
				readRemoteRssi();
			}
		}
	};
}
