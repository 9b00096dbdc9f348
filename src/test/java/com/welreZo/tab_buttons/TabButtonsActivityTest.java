/*
 * Checks the group checkboxes of the buttons tab (tab 3) in Robolectric. Each test starts from
 * AppState.reset(), opens the tab and keeps its expandable list. Clicking a group checkbox must
 * store that group's index as the active app in SharedPrefsHandler and leave only that box
 * checked. Clicking it again must store -1.
 */
package com.welreZo.tab_buttons;

import static com.welreZo.TabScreen.row;
import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.welreZo.AppState;
import com.welreZo.R;
import com.welreZo.SharedPrefsHandler;
import com.welreZo.TabScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabButtonsActivityTest {
    private ExpandableListView groups;

    @Before
    public void start() {
        // Reset runs before the tab opens, so the screen is built from reset state and not from
        // values a previous test stored.
        AppState.reset();
        groups = TabScreen.open(3).findViewById(R.id.buttons_ELV);
    }

    private CheckBox box(int group) { // groups are collapsed, so list position = group position
        return row(groups, group).findViewById(R.id.buttons_group_row_CB);
    }

    @Test
    public void checkingRecorderAfterMusicStoresItAndUnchecksTheOthers() {
        box(0).performClick();
        assertEquals(0, SharedPrefsHandler.getInstance().getActiveApp());
        // Clicking a second group replaces the stored index rather than adding to it: 0 becomes 2.
        box(2).performClick();
        assertEquals(2, SharedPrefsHandler.getInstance().getActiveApp());
        // All three groups are checked, so the earlier box 0 and the untouched box 1 must both
        // read as unchecked.
        assertEquals(false, box(0).isChecked());
        assertEquals(false, box(1).isChecked());
        assertEquals(true, box(2).isChecked());

        box(2).performClick(); // unchecking leaves no active app
        assertEquals(-1, SharedPrefsHandler.getInstance().getActiveApp());
    }
}
