/*
 * A Fragment that shows a settings list and lets the user link or unlink a BLE device.
 * onCreateView seeds four preference switches to true when the settings preference file is
 * missing, builds the row models, and wires up two things: row clicks open outside screens, and
 * the scan button either opens DeviceListActivity or stops DiscoveryService. onActivityResult
 * saves the picked address and starts DiscoveryService. GATT broadcasts, received only between
 * onResume and onPause, then update the state label, the button text and the device info row.
 * SettingsArrayAdapter draws two row layouts, and checkbox toggles are written through
 * SharedPrefsHandler under the key held in each checkbox's tag.
 */
package com.welreZo.tab_settings;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welreZo.R;
import com.welreZo.SharedPrefsHandler;
import com.welreZo.ble.BluetoothLeService;
import com.welreZo.ble.DeviceListActivity;
import com.welreZo.ble.DiscoveryService;

import java.io.File;
import java.util.ArrayList;

/**
 * The view fields stateText, scanButton and lv are set in onCreateView. The receiver and
 * checkConnection use them, so they rely on onCreateView having run, which Fragment lifecycle
 * ordering gives before onResume.
 */
public class TabSettingsActivity extends Fragment {
	public static final String ACTION_VIDEO_RECORDER = "com.welrezo.ble.ACTION_VIDEO_RECORDER";
	private static final String TAG = TabSettingsActivity.class
			.getSimpleName();
	public boolean isFrontCamera = false;
	private ListView lv = null;
	AudioManager am;
	private SharedPrefsHandler sharedPreferencesHandler_settings = null;
	private static BluetoothLeService mBluetoothLeService;
	private String mDeviceAddress;
	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
	public Button scanButton;
	public TextView stateText, linkText;
	private static final int REQUEST_SELECT_DEVICE = 200;
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
	/**
	 * Static, so it is shared by all instances. It is written by the firmware broadcast and by
	 * every BigRowContent constructor, which resets it to "" when no device is connected, and
	 * getFirmwareValue shows whatever was written last.
	 */
	public static String firmWareVersionValue = null;
	/**
	 * These view type ids are returned by getItemViewType and must stay within 0 to
	 * getViewTypeCount() - 1, as ArrayAdapter requires.
	 */
	public static final int SMALL_ROW_DESIGN = 0;
	public static final int BIG_ROW_DESIGN = 1;
	/**
	 * Holds RowContent or BigRowContent items, one per entry of settings_row_titles, so a list
	 * position equals the string array index.
	 */
	protected ArrayList<Object> settingsRowsData = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_settings, null);
		// isFrontCamera becomes true only when more than one camera is reported; nothing in this
		// class sets it back to false.
		if (Camera.getNumberOfCameras() > 1) {
			isFrontCamera = true;
		}
		am = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);

		// The handler is initialised for settings once per fragment instance and kept in the field
		// afterwards.
		if (sharedPreferencesHandler_settings == null) {
			SharedPrefsHandler.getInstance().initForSettings(
					getActivity());
			sharedPreferencesHandler_settings = SharedPrefsHandler.getInstance();

		}

		// The XML file behind the SETTINGS_PREFS preferences is checked on disk. If it is absent,
		// this is treated as a first run, and the e-mail, Hotmail, Gmail and all-notifications
		// switches are set to true.
		File f = new File(
				getActivity().getApplicationInfo().dataDir, "shared_prefs/SETTINGS_PREFS.xml");
		if (!f.exists()) {
			Log.d("TAG",
					"SharedPreferences Name_of_your_preference : No exist");
			sharedPreferencesHandler_settings.setDefaultEmailActive(true);
			sharedPreferencesHandler_settings.setHotmailActive(true);
			sharedPreferencesHandler_settings.setGmailActive(true);
			sharedPreferencesHandler_settings.setAllNotifsActive(true);
		} else {
			Log.d("TAG", "Setup default preferences");
		}
		lv = (ListView) v.findViewById(R.id.settings_LV);
		
		// This must run before the adapter is built below, because the adapter wraps the
		// settingsRowsData list this call creates.
		prepareListRowData();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, final View view, int position,
					long rowId) {
				// Positions equal title array indices. Rows 0, 3, 7 and 8 are disabled by
				// isEnabled and never arrive here, and the checkbox rows 1, 4, 5 and 6 fall
				// through to default with no action.
				switch(position) {
				
				case 2:
					// Opens the system screen where the user grants this app notification-listener
					// access.
					Intent intentSecurity = new Intent(
							"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");

					startActivity(intentSecurity);
					break;
				
				case 9:
					String urlHelp = "http://www.vendor.example";
					Intent iHelp = new Intent(Intent.ACTION_VIEW);
					iHelp.setData(Uri.parse(urlHelp));
					startActivity(iHelp);
					
					break;
					
				case 10:
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@vendor.example"});
					// The chooser lets the user pick a mail app. Only the recipient is filled in.
					getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					break;
					
				case 11:
					final String appPackageName = getActivity().getPackageName();
					// The market: URI needs a store app. When no activity handles it,
					// ActivityNotFoundException is caught and the same package page is opened as a
					// web URL instead.
					try {
					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
					}
					break;
					
				case 12:
					String urlOpenSource = "http://www.vendor.example";
					Intent iOpenSource = new Intent(Intent.ACTION_VIEW);
					iOpenSource.setData(Uri.parse(urlOpenSource));
					startActivity(iOpenSource);
					break;
				default:
					
				}
				
			}
			
		});
		
		
		SettingsArrayAdapter listViewAdapter = new SettingsArrayAdapter(getActivity(), settingsRowsData);
		lv.setAdapter(listViewAdapter);
		// The same asset font is loaded again in several view holders and in getView.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets()
				, "fonts/Decima Light.otf");
		
		TextView titleTV = (TextView) v.findViewById(R.id.settings_TV);
		titleTV.setTypeface(tf);
		stateText = (TextView) v.findViewById(R.id.tvConnState);
		
		linkText = (TextView) v.findViewById(R.id.tvLinkDevice);
		
		stateText.setTypeface(tf);
		linkText.setTypeface(tf);
		this.scanButton = (Button) v.findViewById(R.id.btnScan);
		this.scanButton.setTypeface(tf);

		this.scanButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				// The button label acts as the link state. The scan label means no link, so a
				// click starts device selection; any other label (connected or connecting) means a
				// click disconnects. checkConnection, the receiver and the else branch below keep
				// the label current.
				String tmp = scanButton.getText().toString();

				if (sharedPreferencesHandler_settings == null) {
					SharedPrefsHandler.getInstance().initForSettings(
							getActivity());
					sharedPreferencesHandler_settings = SharedPrefsHandler.getInstance();
				}
				if (tmp.equals(getResources().getString(
						R.string.settings_scan))) {
					// The reconnection flag is set before the picker opens; the chosen device
					// comes back through onActivityResult with REQUEST_SELECT_DEVICE.
					sharedPreferencesHandler_settings.setNeedsReconnection(true);
					Intent newIntent = new Intent(
							(TabSettingsActivity.this).getActivity(),
							DeviceListActivity.class);
					TabSettingsActivity.this.startActivityForResult(newIntent, REQUEST_SELECT_DEVICE);
				}

				else {
					// Clearing the saved address and stopping DiscoveryService ends the link. The
					// labels are reset here directly rather than waiting for a disconnect
					// broadcast.
					sharedPreferencesHandler_settings.setNeedsReconnection(false);
					sharedPreferencesHandler_settings.setLastConnectedDeviceAddress(null);
					
					Intent service = new Intent(
							(TabSettingsActivity.this).getActivity(),
							DiscoveryService.class);
					getActivity().stopService(service);
					
					stateText.setText(getResources()
							.getString(R.string.settings_disconnected));
					scanButton.setText(getResources().getString(
							R.string.settings_scan));

				}
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		Log.e(TAG, "onResume:RegistermGattUpdateReceiver");
		super.onResume();
		// Registering here and unregistering in onPause keeps the calls paired. checkConnection
		// then catches up on any state changes whose broadcasts arrived while the fragment was
		// paused.
		getActivity().registerReceiver(mGattUpdateReceiver,
				makeGattUpdateIntentFilter());
		checkConnection();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "onPause: UnregistermGattUpdateReceiver");

		getActivity().unregisterReceiver(mGattUpdateReceiver);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-null result intent is required. The address it carries is stored as the last
		// connected device before DiscoveryService is started.
		if (requestCode == REQUEST_SELECT_DEVICE && data!=null) {
			mDeviceAddress = data
					.getStringExtra(TabSettingsActivity.EXTRAS_DEVICE_ADDRESS);
			
			Log.i(TAG, "device to connect to: " + mDeviceAddress);
			Intent service = new Intent(
					(TabSettingsActivity.this).getActivity(),
					DiscoveryService.class);
			sharedPreferencesHandler_settings.setLastConnectedDeviceAddress(mDeviceAddress);
			getActivity().startService(service);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	 /**
	  * These action strings must match the ones the broadcasts are sent with, or the receiver
	  * never fires.
	  */
	 private static IntentFilter makeGattUpdateIntentFilter() {
	 	final IntentFilter intentFilter = new IntentFilter();
	 	intentFilter.addAction("com.weon.ble.ACTION_GATT_CONNECTED");
	 	intentFilter.addAction("com.weon.ble.ACTION_GATT_DISCONNECTED");
	 	intentFilter.addAction("com.weon.ble.ACTION_GATT_CONNECTING");
	 	intentFilter.addAction("com.weon.ble.IS_FIRM_VERSION_AVAILABLE");
	 	return intentFilter;
	 }

	 /**
	  * Connected and disconnected events change both labels and call notifyDataSetChanged, which
	  * rebinds the info row with fresh address and firmware values. Connecting only changes the
	  * labels.
	  */
	 private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
	 	@Override
	 	public void onReceive(Context context, Intent intent) {
	 		final String action = intent.getAction();
	 		if ("com.weon.ble.ACTION_GATT_CONNECTED".equals(action)) {

	 			Log.e(TAG, "ACTION_GATT_CONNECTED");
	 			stateText.setText(getResources().getString(R.string.settings_connected));
	 			scanButton.setText(getResources().getString(R.string.settings_disconnect));
	 			((SettingsArrayAdapter)lv.getAdapter()).notifyDataSetChanged();

	 		} else if ("com.weon.ble.ACTION_GATT_CONNECTING"
	 				.equals(action)) {
	 			Log.e(TAG, "ACTION_GATT_CONNECTING");
	 			stateText.setText(getResources().getString(R.string.settings_connecting));
	 			scanButton.setText(getResources().getString(R.string.settings_disconnect));
	 		} else if ("com.weon.ble.ACTION_GATT_DISCONNECTED"
	 				.equals(action)) {
	 			Log.e(TAG, "ACTION_GATT_DISCONNECTED");
	 			if (mBluetoothLeService != null) {
	 				mBluetoothLeService.disconnect();
	 			}
	 			stateText.setText(getResources().getString(R.string.settings_disconnected));
	 			scanButton.setText(getResources().getString(R.string.settings_scan));
	 			((SettingsArrayAdapter)lv.getAdapter()).notifyDataSetChanged();
	 			
	 		} else if ("com.weon.ble.IS_FIRM_VERSION_AVAILABLE"
	 				.equals(action)) {
	 			// The firmware value is copied only while connected and non-null. The list refresh
	 			// that follows rebuilds BigRowContent, which reads DiscoveryService again anyway.
	 			if (DiscoveryService.isDeviceConnected() 
	 					&& DiscoveryService.getFirmWareVersion() != null)
	 			{
	 				firmWareVersionValue = DiscoveryService.getFirmWareVersion();
	 			}

	 			((SettingsArrayAdapter)lv.getAdapter()).notifyDataSetChanged();
	 		}
	 	}
	 };
	 
	 /**
	  * Builds one model per title. The subtitles array must be at least as long as the titles
	  * array, or indexing throws. Index 8 becomes the info row without reading either array. Rows
	  * 1, 4, 5 and 6 get checkboxes. Rows 2, 9, 10 and 12 get the disclosure arrow, matching their
	  * click cases, and row 11 gets the update icon for the store link. All other rows get a
	  * transparent drawable so the image slot stays blank. For example, i = 11 gives a RowContent
	  * with no checkbox and the settings_update drawable.
	  */
	 private void prepareListRowData() {
		 settingsRowsData = new ArrayList<Object>();
		 String[] titles, subtitles;
		 
		 
		 titles = getResources().getStringArray(R.array.settings_row_titles);
		 subtitles = getResources().getStringArray(R.array.settings_row_subtitles);
		 
		 for (int i = 0; i < titles.length; i++) {
			 if (i != 8) {
				 boolean checkbox = false;
				 if (i == 1 || i == 4 || i == 5 || i == 6) {
					 checkbox = true;
				 }
				 Drawable disclosureDrawable = new ColorDrawable(Color.TRANSPARENT);
				 
				 if (i == 2 || i == 9 || i == 10 || i == 12) {
					 disclosureDrawable = getResources().getDrawable(R.drawable.settings_disclosure);
				 } else if (i == 11) {
					 disclosureDrawable = getResources().getDrawable(R.drawable.settings_update);
				 }
				 
				 settingsRowsData.add(new RowContent(titles[i], subtitles[i], checkbox, disclosureDrawable));
			 } else {
				 settingsRowsData.add(new BigRowContent());
			 }
		 }
	 }
	 
	 /**
	  * Connected is tested before connecting, so a device reported as both shows as connected.
	  * Both states label the button disconnect; only the fully disconnected state restores the
	  * scan label.
	  */
	 private void checkConnection() {
		 Log.i("TabSettings", "isdeviceConnected: " + DiscoveryService.isDeviceConnected());
		 if (DiscoveryService.isDeviceConnected()) {
				stateText.setText(getResources()
						.getString(R.string.settings_connected));
				scanButton.setText(getResources().getString(R.string.settings_disconnect));
		 }
		 	else if (DiscoveryService.isDeviceConnecting()) {
		 		stateText.setText(getResources()
		 				.getString(R.string.settings_connecting));
		 		scanButton.setText(getResources().getString(R.string.settings_disconnect));
		 } else {
			 stateText.setText(getResources()
		 				.getString(R.string.settings_disconnected));
		 		scanButton.setText(getResources().getString(R.string.settings_scan));
		 }
	 }
	 
	 
	
	 /**
	  * An immutable model for one small row: its texts, whether it shows a checkbox, and the image
	  * for its right-hand slot.
	  */
	 class RowContent {
		 private String title;
		 private String subtitle;
		 private boolean hasCB;
		 private Drawable disclosureDrawable;
		 
		 public RowContent(String title, String subtitle, boolean hasCheckbox, Drawable disclosureDrawable) {
			 this.disclosureDrawable = disclosureDrawable;
			 this.title = title;
			 this.subtitle = subtitle;
			 this.hasCB = hasCheckbox;
		 }
		 
		 public Drawable getDisclosureDrawable() {
			 return disclosureDrawable;
		 }
		 
		 public String getTitle() {
			 return title;
		 }
		 
		 public String getSubtitle() {
			 return subtitle;
		 }
		 
		 public boolean needsCheckBox() {
			 return hasCB;
		 }
	 }
	 
	 /**
	  * Caches the small row's child views in the row's tag, so recycled rows skip the findViewById
	  * lookups.
	  */
	 class RowSettingsViewHolder {
		 TextView titleTV;
		 ImageView disclosureIV;
		 TextView subtitleTV;
		 CheckBox checkCB;
		 View separatorLine;
	 }
	 
	 /**
	  * Reads DiscoveryService once, at construction. Address and firmware become "" unless a
	  * device is connected and the value is non-null.
	  */
	 class BigRowContent {
		 private String title;
		 private String seriesTitle;
		 private String firmwareTitle, addressTitle, addressValue, firmwareValue;
		 
		 public BigRowContent() {
			 title = getResources().getString(R.string.settings_version_title);
			 firmwareTitle = getResources().getString(R.string.settings_firmware_title);
			 addressTitle = getResources().getString(R.string.settings_address_title);
			 
			 if (DiscoveryService.isDeviceConnected() && DiscoveryService.getDeviceAddress() != null) {
				 addressValue = DiscoveryService.getDeviceAddress();
			 } else {
				 addressValue = "";
			 }
			 if (DiscoveryService.isDeviceConnected() && DiscoveryService.getFirmWareVersion() != null) {
				 firmWareVersionValue = DiscoveryService.getFirmWareVersion();
			 } else {
				 firmWareVersionValue = "";
			 }
		 }
		 
		 public String getTitle() {
			 return title;
		 }

		 public String getSeriesTitle() {
			 return seriesTitle;
		 }

		 public String getFirmwareTitle() {
			 return firmwareTitle;
		 }

		 public String getAddressTitle() {
			 return addressTitle;
		 }
		 
		 public String getAddressValue() {
			 return addressValue;
		 }
		 
		 public String getFirmwareValue() {
			 return firmWareVersionValue;
		 }
	 }
	 
	class BigRowSettingsViewHolder {
		TextView rowTitle;
		TextView seriesTitle;
		TextView firmwareTitle;
		TextView addressTitle;
		TextView addressValue;
		TextView firmwareValue;
		View separatorLine;

		/**
		 * Looks up the child views once and applies the light font and a grey separator, since
		 * these never change between binds.
		 */
		public BigRowSettingsViewHolder(View v) {
			rowTitle = (TextView) v.findViewById(R.id.settings_big_row_title);
			firmwareTitle = (TextView) v.findViewById(R.id.settings_big_firmware_title);
			addressTitle = (TextView) v.findViewById(R.id.settings_big_address_title);
			firmwareValue = (TextView) v.findViewById(R.id.settings_big_firmware);
			addressValue = (TextView) v.findViewById(R.id.settings_big_address);
			separatorLine = v.findViewById(R.id.separatorLine);
			separatorLine.setBackgroundColor(Color.LTGRAY);
			TextView[] allTextViews = {rowTitle, firmwareTitle, addressTitle, firmwareValue, addressValue};
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Decima Light.otf");
			for (TextView textView : allTextViews) {
				textView.setTypeface(tf);
			}
		}
		
		/**
		 * A new BigRowContent is built on every bind, so the row shows DiscoveryService state as
		 * of the latest getView call, which notifyDataSetChanged triggers.
		 */
		public void setRowData() {
			BigRowContent contents = new BigRowContent();
			rowTitle.setText(contents.getTitle());
			firmwareTitle.setText(contents.getFirmwareTitle());
			addressTitle.setText(contents.getAddressTitle());
			addressValue.setText(contents.getAddressValue());
			firmwareValue.setText(contents.getFirmwareValue());
		}
	}
	 
	 private class SettingsArrayAdapter extends ArrayAdapter<Object> {
		 
		 Context context;
		 ArrayList<Object> values;
		 /**
		  * vh and bvh are scratch references, reset at the start of every getView call.
		  */
		 RowSettingsViewHolder vh = null;
		 BigRowSettingsViewHolder bvh = null;
		 
	     public SettingsArrayAdapter(Context context, ArrayList<Object> values) {
	    	 super(context, R.layout.row_settings, values);
	    	 this.context = context;
	    	 this.values = values;
	     }
	     
	     @Override
	     public int getItemViewType(int position) {
	         // Plain setting rows use the small layout, the device info row the big one.
	         return values.get(position) instanceof RowContent ? SMALL_ROW_DESIGN : BIG_ROW_DESIGN;
	     }

	     @Override
	     public int getViewTypeCount() {
	         // Two types, matching SMALL_ROW_DESIGN and BIG_ROW_DESIGN.
	         return 2;
	     }
	     
	     @Override
	     public boolean isEnabled(int position) {
	    	 // These four positions return false, so they cannot be clicked or highlighted.
	    	 // Position 8 is the info row.
	    	 return position != 0 && position != 3 && position != 7 && position != 8;
	     }
	     
	     
	     @Override
	     public View getView(int position, View convertView, ViewGroup parent) {
	         vh = null; bvh = null;
	         int type = getItemViewType(position);
	         
	         switch (type) {
	         
	         case SMALL_ROW_DESIGN:
	        	 // A missing view, or one carrying no holder tag, is inflated fresh and given a
	        	 // new holder and listener.
	        	 if (convertView == null || convertView.getTag() == null) {
	        		 LayoutInflater inflater = (LayoutInflater) context
		        	 		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		             convertView = inflater.inflate(R.layout.row_settings, parent, false);

		             vh = new RowSettingsViewHolder();
		             vh.titleTV = (TextView) convertView.findViewById(R.id.settings_row_title);
		             vh.subtitleTV = (TextView) convertView.findViewById(R.id.settings_row_subtitle);
		             vh.disclosureIV = (ImageView) convertView.findViewById(R.id.settings_disclosureIV);
		             vh.checkCB = (CheckBox) convertView.findViewById(R.id.settings_cB);
		             vh.separatorLine = convertView.findViewById(R.id.settings_listView_separatorLine);
		             // Looks up a platform checkbox drawable by name. getIdentifier returns 0 when
		             // it is absent, and the default button is kept.
		             int id = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
		             if (id != 0){
		               vh.checkCB.setButtonDrawable(id);
		             }
		             Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Decima Light.otf");
		             
		             vh.titleTV.setTypeface(tf);
		             // This listener is attached once per inflated view and stays through
		             // recycling. It uses the checkbox's tag at the moment of the change as the
		             // preference key. So which key a toggle writes depends on the tag set during
		             // the latest bind. A tag that is still the row position, as while a recycled
		             // row is bound, is no key, and nothing is written.
		             vh.checkCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    			@Override
		    			public void onCheckedChanged(CompoundButton buttonView,
		    					boolean isChecked) {
		    				Log.i(TAG, "checked: " + Boolean.toString(isChecked));
		    				if (buttonView.getTag() instanceof String)
		    					sharedPreferencesHandler_settings.setSettingActive(
		    							buttonView.getTag().toString(), isChecked);
		    			}
		    		});
		             convertView.setTag(vh);
	        	 } else {
	        		 vh = (RowSettingsViewHolder) convertView.getTag();
	        	 }
	        	 
	        	 // The position tag is set first, so any setChecked calls made while binding see
	        	 // an Integer tag and write nothing. Checkbox rows then replace it with a
	        	 // preference key below. Setting the box to its own current state causes no change
	        	 // event.
	        	 vh.checkCB.setTag(position);
	             vh.checkCB.setChecked(vh.checkCB.isChecked());

	             
	        	 RowContent thisSetting = (RowContent) values.get(position);
	        	 vh.titleTV.setText(thisSetting.getTitle());
	        	 vh.disclosureIV.setImageDrawable(thisSetting.getDisclosureDrawable());
	        	 vh.subtitleTV.setText(thisSetting.getSubtitle());
	        	 String title = vh.titleTV.getText().toString();
	        	 String subtitle = vh.subtitleTV.getText().toString();
	        	 // A row whose subtitle text equals one of four section subtitles gets the bold
	        	 // font and a black separator; all others get the light font and a grey separator.
	        	 // The match is by text, so rows with the same subtitle text are styled alike.
	        	 String notificationsSubtitle = getResources().getString(R.string.settings_row_subtitle_notifications);
	        	 String musicSubtitle = getResources().getString(R.string.settings_row_subtitle_music);
	        	 String emailSubtitle = getResources().getString(R.string.settings_row_subtitle_email);
	        	 String systemSubtitle = getResources().getString(R.string.settings_row_subtitle_system); 
	        	 
	        	 if (subtitle.equals(notificationsSubtitle) || subtitle.equals(musicSubtitle)
	        			 || subtitle.equals(emailSubtitle) || subtitle.equals(systemSubtitle)) {
	        		 
		        	 Typeface tfSubt = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Decima Bold.otf");
		        	 vh.subtitleTV.setTypeface(tfSubt);
		        	 vh.separatorLine.setBackgroundColor(Color.BLACK);
	        	 } else {
	        		 Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Decima Light.otf");
	        		 vh.subtitleTV.setTypeface(tf);
	        		 vh.separatorLine.setBackgroundColor(Color.LTGRAY);
	        	 }
	        	 
	        	 // Rows without a checkbox only hide it. The tag stays the Integer position, so a
	        	 // change on that box writes nothing.
	        	 if (!thisSetting.needsCheckBox()) {
	        		 vh.checkCB.setVisibility(View.INVISIBLE);
	        		 vh.checkCB.setOnClickListener(null);
	        	 }
	        	 else {
	        		 vh.checkCB.setVisibility(View.VISIBLE);
					if (title.equals(getResources()
						.getString(R.string.Spotify))) {
						// In every branch setChecked runs before setTag. Loading the stored value
						// therefore fires the listener while the tag is still the Integer
						// position, and nothing is written back. A checkbox row whose title
						// matches none of the seven strings keeps the position tag and the checked
						// state left over from recycling.
						vh.checkCB
								.setChecked(sharedPreferencesHandler_settings
										.isSpotifyActive());
						String sharedPrefKey = SharedPrefsHandler.spotifyKey;
						
						vh.checkCB.setTag(sharedPrefKey);
						
						
					} else if (title.equals(getResources()
							.getString(R.string.Google_Play))) {
						vh.checkCB
								.setChecked(sharedPreferencesHandler_settings
										.isGooglePlayerActive());
						String sharedPrefKey = SharedPrefsHandler.googlePlayerKey;
						vh.checkCB.setTag(sharedPrefKey);
						

					} else if (title.equals(getResources().getString(
							R.string.default_music_player))) {
						vh.checkCB.setChecked(sharedPreferencesHandler_settings
										.isDefaultPlayerActive());
						
						String sharedPrefKey = SharedPrefsHandler.defaulPlayerKey;
						vh.checkCB.setTag(sharedPrefKey);
						

					} else if (title.equals(getResources().getString(
							R.string.default_mail))) {
						vh.checkCB
								.setChecked(sharedPreferencesHandler_settings
										.isDefaultEmailAppActive());
						String sharedPrefKey = SharedPrefsHandler.defaultEmailKey;
						vh.checkCB.setTag(sharedPrefKey);

					} else if (title.equals(getResources().getString(
							R.string.Hotmail))) {
						vh.checkCB.setChecked(sharedPreferencesHandler_settings
										.isHotmailActive());
						String sharedPrefKey = SharedPrefsHandler.hotmailKey;
						
						vh.checkCB.setTag(sharedPrefKey);
					} else if (title.equals(getResources().getString(
							R.string.Gmail))) {
						vh.checkCB.setChecked(sharedPreferencesHandler_settings
								.isGmailActive());
						String sharedPrefKey = SharedPrefsHandler.gmailKey;
						
						vh.checkCB.setTag(sharedPrefKey);
					} else if (title.equals(getResources().getString(
							R.string.enable_disable_all_notif))) {
						vh.checkCB.setChecked(sharedPreferencesHandler_settings
								.areAllNotifsActive());
						String sharedPrefKey = SharedPrefsHandler.allNotifsActiveKey;
						
						vh.checkCB.setTag(sharedPrefKey);
					}
				}

	        	break;
	         
	        // A recycled big-row view always has a BigRowSettingsViewHolder tag, because views are
	        // only recycled within the same view type.
	        case BIG_ROW_DESIGN:
	        	// A null convertView is inflated and given a holder; otherwise the holder stored
	        	// in its tag is reused.
	        	if (convertView == null) {
	        		LayoutInflater inflater = (LayoutInflater) context
	        	 	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        		convertView = inflater.inflate(R.layout.row_settings_big, parent, false);
	        		bvh = new BigRowSettingsViewHolder(convertView);
	        		convertView.setTag(bvh);
	        	} else {
	        		bvh = (BigRowSettingsViewHolder) convertView.getTag();
	        	}
	        	bvh.setRowData();
	        	break;
	        	
	         }
	         
	         
	         // Returns the inflated or recycled view, now bound to the row at this position.
	         return convertView;
	     }
	 }
	 
	 

}
