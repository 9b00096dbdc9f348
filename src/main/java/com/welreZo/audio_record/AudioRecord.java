/*
 * Records microphone audio to a timestamped MPEG-4 file on external storage through one shared
 * instance, and shows a toast when recording starts, stops or cannot start. startRecording builds
 * and starts a new MediaRecorder and sets the static isRecording flag. stopRecording must follow a
 * successful start, because it uses that recorder and then releases it.
 */
package com.welreZo.audio_record;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.welreZo.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class that handles audio record logic
 * 
 */
public class AudioRecord{
	private static final String LOG_TAG = "AudioRecordTest";
	public static boolean isRunning = false;
	private MediaRecorder mRecorder = null;
	private MediaPlayer   mPlayer = null;
	private Context mContext = null;
	private static AudioRecord objRecord;
	public static boolean isRecording = false;
	public AudioRecord(Context ctx){
		mContext = ctx;
	}
	/**
	 * The instance keeps the Context from the first call, and later contexts are ignored.
	 */
	public static AudioRecord getInstance(Context ctx){
		if(objRecord == null){
			objRecord = new AudioRecord(ctx);
		}
		return objRecord;
	}

	public void startRecording() {
		// MediaRecorder needs the source, output format, file and encoder set before prepare, with
		// the format set before the encoder.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setOutputFile(getFilename());
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		try {
			mRecorder.prepare();
			mRecorder.start();
			isRecording = true;
			Toast.makeText(mContext, mContext.getResources().getString(R.string.RecordingStart), Toast.LENGTH_SHORT).show();

		} catch (IOException e) {
			// On failure the recorder is released and cleared, and isRecording keeps its previous
			// value.
			Log.e(LOG_TAG, "prepare() failed");
			mRecorder.release();
			mRecorder = null;
			Toast.makeText(mContext, mContext.getResources().getString(R.string.Recorder_not_available), Toast.LENGTH_SHORT).show();

		}
		
	}

	public void stopRecording() {
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
		Toast.makeText(mContext, mContext.getResources().getString(R.string.RecordingStop), Toast.LENGTH_SHORT).show();
		isRecording = false;
	}
	
	private String getFilename(){
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath, mContext.getString(R.string.recorder_album_name));
		if(!file.exists()){
			file.mkdirs();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String currentDateandTime = sdf.format(new Date());
		// The name is "weon_" followed by the time in yyyyMMdd_HHmmss form, inside a folder named
		// by a string resource; the folder is created if it is missing.
		return (file.getAbsolutePath() + "/weon_" + currentDateandTime + ".mp4");
	}
	
}
