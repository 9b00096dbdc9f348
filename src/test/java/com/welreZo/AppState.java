package com.welreZo;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    /**
     * Starts the app from its launcher intent and opens a tab: 0 notifications, 1 logo, 2 radar,
     * 3 buttons, 4 settings.
     */
    public static MainActivity startOnTab(int tab) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welrezo");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        return activity;
    }

    public static void idle() {
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
