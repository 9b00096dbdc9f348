/*
 * Checks how the preferences handler stores an event's response: six bytes (buzzer, LED state,
 * three colour bytes, LED time) saved as a twelve-digit hex string. Each test resets the app
 * statics and sets up the notification preferences on the Robolectric application. stored() reads
 * the raw string, so the tests check both the stored text and the decoded bytes.
 */
package com.welreZo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsHandlerTest {
    /**
     * The second event name, used as the event under test.
     */
    private static final String SMS = Constants.eventNames[1];
    private SharedPrefsHandler prefs;

    @Before
    public void init() {
        AppState.reset();
        prefs = SharedPrefsHandler.getInstance();
        prefs.initForNotifications(RuntimeEnvironment.getApplication());
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    private String stored(String event) {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(SharedPrefsHandler.EVENT_RESPONSES_PREFS, Context.MODE_PRIVATE)
                .getString(event, null);
    }

    @Test
    public void eventResponseDefaultsToBuzzerOffContinuousBlackFiveSeconds() {
        // The defaults are buzzer 3, LED state 1, colour 0,0,0 and time 5; buzzer 3 reads back as
        // not active.
        assertArrayEquals(bytes(3, 1, 0, 0, 0, 5), prefs.getEventByteResponse(SMS));
        assertFalse(prefs.isBuzzerStateActiveForEvent(SMS));
        assertEquals(1, prefs.getLedState(SMS));
        assertEquals(5, prefs.getLedTime(SMS));
        assertEquals(Color.BLACK, prefs.getLedColor(SMS)); // opaque black, never 0
    }

    @Test
    public void eachSetterReplacesOnlyItsOwnPartOfTheEventResponse() {
        prefs.setLedColor(SMS, Color.RED);
        assertEquals("0301FF000005", stored(SMS));
        prefs.setBuzzerState(SMS, SharedPrefsHandler.BUZZER_SHORT_ON);
        assertEquals("0101FF000005", stored(SMS));
        prefs.setLedState(SMS, SharedPrefsHandler.LED_BREATH);
        assertEquals("0103FF000005", stored(SMS));
        // The time string "10" is stored as hex digits, so the byte read back is 0x10, not 10.
        prefs.setLedTime(SMS, "10");
        assertArrayEquals(bytes(1, 3, 0xFF, 0, 0, 0x10), prefs.getEventByteResponse(SMS));
        assertTrue(prefs.isBuzzerStateActiveForEvent(SMS));
        assertEquals(Color.RED, prefs.getLedColor(SMS));

        prefs.setLedColor(SMS, 0x80000A0B); // alpha dropped, six hex digits kept
        assertArrayEquals(bytes(1, 3, 0x00, 0x0A, 0x0B, 0x10), prefs.getEventByteResponse(SMS));
        assertEquals(0xFF000A0B, prefs.getLedColor(SMS));
        // Event 0 was never set and still holds the defaults, so each setter changes only its own
        // event.
        assertArrayEquals(bytes(3, 1, 0, 0, 0, 5), prefs.getEventByteResponse(Constants.eventNames[0]));
    }
}
