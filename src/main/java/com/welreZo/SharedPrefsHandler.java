/*
 * Persists the app's settings in five Android SharedPreferences files through one shared instance:
 * event on/off flags, per-event response strings, logo colour and state, the selected app button,
 * and general settings such as player, mail, anti-loss and reconnection flags. Callers get the
 * instance from getInstance and must call the matching init method with a Context before using
 * that group's getters and setters, because each group's preferences and editor stay null until
 * then. Each event response is a 12-character hex string that is read and rewritten field by field
 * at fixed offsets, and can be converted to raw bytes. Every setter commits immediately.
 */
package com.welreZo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

public class SharedPrefsHandler {
	/**
	 * Created lazily on the first getInstance call and never replaced afterwards.
	 */
	private static SharedPrefsHandler sharedPrefsHandler;
	/**
	 * Holds the Context from the first init call; later init calls leave it unchanged but still
	 * use their own argument to open preferences.
	 */
	private Context context;
	public static final String LOGO_COLOR = "LOGO_COLOR";
	public static final String EVENT_RESPONSES_PREFS = "EVENT_ACTIONS";
	public static final String ARE_EVENTS_ACTIVE_PREFS = "EVENTS_STATE";
	public static final String SELECTED_APP_BUTTON = "SELECTED_APP_BUTTON";
	public static final String SETTINGS_PREFS = "SETTINGS_PREFS";
	/**
	 * Returned by getActiveApp, and used by isAppActive, when no button position has been stored.
	 */
	public static final int BAD_BUTTONS_READ = -1;
	public static final int BAD_LOGO_READ = -1;
	/**
	 * Two-character values matching the width of the LED field, characters 2 to 4, of an event
	 * response.
	 */
	public static final String LED_CONT = "01";
	public static final String LED_DISCONT = "02";
	public static final String LED_BREATH = "03";
	/**
	 * Two-character values matching the buzzer field, characters 0 to 2;
	 * isBuzzerStateActiveForEvent parses that field and compares it with 1, so only "01" counts as
	 * on.
	 */
	public static final String BUZZER_SHORT_ON = "01";
	public static final String BUZZER_OFF = "03";

	/**
	 * Key names inside SETTINGS_PREFS; they are public so callers can pass them to
	 * setSettingActive.
	 */
	public static String spotifyKey = "spotify";
	public static String defaulPlayerKey = "defaulPlayer";
	public static String googlePlayerKey = "googlePlayer";
	public static String defaultEmailKey = "defaultMail";
	public static String hotmailKey = "hotmail";
	public static String gmailKey = "gmail";
	public static String allNotifsActiveKey = "allNotifsActive";
	public static String isAntilossActive = "isAntilossActive";
	/**
	 * Settings keys used only by the last-address and reconnection accessors below.
	 */
	private static String lastAddress = "lastAddress";
	private static String needsReconnection = "needsReconnection";

	/**
	 * Each stays null until its init method runs; the editors below are created at the same time
	 * and reused for every write.
	 */
	private SharedPreferences areEventsActivePrefs = null;
	private SharedPreferences eventResponsesPrefs = null;
	private SharedPreferences logoPrefs = null;
	private SharedPreferences buttonsPrefs = null;
	private SharedPreferences settingsPrefs = null;
	
	private String logoColorKey = "logoColor";
	private String logoStateKey = "logoState";
	private String activeAppButtonKey = "activebutton";
	private SharedPreferences.Editor buttonsEditor;
	private SharedPreferences.Editor logoEditor;
	private SharedPreferences.Editor settingsEditor;
	private SharedPreferences.Editor areEAEditor;
	private SharedPreferences.Editor EResponseEditor;
	/**
	 * Default response for an event with nothing stored: buzzer field "03", LED field "01", colour
	 * field "000000" and time field "05", split at offsets 0, 2, 4 and 10.
	 */
	private static final String LED_AND_BUZZER_OFF = "030100000005";

	/**
	 * Must be assigned by the caller before getKeyPosition is used, because that method iterates
	 * it directly.
	 */
	public String[] keys;

