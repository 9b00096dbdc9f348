/*
 * Turns the DFU library's progress and error broadcasts into toasts shown on the context given to
 * the constructor, not the one passed to onReceive. Each broadcast is keyed by its action plus its
 * integer EXTRA_DATA, and a broadcast whose key equals the last handled one is dropped. On error
 * the service's notification is also cancelled shortly afterwards.
 */
package com.welreZo.ble;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.welreZo.R;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DFUNotifications extends BroadcastReceiver {

	
	Context _context = null;

	
	public DFUNotifications(Context context){
		_context = context;
	}
	/**
	 * Key of the last handled broadcast; it is stored only after a broadcast passes the check, so
	 * two progress broadcasts of 50 in a row show once, and 51 after them passes.
	 */
	String oldAction = null;
	int oldExtra = -100;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int extra = intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0);

		Log.i("DFUNotifications", "action: " + action);

		// This avoids duplicated broadcasts
		if (action.equals(oldAction) && extra == oldExtra) {
			return; 
		}

		if (DfuBaseService.BROADCAST_PROGRESS.equals(action)) {
			int completed = intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0);

			Log.i("DFUNotifications", "dfu completed: " + completed + "%");
			
			if (completed == DfuBaseService.PROGRESS_STARTING){
				Toast.makeText(_context, R.string.running_DFU, Toast.LENGTH_LONG).show();
			}
			if (completed == DfuBaseService.PROGRESS_COMPLETED) {
				Toast.makeText(_context, R.string.DFU_ended_success, Toast.LENGTH_LONG).show();
				Log.i("DFUNotifications", "dfu completed");
			}

		} else if (DfuBaseService.BROADCAST_ERROR.equals(action)) {
			Toast.makeText(_context, R.string.DFU_ended_error, Toast.LENGTH_LONG).show();
			// clear the DFU notification
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Runs 200 ms after the error toast on the looper of the thread that received
					// the broadcast, since the no-argument Handler binds to the current thread.
					final NotificationManager manager = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(DfuBaseService.NOTIFICATION_ID);
				}
			}, 200);
		}

		oldAction = action;
		oldExtra = extra;
	}
	
	
	
}
