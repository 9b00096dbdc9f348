package com.welreZo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.welreZo.audio_record.AudioRecord;
import com.welreZo.ble.BluetoothLeService;

/**
 * The app keeps state in statics (preferences singleton, link state, recorder), which live on
 * across tests in Robolectric's sandbox. Each test starts from a fresh app with this.
 */
public class AppState {
    public static void reset() {
        ReflectionHelpers.setStaticField(SharedPrefsHandler.class, "sharedPrefsHandler", null);
        ReflectionHelpers.setStaticField(BluetoothLeService.class, "mConnectionState", 0);
        ReflectionHelpers.setStaticField(BluetoothLeService.class, "mBluetoothDeviceAddress", null);
        ReflectionHelpers.setStaticField(AudioRecord.class, "objRecord", null);
        AudioRecord.isRecording = false;
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Robolectric's media player plays nothing it has no media info for: the alarm lasts 1 s.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
