/*
 * Shows the device battery level as one of six images in an ImageView, first from the level
 * DiscoveryService last recorded, then from BLE data broadcasts for the battery-level
 * characteristic. The constructor sets the first image and builds the receiver,
 * registerBatteryUpdateReceiver starts delivery, and stopHandler ends it, so those two calls must
 * come in that order.
 */
package com.welreZo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import com.welreZo.ble.DiscoveryService;
import com.welreZo.ble.GattAttributes;

public class BatteryImageHandler {
	
	ImageView  iv;
	int level;
	Context ctx;
	BroadcastReceiver batteryUpdateReceiver = null;
	
	public BatteryImageHandler(ImageView iv,Context ctx)
	{
		this.iv = iv;
		this.ctx = ctx;
		// Sets an image at once, before any broadcast arrives.
		int lastBattLevel = DiscoveryService.getLastBatteryLevel();
		updateBatteryImage(lastBattLevel);
		
		// Created here but only receives once registerBatteryUpdateReceiver() has been called.
		batteryUpdateReceiver = new BroadcastReceiver() {
			
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	String extra = intent.getStringExtra("com.weon.ble.EXTRA_DATA");
	        	String extraUUID = intent.getStringExtra("com.weon.ble.EXTRA_CHARACTERISTIC_UUID");
	        	
	    		// Other characteristics arrive under the same action and are ignored here.
	    		if(extraUUID.equals(GattAttributes.BATTERY_LEVEL_VALUE))
	    		{
	    			if (extra != null){
	    				// first byte of the value, as hex, is the battery percentage
	    				int currentBattLevel = Integer.parseInt(extra.substring(0,2), 16);
	    				// For example, a value starting "4B" parses to 75 and selects the 60
	    				// image.
	    				updateBatteryImage(currentBattLevel);
	    			}
	    				
	    		}
	    		
	    		
		    }
		};
	}
	
	public void registerBatteryUpdateReceiver()
	{
		ctx.registerReceiver(batteryUpdateReceiver,
    			new IntentFilter("com.weon.ble.ACTION_DATA_AVAILABLE"));

	}
	
	public void updateBatteryImage(int batteryLevel)
	{

		// Each band spans 20 points with its lower bound inclusive; anything below 20, negatives
		// included, shows the empty image, and values above 100 leave the image unchanged.
		if (batteryLevel < 20)
			iv.setImageResource(R.drawable.glasses_battery_signal_0);
		else if ((batteryLevel>=20) && (batteryLevel<40))
			iv.setImageResource(R.drawable.glasses_battery_signal_20);
		else if ((batteryLevel>=40) && (batteryLevel<60))
			iv.setImageResource(R.drawable.glasses_battery_signal_40);
		else if ((batteryLevel>=60) && (batteryLevel<80))
			iv.setImageResource(R.drawable.glasses_battery_signal_60);
		else if ((batteryLevel>=80) && (batteryLevel<100))
			iv.setImageResource(R.drawable.glasses_battery_signal_80);
		else if (batteryLevel==100)
			iv.setImageResource(R.drawable.glasses_battery_signal_100);
	}
	
	/**
	 * Must follow registerBatteryUpdateReceiver, since Android throws IllegalArgumentException
	 * when unregistering a receiver that was never registered.
	 */
	public void stopHandler()
	{
		ctx.unregisterReceiver(batteryUpdateReceiver);
	}
}
