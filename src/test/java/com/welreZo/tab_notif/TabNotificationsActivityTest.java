/*
 * Tests the notifications tab (tab 0): row switches, row selection, the LED circle and the row
 * type button. Each test resets the app, opens the tab and keeps the event list. textColor reads a
 * row's label colour, which the tests use to tell selection: WHITE means selected and GRAY means
 * not. Two tests check that selection survives a type-button click and that a return to the tab
 * shows row 0 selected again.
 */
package com.welreZo.tab_notif;

import static com.welreZo.TabScreen.row;
import static com.welreZo.TabScreen.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welreZo.AppState;
import com.welreZo.Constants;
import com.welreZo.MainActivity;
import com.welreZo.R;
import com.welreZo.SharedPrefsHandler;
import com.welreZo.TabScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabNotificationsActivityTest {
    private MainActivity activity;
    private ListView list;

    @Before
    public void start() {
        AppState.reset();
        activity = TabScreen.open(0);
        list = activity.findViewById(R.id.notificaciones_LV);
    }

    /**
     * Reads the colour currently applied to the row's label, after whatever selection change
     * preceded the call.
     */
    private int textColor(int position) {
        return ((TextView) row(list, position).findViewById(R.id.notificaciones_row_TV)).getCurrentTextColor();
    }

    @Test
    public void rowSwitchStoresEventActiveAndTapTogglesSelection() {
        SharedPrefsHandler prefs = SharedPrefsHandler.getInstance();
        // The switch of row 1 stores only eventNames[1] as active; event 0 stays inactive.
        row(list, 1).findViewById(R.id.notificaciones_row_SW).performClick();
        assertTrue(prefs.getIsEventActive(Constants.eventNames[1]));
        assertFalse(prefs.getIsEventActive(Constants.eventNames[0]));
        // A second click on the same switch turns the stored flag back off.
        row(list, 1).findViewById(R.id.notificaciones_row_SW).performClick();
        assertFalse(prefs.getIsEventActive(Constants.eventNames[1]));

        assertEquals(Color.WHITE, textColor(0)); // row 0 is selected when the tab opens
        tapRow(list, 2);
        assertEquals(Color.WHITE, textColor(2));
        assertEquals(Color.GRAY, textColor(0));
        // Tapping the selected row again clears the selection instead of keeping it.
        tapRow(list, 2);
        assertEquals(Color.GRAY, textColor(2));
    }

    @Test
    public void activeEventWithNoColourKeepsTheOffCircle() {
        row(list, 1).findViewById(R.id.notificaciones_row_SW).performClick();
        // A freshly activated event has no colour stored, so its circle image must carry no colour
        // filter at all.
        assertNull(((ImageView) row(list, 1).findViewById(R.id.list_image)).getColorFilter());
    }

    @Test
    public void typeButtonOfSelectedRowShowsAndKeepsItsLedType() {
        SharedPrefsHandler.getInstance().setLedState(Constants.eventNames[0], SharedPrefsHandler.LED_DISCONT);
        row(list, 0).findViewById(R.id.notificaciones_LED_Buzzer_button).performClick(); // row 0: selected
        TabScreen.idle();
        // The type-button click must not overwrite the stored state, which still reads 2.
        assertEquals(2, SharedPrefsHandler.getInstance().getLedState(Constants.eventNames[0]));
        // The radio sits on the pager page, outside the list, so it is looked up from the list's
        // root view.
        assertTrue(((RadioButton) list.getRootView().findViewById(R.id.notificacions_type_discont)).isChecked());
        // Pressing the type button of the selected row leaves the row selected.
        assertEquals(Color.WHITE, textColor(0));
    }

    @Test
    public void comingBackToTheTabShowsRowZeroSelected() {
        // Showing tab 1 and then tab 0 again replaces the tab's content. The list is therefore
        // looked up again before the row colour is read.
        TabScreen.show(activity, 1);
        TabScreen.show(activity, 0);
        list = activity.findViewById(R.id.notificaciones_LV);
        assertEquals(Color.WHITE, textColor(0));
    }
}
