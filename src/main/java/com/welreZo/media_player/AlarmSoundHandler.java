/*
 * Plays one bundled alarm sound through a single MediaPlayer. Once the sound ends or stop is
 * called, the player is released and set to null. After that, both methods do nothing, and a new
 * handler is needed to play the sound again.
 */
package com.welreZo.media_player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.welreZo.R;

public class AlarmSoundHandler {
	
	private MediaPlayer mp = null;
	
	public AlarmSoundHandler(Context context) {
		this.mp = MediaPlayer.create(context, R.raw.alarm_sound5);
		this.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopAlarmSound();				
			}
		});
	}
	
	public void startAlarmSound(){
		if (this.mp != null) {
			this.mp.start();
			Log.i("AlarmSoundHandler", "start alarm");
		}
	}
	
	public void stopAlarmSound(){
		if (this.mp != null) {
			if (this.mp.isPlaying()){
				this.mp.stop();				
			}
			this.mp.reset();
			this.mp.release();
			// a released player must not be used again
			this.mp = null;
			Log.i("AlarmSoundHandler", "stop alarm");
		}
	}
}
