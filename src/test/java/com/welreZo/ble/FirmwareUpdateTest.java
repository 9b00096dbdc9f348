/*
 * Checks the firmware update path end to end against Robolectric: glasses reporting an older
 * version get the value 1 written to their DFU characteristic, and the service the app then starts
 * sends the bundled image through the DFU library to a Bootloader that answers on its own thread.
 * Glasses already on the current version get nothing written and no service started.
 * DfuBaseService's local broadcasts are also sent by hand to check that each phase shows one
 * toast.
 */
package com.welreZo.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.welreZo.AppState;
import com.welreZo.MainActivity;
import com.welreZo.TabScreen;
import com.welreZo.R;

import no.nordicsemi.android.dfu.DfuBaseService;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private Application app;

    @Before
    public void freshApp() {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void anOlderFirmwareIsSentThroughTheDfuServiceToTheCompletedToast() throws InterruptedException {
        Glasses glasses = Glasses.connect("v2.3_150101");
        assertArrayEquals(new byte[] { 1 }, glasses.dfu.getValue());
        assertEquals(app.getString(R.string.starting_DFU), ShadowToast.getTextOfLatestToast());
        // Installed before the DFU service starts, so the library's GATT connection to the same
        // address is intercepted and answered by the Bootloader.
        Bootloader bootloader = Bootloader.at(Glasses.ADDRESS); // the glasses restart into it
        // Rebuilds the service from the intent the app started, then runs its start command (flags
        // 0, start id 1) so the library works on that intent.
        Robolectric.buildService(DfuService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        String done = app.getString(no.nordicsemi.android.dfu.R.string.dfu_status_completed);
        Notification progress = null;
        // The library and Bootloader run on other threads, so this polls every 10 ms, at most 3000
        // times (about 30 seconds), until the notification with that id has the library's
        // completed title; if it never does, the assertions below fail.
        for (int i = 0; i < 3000 && (progress == null || !done.equals(String.valueOf(shadowOf(progress).getContentTitle()))); i++) {
            Thread.sleep(10);
            progress = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(283);
        }
        assertEquals(MainActivity.class.getName(), shadowOf(progress.contentIntent).getSavedIntent().getComponent().getClassName());
        TabScreen.idle();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.running_DFU)));
        assertEquals(app.getString(R.string.DFU_ended_success), ShadowToast.getTextOfLatestToast());
        // Holds bytes 0 to 23; the Bootloader only collects bytes after the size packet, up to the
        // summed sizes.
        byte[] bundled = new byte[24]; // the data bytes of res/raw/ble_app_ancs.hex
        for (int i = 0; i < bundled.length; i++) {
            bundled[i] = (byte) i;
        }
        assertArrayEquals(bundled, bootloader.image.toByteArray());
    }

    @Test
    public void theNeededFirmwareStartsNothing() {
        // The current version leaves the DFU characteristic unwritten and starts no service.
        Glasses glasses = Glasses.connect("v2.4_160507");
        assertNull(glasses.dfu.getValue());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Sends what the library would broadcast, with the given value as EXTRA_DATA.
     */
    private void libraryBroadcasts(String action, int data) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action).putExtra(DfuBaseService.EXTRA_DATA, data));
        TabScreen.idle();
    }

    @Test
    public void theLibrarysBroadcastsShowOneToastEach() {
        Glasses.connect(Glasses.FIRMWARE);
        // Trace: starting shows running, a second starting and progress 40 add none, completed
        // shows success, the lost-progress error shows failure, three toasts in all.
        libraryBroadcasts(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_STARTING);
        assertEquals(app.getString(R.string.running_DFU), ShadowToast.getTextOfLatestToast());
        libraryBroadcasts(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_STARTING);
        assertEquals(1, ShadowToast.shownToastCount());
        libraryBroadcasts(DfuBaseService.BROADCAST_PROGRESS, 40);
        assertEquals(1, ShadowToast.shownToastCount());
        libraryBroadcasts(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_COMPLETED);
        assertEquals(app.getString(R.string.DFU_ended_success), ShadowToast.getTextOfLatestToast());
        libraryBroadcasts(DfuBaseService.BROADCAST_ERROR, DfuBaseService.ERROR_PROGRESS_LOST);
        assertEquals(app.getString(R.string.DFU_ended_error), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
