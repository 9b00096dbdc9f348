/*
 * Checks the LED/buzzer type page of the notifications tab against stored state. Setup resets the
 * app and initialises SharedPrefsHandler with the Robolectric application. It then stores
 * LED_DISCONT for the event held in SMS. The test opens tab 0 and presses the type button of row
 * 1, and expects the pager on page 2 showing the buzzer off and the discontinuous radio checked.
 * It then turns the buzzer on and picks breath. Only that event's stored buzzer and LED state may
 * change.
 */
package com.welreZo.tab_notif;

import static com.welreZo.TabScreen.idle;
import static com.welreZo.TabScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ToggleButton;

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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifTypeEmittingPageFragmentTest {
    /**
     * Index 1 matches list row 1, whose type button the test presses.
     */
    private static final String SMS = Constants.eventNames[1];
    private SharedPrefsHandler prefs;

    @Before
    public void storeBlinkingForSms() {
        AppState.reset();
        prefs = SharedPrefsHandler.getInstance();
        // The handler is initialised before the LED state is written. Both happen before the tab
        // opens, so the page reads the stored value.
        prefs.initForNotifications(RuntimeEnvironment.getApplication());
        prefs.setLedState(SMS, SharedPrefsHandler.LED_DISCONT);
    }

    @Test
    public void rowTypeButtonOpensPageWithEventStateAndStoresChanges() {
        MainActivity activity = TabScreen.open(0);
        ListView list = activity.findViewById(R.id.notificaciones_LV);
        row(list, 1).findViewById(R.id.notificaciones_LED_Buzzer_button).performClick();
        idle();
        // The type button must switch the pager to page index 2.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.notificaciones_VP)).getCurrentItem());
        ToggleButton buzzer = activity.findViewById(R.id.tbTypeEmittingBuzzer);
        assertFalse(buzzer.isChecked());
        // The checked radio mirrors the LED_DISCONT value stored in setup, not a default.
        assertTrue(((RadioButton) activity.findViewById(R.id.notificacions_type_discont)).isChecked());

        buzzer.performClick();
        activity.findViewById(R.id.notificacions_type_breath).performClick();
        idle();
        assertTrue(prefs.isBuzzerStateActiveForEvent(SMS));
        // After tapping the breath radio, the stored LED state for SMS reads 3.
        assertEquals(3, prefs.getLedState(SMS));
        assertEquals(1, prefs.getLedState(Constants.eventNames[0])); // the other events keep theirs
        assertFalse(prefs.isBuzzerStateActiveForEvent(Constants.eventNames[0]));
    }
}