	public void initForNotifications(Context context) {
		if (this.context == null) {
			this.context = context;
		}
		// Both notification groups are opened together, so this check skips reopening them once
		// they exist.
		if (areEventsActivePrefs == null && eventResponsesPrefs == null) {
			areEventsActivePrefs = context.getSharedPreferences(
					ARE_EVENTS_ACTIVE_PREFS, Context.MODE_PRIVATE);
			eventResponsesPrefs = context.getSharedPreferences(
					EVENT_RESPONSES_PREFS, Context.MODE_PRIVATE);
			areEAEditor = areEventsActivePrefs.edit();
			EResponseEditor = eventResponsesPrefs.edit();
		}
		Log.i("SharedPrefsHandler", "initForNotifications");
	}

	public void initForLogo(Context context) {
		if (this.context == null) {
			this.context = context;
		}
		if (logoPrefs == null) {
			logoPrefs = context.getSharedPreferences(LOGO_COLOR,
					Context.MODE_PRIVATE);
			logoEditor = logoPrefs.edit();
		}
		Log.i("SharedPrefsHandler", "initForLogo");
	}
	
	public void initForButtons(Context context) {
		if (this.context == null) {
			this.context = context;
		}
		if (buttonsPrefs == null) {
			buttonsPrefs = context.getSharedPreferences(SELECTED_APP_BUTTON, Context.MODE_PRIVATE);
			buttonsEditor = buttonsPrefs.edit();
		}
		Log.i("SharedPrefsHandler", "initForButtons");
	}
	
	
	public void initForSettings(Context context) {
		if (this.context == null) {
			this.context = context;
		}
		if (settingsPrefs == null) {
			settingsPrefs = context.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
			settingsEditor = settingsPrefs.edit();
		}
		Log.i("SharedPrefsHandler", "initForSettings");
	}

