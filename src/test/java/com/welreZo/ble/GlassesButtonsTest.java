/*
 * Checks what the glasses' button bytes make the app do under the active app chosen in
 * preferences: toggle the audio recorder, change music volume or send play/pause to Spotify, and
 * play the search-phone alarm. It also checks the anti-loss alarm: it plays when the link drops,
 * but not when the user disconnects or when the glasses restart for an update. Alarms are spotted
 * through a Robolectric create listener that records every MediaPlayer the app makes.
 */
package com.welreZo.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.welreZo.AppState;
import com.welreZo.R;
import com.welreZo.SharedPrefsHandler;
import com.welreZo.audio_record.AudioRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlassesButtonsTest {
    private Application app;
    private SharedPrefsHandler prefs;
    /**
     * Filled by the create listener, in creation order.
     */
    private final List<MediaPlayer> alarms = new ArrayList<>();

    @Before
    public void freshApp() {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = SharedPrefsHandler.getInstance();
        // Both button and settings preferences are set up, since the tests set values in both.
        prefs.initForButtons(app);
        prefs.initForSettings(app);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> alarms.add(player));
    }

    /**
     * Only the most recent player counts; with none created there is no alarm.
     */
    private boolean alarmPlaying() {
        return !alarms.isEmpty() && alarms.get(alarms.size() - 1).isPlaying();
    }

    @Test
    public void recorderStartsAndStopsOnAShort() {
        prefs.setActiveApp(2);
        Glasses glasses = Glasses.connect(Glasses.FIRMWARE);
        // The first A short starts recording and creates the recorder album folder in external
        // storage; the second stops it.
        glasses.send(glasses.buttons, (byte) DiscoveryService.BUTTON_A_SHORT);
        assertTrue(AudioRecord.isRecording);
        assertTrue(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.recorder_album_name)).isDirectory());
        glasses.send(glasses.buttons, (byte) DiscoveryService.BUTTON_A_SHORT);
        assertFalse(AudioRecord.isRecording);
    }

    @Test
    public void musicRaisesVolumeAndSendsPlayPauseToSpotify() {
        prefs.setActiveApp(0);
        prefs.setSpotifyActive(true);
        Glasses glasses = Glasses.connect(Glasses.FIRMWARE);
        AudioManager audio = glasses.service.get().getSystemService(AudioManager.class);
        // The volume is read back after being set, and the checks are relative to it: A short
        // raises it one step, B short lowers it back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        glasses.send(glasses.buttons, (byte) DiscoveryService.BUTTON_A_SHORT);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        glasses.send(glasses.buttons, (byte) DiscoveryService.BUTTON_B_SHORT);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A long is expected to produce exactly two media-button broadcasts, each addressed to the
        // Spotify package and carrying the play/pause key code.
        glasses.send(glasses.buttons, (byte) DiscoveryService.BUTTON_A_LONG);
        List<Intent> keys = new ArrayList<>();
        // Every broadcast the app sent is recorded, so only media-button ones are kept.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                keys.add(intent);
            }
        }
        assertEquals(2, keys.size());
        for (Intent key : keys) {
            assertEquals(DiscoveryService.SPOTIFY_PACKAGE, key.getPackage());
            assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, ((KeyEvent) key.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        }
    }

    @Test
    public void aAndBShortPlaysTheSearchPhoneAlarmWhateverTheApp() {
        prefs.setActiveApp(1);
        Glasses glasses = Glasses.connect(Glasses.FIRMWARE);
        // A short alone plays no alarm under this app; A and B together plays it.
        glasses.send(glasses.buttons, (byte) DiscoveryService.BUTTON_A_SHORT);
        assertFalse(alarmPlaying());
        glasses.send(glasses.buttons, (byte) DiscoveryService.BUTTON_A_AND_B_SHORT);
        assertTrue(alarmPlaying());
    }

    @Test
    public void antilossAlarmsOnALostLinkNotOnTheUsersDisconnect() {
        prefs.setAntilossActive(true);
        Glasses glasses = Glasses.connect(Glasses.FIRMWARE);
        // Set after connecting; destroying the service then counts as the user's own disconnect,
        // which plays no alarm.
        prefs.setNeedsReconnection(false);
        glasses.service.destroy();
        assertFalse(alarmPlaying());

        glasses = Glasses.connect(Glasses.FIRMWARE);
        // A fresh connection whose link drops does play the alarm.
        glasses.loseLink();
        assertTrue(alarmPlaying());
    }

    @Test
    public void theUpdatesOwnLinkDropPlaysNoAlarmUntilLinkedAgain() {
        prefs.setAntilossActive(true);
        prefs.setNeedsReconnection(false);
        Glasses glasses = Glasses.connect("v2.3_150101"); // DFU mode written: the glasses restart
        // The drop right after writing DFU mode plays no alarm.
        glasses.loseLink();
        assertFalse(alarmPlaying());

        // Once a current version is read on reconnecting, the next drop plays the alarm again.
        glasses.firmware.setValue(Glasses.FIRMWARE);
        glasses.callback.onConnectionStateChange(glasses.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        glasses.loseLink();
        assertTrue(alarmPlaying());
    }
}
