/*
 * Holds app-wide constants: the intent key for firmware-version availability, the firmware version
 * the app expects, the event labels the user can choose, the button app names and the raw resource
 * id stored as DFU_FILE.
 */
package com.welreZo;

public class Constants
{
	public static final String IS_FIRM_VERSION_AVAILABLE = "com.weon.ble.IS_FIRM_VERSION_AVAILABLE";
			
	public static final String NEEDED_FIRMWARE_VERSION = "v2.4_160507";

	public static String eventCalls = "CALLS";
	public static String eventSMS = "SMS";
	public static String eventEmail = "EMAIL";
	public static String eventTwitter = "TWITTER";
	public static String eventWhatsapp = "WHATSAPP";
	public static String eventTelegram = "TELEGRAM";
	public static String eventInstagram = "INSTAGRAM";
	public static String eventMahou = "es.mahou.mahoudridglasses";
	public static String eventFacebook = "FACEBOOK";
	public static String eventSchedule = "SCHEDULE";
	public static String eventCellBatt100 = "CELL BATTERY 100%";
	public static String eventCellBatt10 = "CELL BATTERY 10%";
	public static String eventWeonBatt100 = "WEON BATTERY 100%";
	public static String eventWeonBatt10 = "WEON BATTERY 10%";
	
	/**
	 * Array order fixes each event's index; eventInstagram and eventMahou are not included.
	 */
	public static String[] eventNames = {eventCalls,
											eventSMS,
											eventEmail,
											eventTwitter,
											eventFacebook,
											eventWhatsapp,
											eventTelegram,
											eventSchedule,
											eventCellBatt100,
											eventCellBatt10,
											eventWeonBatt100,
											eventWeonBatt10};
	
	
	public static String[] buttonApps = {"MUSIC","CAMERA","RECORDER"};
	
	/**
	 * Resource id of a bundled raw file, resolved through the generated R class.
	 */
	public static int DFU_FILE =  R.raw.ble_app_ancs;
	

	
}
