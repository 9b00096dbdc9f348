/*
 * Checks that touching the red band of the basic-colours picker stores red for the selected event
 * and tints every LED image. The test opens tab 0 and taps row 2 to select event 2. It then moves
 * the pager to page 1 and touches the picker. A point given in drawable pixels is mapped into view
 * coordinates and sent as an ACTION_DOWN event. The test then checks the stored colour, the centre
 * LED, the row's circle and the picker's drawable.
 */
package com.welreZo.tab_notif;

import static com.welreZo.TabScreen.idle;
import static com.welreZo.TabScreen.row;
import static com.welreZo.TabScreen.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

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
public class NotifBasicColorsPageFragmentTest {
    @Before
    public void reset() {
        AppState.reset();
    }

    @Test
    public void tapOnRedBandStoresRedForSelectedEventAndTintsLeds() {
        MainActivity activity = TabScreen.open(0);
        ListView list = activity.findViewById(R.id.notificaciones_LV);
        // Selecting row 2 makes Constants.eventNames[2] the event the picker writes to, which is
        // the key checked below.
        tapRow(list, 2);
        ((ViewPager) activity.findViewById(R.id.notificaciones_VP)).setCurrentItem(1);
        idle();
        ImageView picker = activity.findViewById(R.id.imBasicColors);

        // Traced, this gives x = 35 and y = 4 * 20 + 10 = 90, halfway down the fifth 20 px band.
        float[] point = {35, 4 * 20 + 10}; // middle of the RED band (5th of 7, 20 px each)
        // The image matrix carries any scaling or offset of the drawable inside the view. Mapping
        // through it keeps the touch on the red band whatever size the view has.
        picker.getImageMatrix().mapPoints(point);
        // Down time, event time and meta state are all 0. Only the action and the mapped
        // coordinates matter to the picker.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        idle();

        assertEquals(Color.RED, SharedPrefsHandler.getInstance().getLedColor(Constants.eventNames[2]));
        // The filters below are compared with assertEquals against a new filter of the same colour
        // and SRC_IN mode, so the check depends on the filter's equality.
        PorterDuffColorFilter red = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        assertEquals(red, ((ImageView) activity.findViewById(R.id.notificaciones_imagen_LED_centro)).getColorFilter());
        // The same tint must also reach the circle image in the selected list row, not only the
        // centre LED.
        assertEquals(red, ((ImageView) row(list, 2).findViewById(R.id.list_image)).getColorFilter());
        // Robolectric's drawable shadow records the resource the drawable was made from. This
        // shows the picker image was swapped to rojo_on.
        assertEquals(R.drawable.rojo_on, shadowOf(picker.getDrawable()).getCreatedFromResId());
    }
}
