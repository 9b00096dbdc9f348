/*
 * Holds the BLE service, characteristic and descriptor UUIDs the app uses as lowercase 128-bit
 * strings, plus a static map from some of them to readable names. The map is filled once in the
 * static initializer and lookup only reads it, so a UUID must match a key exactly, case included.
 * Unknown UUIDs give back the caller's default.
 */
package com.welreZo.ble;

import java.util.HashMap;

/**
 * Aqui se almacenan todos los UUIDs a los que queremos hacer referencia.
 */
public class GattAttributes {

	/**
	 * Not put in the name map, so lookup returns the default for it.
	 */
	public static final String SHORT_DFU_SERVICE 	= "00001530-1212-efde-1523-785feabcd123";

	public static final String ION_GLASSES_SERVICE	= "00001230-1004-67a5-5ee5-5c7ec5701061";
	public static final String ION_GLASSES_NOTIFICATION	= "00001231-1004-67a5-5ee5-5c7ec5701061";
	public static final String ION_GLASSES_LOGO = "00001232-1004-67a5-5ee5-5c7ec5701061";
	public static final String ION_GLASSES_BUTTONS = "00001234-1004-67a5-5ee5-5c7ec5701061";
	public static final String WEON_GLASSES_DFU = "00001235-1004-67a5-5ee5-5c7ec5701061";
	public static final String WEON_GLASSES_ANTILOSS = "00001236-1004-67a5-5ee5-5c7ec5701061";
	public static final String FIRMWARE_VERSION_VALUE	= "00002a26-0000-1000-8000-00805f9b34fb";

	/**
	 * The same 16-bit value as ION_GLASSES_SERVICE placed in the standard Bluetooth base UUID; it
	 * has its own map entry, separate from the full vendor UUID.
	 */
	public static final String SHORT_ION_GLASSES_SERVICE = "00001230-0000-1000-8000-00805f9b34fb";

	public static final String DEVICE_INFORMATION_SERVICE = "0000180a-0000-1000-8000-00805f9b34fb";

	/**
	 * Standard client characteristic configuration descriptor; also absent from the map.
	 */
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	public static String BATTERY_LEVEL_SERVICE	= "0000180f-0000-1000-8000-00805f9b34fb";

	public static String BATTERY_LEVEL_VALUE	= "00002a19-0000-1000-8000-00805f9b34fb";

	private static HashMap<String, String> attributes = new HashMap<>();
	static {
		attributes.put(ION_GLASSES_SERVICE, "Weon Service");
		attributes.put(SHORT_ION_GLASSES_SERVICE, "Weon Service just for advertising");
		attributes.put(BATTERY_LEVEL_SERVICE, "Battery Service");
		attributes.put(DEVICE_INFORMATION_SERVICE, "Device Information Service");

		attributes.put(ION_GLASSES_NOTIFICATION, "Notification LED and Buzzer Control");
		attributes.put(ION_GLASSES_LOGO, "Logo LED Control");
		attributes.put(ION_GLASSES_BUTTONS, "Buttons data");

		attributes.put(BATTERY_LEVEL_VALUE, "Battery level data");
		attributes.put(WEON_GLASSES_DFU, "DFU mode controller");
		attributes.put(WEON_GLASSES_ANTILOSS, "Antiloss data");
		attributes.put(FIRMWARE_VERSION_VALUE, "Firmware version data");
	}

	/**
	 * Example: lookup(BATTERY_LEVEL_VALUE, "Unknown") gives "Battery level data", while the same
	 * UUID in upper case gives "Unknown".
	 */
	public static String lookup(String uuid, String defaultName) {
		String name = attributes.get(uuid);
		return name == null ? defaultName : name;
	}

}
