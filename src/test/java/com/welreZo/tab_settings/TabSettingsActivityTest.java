/*
 * Tests the settings tab (tab 4), which mixes checkbox rows, link rows and disabled rows in one
 * ListView. A checkbox on a row writes its own preference key and nothing else. Item clicks on
 * link rows start the matching intent, read back from the activity's Robolectric shadow. A later
 * test checks that turning all notifications off is still shown after leaving the tab and coming
 * back.
 */
package com.welreZo.tab_settings;

import static com.welreZo.TabScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;

import com.welreZo.AppState;
import com.welreZo.MainActivity;
import com.welreZo.R;
import com.welreZo.SharedPrefsHandler;
import com.welreZo.TabScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabSettingsActivityTest {
    private MainActivity activity;
    private ListView list;

    @Before
    public void start() {
        AppState.reset();
        activity = TabScreen.open(4);
        list = activity.findViewById(R.id.settings_LV);
    }

    private void click(int position) { // performItemClick with a row bound by the list's adapter
        // The position is passed as both the item position and its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void spotifyCheckboxStoresItsKey() {
        SharedPrefsHandler prefs = SharedPrefsHandler.getInstance();
        assertFalse(prefs.isSpotifyActive());
        list.setSelection(4); // scroll the Spotify row into view
        row(list, 4).findViewById(R.id.settings_cB).performClick();
        assertTrue(prefs.isSpotifyActive());
        // Checking Spotify must not set the Google player flag beside it.
        assertFalse(prefs.isGooglePlayerActive());
        row(list, 4).findViewById(R.id.settings_cB).performClick();
        assertFalse(prefs.isSpotifyActive());
    }

    @Test
    public void linkRowsStartTheirIntentsAndSectionRowsNothing() {
        // Row 2 must open the system notification listener settings.
        click(2);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        // Row 9 opens a web page through ACTION_VIEW; only the http scheme of the data URI is
        // checked.
        click(9);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http", help.getData().getScheme());
        // Row 10 starts a chooser. The real ACTION_SEND intent is carried inside it under
        // EXTRA_INTENT.
        click(10);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Each getNextStartedActivity call takes the intent it returns out of the shadow's queue.
        // The null after clicking checkbox row 4 therefore means that click started nothing new.
        click(4);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(list.getAdapter().isEnabled(8)); // device info row
        assertFalse(list.getAdapter().isEnabled(0)); // section caption
    }

    @Test
    public void reopeningTheTabKeepsAllNotificationsOff() {
        assertTrue(SharedPrefsHandler.getInstance().areAllNotifsActive()); // first-run default
        // Unchecking row 1 stores all notifications as off.
        row(list, 1).findViewById(R.id.settings_cB).performClick();
        // Leaving for tab 1 and returning to tab 4 rebuilds the list, so it is fetched again. The
        // checkbox must then read from the stored value and stay unchecked.
        TabScreen.show(activity, 1);
        TabScreen.show(activity, 4);
        list = activity.findViewById(R.id.settings_LV);
        assertFalse(SharedPrefsHandler.getInstance().areAllNotifsActive());
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.settings_cB)).isChecked());
    }
}