	/**
	 * Takes no Context, so the instance is usable only after an init call has opened the group
	 * being accessed.
	 */
	public static SharedPrefsHandler getInstance() {
		if (sharedPrefsHandler == null) {
			sharedPrefsHandler = new SharedPrefsHandler();
		}
		Log.i("SharedPrefsHandler", "getInstance");
		return sharedPrefsHandler;
	}

	
	/**
	 * Linear search that returns the first index whose entry equals key, or -1 when absent; key
	 * must be non-null because equals is called on it.
	 */
	public int getKeyPosition(String key) {
		int index = -1;
		for (int i = 0; i < keys.length; i++) {
			if (key.equals(keys[i])) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Events that were never set read as inactive.
	 */
	public boolean getIsEventActive(String event) {
		Log.i("SharedPrefsHandler", "Event: " + event
				+ " getIsEventActive: "
				+ areEventsActivePrefs.getBoolean(event, false));
		return areEventsActivePrefs.getBoolean(event, false);
	}

	public void setIsEventActive(String event, boolean state) {
		Log.i("SharedPrefsHandler", "SetEvent: " + event + " Active: "
				+ state);
		// commit writes the change synchronously before returning.
		areEAEditor.putBoolean(event, state).commit();
	}

	public int getLogoColor() {
		return logoPrefs.getInt(logoColorKey, BAD_LOGO_READ);
	}

	public void setLogoColor(int colorNumber) {
		logoEditor.putInt(logoColorKey, colorNumber).commit();
	}

	/**
	 * Keeps only the low eight bits: for example, 300 (0x12C) becomes 0x2C, or 44, and values from
	 * 128 to 255 come out negative.
	 */
	public byte getLogoColorBytes(int colorNumber) {
		return (byte)colorNumber;
	}

	public boolean isLogoOn() {
		Log.i("LogoState",
				" get state: " + logoPrefs.getBoolean(logoStateKey, false));
		return logoPrefs.getBoolean(logoStateKey, false);
	}

	public void setLogoState(boolean state) {
		logoEditor.putBoolean(logoStateKey, state).commit();
		Log.i("LogoState", "set state: " + state);
	}
	
	/**
	 * Each pair of hex characters becomes one byte, so the default "030100000005" yields the six
	 * bytes 0x03, 0x01, 0x00, 0x00, 0x00 and 0x05.
	 */
	public byte[] getEventByteResponse(String event) {
		String response = getEventStringResponse(event);
		return hexStringToByteArray(response);
	}
	
	private String getEventStringResponse(String event) {
		return eventResponsesPrefs.getString(event,LED_AND_BUZZER_OFF);
	}
	
	/**
	 * Parses the field as decimal, so "03" gives 3; a field that is not made of digits throws
	 * NumberFormatException.
	 */
	public int getBuzzerState(String event) {
		String buzzerState = getEventStringResponse(event).substring(0, 2);
		return Integer.parseInt(buzzerState);
	}
	
	public int getLedState(String event) {
		String ledState = getEventStringResponse(event).substring(2, 4);
		return Integer.parseInt(ledState);
	}
	
	/**
	 * Prefixes '#' so Color.parseColor reads the six hex digits as an opaque colour; for example,
	 * "FF8000" gives 0xFFFF8000.
	 */
	public int getLedColor(String event) {
		String ledColor = getEventStringResponse(event).substring(4, 10);
		return Color.parseColor("#"+ledColor);
	}
	
	public int getLedTime(String event) {
		String ledTime = getEventStringResponse(event).substring(10, 12);
		return Integer.parseInt(ledTime);
	}
	
	public boolean isBuzzerStateActiveForEvent(String event){
		return getBuzzerState(event)==1;
	}

	/**
	 * Overwrites characters 0 to 2 of the stored or default response; state must be exactly two
	 * characters for the later fields to stay at the offsets the getters read.
	 */
	public void setBuzzerState(String event, String state) {
		StringBuilder string = new StringBuilder(getEventStringResponse(event));
		string.replace(0, 2, state);
		String response = new String(string);
		EResponseEditor.putString(event, response).commit();
		Log.i("SharedPrefs", "info guardada: " + getEventStringResponse(event) + ".Evento: " + event);
	}
	public void setLedState(String event, String state) {
		StringBuilder string = new StringBuilder(getEventStringResponse(event));
		string.replace(2, 4, state);
		String response = new String(string);
		EResponseEditor.putString(event, response).commit();
		Log.i("SharedPrefs", "info guardada: " + getEventStringResponse(event) + ".Evento: " + event);
	}
	public void setLedColor(String event, int color) {
		StringBuilder string = new StringBuilder(getEventStringResponse(event));
		// The mask drops alpha, so 0xFFFF8000 becomes "FF8000", and %06X pads small values such as
		// 0xFF to "0000FF", keeping the field six characters wide.
		String colorString = String.format("%06X", 0xFFFFFF & color); //escribe el número siempre como 6 caracteres, 0 codificados donde haga falta
		string.replace(4, 10, colorString);
		String response = new String(string);
		EResponseEditor.putString(event, response).commit();
		Log.i("SharedPrefs", "info guardada: " + getEventStringResponse(event) + ".Evento: " + event);
	}
	/**
	 * sg replaces the two-character time field at characters 10 to 12, with the same width
	 * requirement as the other setters.
	 */
	public void setLedTime(String event, String sg) {
		StringBuilder string = new StringBuilder(getEventStringResponse(event));
		string.replace(10, 12, sg);
		String response = new String(string);
		EResponseEditor.putString(event, response).commit();
		Log.i("SharedPrefs", "info guardada: " + getEventStringResponse(event) + ".Evento: " + event);
	}
	
	/**
	 * Reads two hex digits per byte; an odd trailing character is ignored because the length is
	 * halved with integer division.
	 */
	private static final byte[] hexStringToByteArray(String s) {
	    byte[] data = new byte[s.length() / 2];
	    for (int i = 0; i < data.length; i++) {
	        int start = i * 2;
	        data[i] = (byte) (Integer.parseInt(s.substring(start, start + 2), 16) & 0xFF);
	    }
	    return data;
	}

	public int getActiveApp() {
		return buttonsPrefs.getInt(activeAppButtonKey, BAD_BUTTONS_READ);
	}

	public void setActiveApp(int position) {
		buttonsEditor.putInt(activeAppButtonKey, position).commit();

	}

	/**
	 * With nothing stored, the value read is -1, so only position -1 matches.
	 */
	public boolean isAppActive(int position) {
		int activeAppPos = buttonsPrefs.getInt(activeAppButtonKey, BAD_BUTTONS_READ);
		return (activeAppPos == position);
	}
	
	/**
	 *  Para saber el estado de las activaciones gastar en cada
	 */
	
	public boolean isSpotifyActive(){
		return settingsPrefs.getBoolean(spotifyKey, false);
	}
	
	public boolean isDefaultPlayerActive(){
		return settingsPrefs.getBoolean(defaulPlayerKey, false);
	}
	
	public boolean isGooglePlayerActive(){
		return settingsPrefs.getBoolean(googlePlayerKey, false);
	}
	
	public boolean isDefaultEmailAppActive(){
		return settingsPrefs.getBoolean(defaultEmailKey, false);
	}
	
	public boolean isHotmailActive(){
		return settingsPrefs.getBoolean(hotmailKey, false);
	}
	
	public boolean isGmailActive(){
		return settingsPrefs.getBoolean(gmailKey, false);
	}
	
	public boolean areAllNotifsActive(){
		String value = (Boolean.valueOf(settingsPrefs.getBoolean(allNotifsActiveKey, false))).toString();
		Log.i("SharedPrefs", "info leida are All notif Active: " + value);
		return settingsPrefs.getBoolean(allNotifsActiveKey, false);
	}
	public boolean isAntilossActive(){
		return settingsPrefs.getBoolean(isAntilossActive, false);
	}

	/**
	 * --------------------------------------------------------------- Para
	 * modificar el estado de las varias notificaciones ------------------------
	 * ---------------------------------------------------------------------
	 * ----------------------------------------
	 */
	public void setSpotifyActive(boolean isActive) {
		 settingsEditor.putBoolean(spotifyKey, isActive).commit();
	}

	public void setDefaultPlayerActive(boolean isActive) {
		settingsEditor.putBoolean(defaulPlayerKey, isActive).commit();
	}

	public void setGooglePlayerActive(boolean isActive) {
		settingsEditor.putBoolean(googlePlayerKey, isActive).commit();
	}

	public void setDefaultEmailActive(boolean isActive) {
		settingsEditor.putBoolean(defaultEmailKey, isActive).commit();
	}

	public void setHotmailActive(boolean isActive) {
		settingsEditor.putBoolean(hotmailKey, isActive).commit();
	}

	public void setGmailActive(boolean isActive) {
		settingsEditor.putBoolean(gmailKey, isActive).commit();
	}

	public void setAllNotifsActive(boolean isActive) {
		settingsEditor.putBoolean(allNotifsActiveKey, isActive).commit();

	}
	
	//generic setter for settings
	/**
	 * to apply the key of the setting use the static variables of this class that end with Key
	 * @param key
	 * @param isActive
	 */
	public void setSettingActive(String key, boolean isActive) {
		settingsEditor.putBoolean(key, isActive).commit();
		// Reads the key back after the commit only to log the stored value.
		String value = (Boolean.valueOf(settingsPrefs.getBoolean(key, false))).toString();
		Log.i("SharedPrefs", key + " value: " + value);
	}
	public void setAntilossActive(boolean isActive) {
		settingsEditor.putBoolean(isAntilossActive, isActive).commit();

	}

	/**
	 * Returns null when no address has been stored.
	 */
	public String getLastConnectedDeviceAddress() {
		Log.i("SharedPrefsHandler", "Get LastConnectedAddress: " + settingsPrefs.getString(lastAddress, null));
		return settingsPrefs.getString(lastAddress, null);
	}

	public void setLastConnectedDeviceAddress(String address) {
		Log.i("SharedPrefsHandler", "Put LastConnectedAddress: " + address);

		settingsEditor.putString(lastAddress, address).commit();

	}

	public boolean needsReconection() {
		return settingsPrefs.getBoolean(needsReconnection, false);
	}
	
	public void setNeedsReconnection(boolean reconnect) {
		settingsEditor.putBoolean(needsReconnection, reconnect).commit();
	}
}
