/*
 * Lists the BLE devices found by the adapter's LE scan while the activity is in front, and
 * finishes with the address of the tapped device as its result. Scan hits are posted to the UI
 * thread before the adapter changes. A device getPosition already finds in the list is not added
 * again.
 */
package com.welreZo.ble;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welreZo.R;
import com.welreZo.tab_settings.TabSettingsActivity;

/**
 * Scans for BLE devices while shown and returns the address of the one tapped. Back returns no
 * address.
 */
public class DeviceListActivity extends ListActivity {

	private BluetoothAdapter mBluetoothAdapter;
	private DeviceAdapter mDevices;

	/**
	 * Scan hits arrive through the platform callback. ArrayAdapter.add runs on the UI thread and
	 * refreshes the list.
	 */
	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mDevices.getPosition(device) < 0) {
						mDevices.add(device);
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		mDevices = new DeviceAdapter();
		setListAdapter(mDevices);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The scan runs only between onResume and onPause, so a hidden list stops scanning.
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent result = new Intent();
		// The result is keyed by the settings tab's constant, under which the caller reads it
		// back.
		result.putExtra(TabSettingsActivity.EXTRAS_DEVICE_ADDRESS, mDevices.getItem(position).getAddress());
		setResult(RESULT_OK, result);
		finish();
	}

	private class DeviceAdapter extends ArrayAdapter<BluetoothDevice> {
		DeviceAdapter() {
			super(DeviceListActivity.this, R.layout.device_element);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when there is one. A device with no name gives a null, which
			// TextView shows as empty text.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.device_element, parent, false);
			}
			BluetoothDevice device = getItem(position);
			((TextView) convertView.findViewById(R.id.name)).setText(device.getName());
			((TextView) convertView.findViewById(R.id.address)).setText(device.getAddress());
			return convertView;
		}
	}
}
