/*
 * A fragment that lists notification events and lets the user pick one and set its LED color, LED
 * emission type and buzzer through a three-page pager. Each row has an active toggle, a buzzer
 * icon, an LED-type icon and a color circle, all read from SharedPrefsHandler. The click handler,
 * the adapter and the broadcast receiver share the selection fields lastSelectedText,
 * isLastRowSelected and lastSelectedTextKey. Color, buzzer and emission-type broadcasts write to
 * the selected event's key, then repaint the list. Row positions index both the localized string
 * array and Constants.eventNames, so the two arrays must stay in the same order.
 */
package com.welreZo.tab_notif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welreZo.BatteryImageHandler;
import com.welreZo.Constants;
import com.welreZo.R;
import com.welreZo.SharedPrefsHandler;

public class TabNotificationsActivity extends Fragment {

    /**
     * The receiver matches incoming intents against these three action strings, and senders must
     * use the same action and extra names.
     */
    public final static String ACTION_COLOR_CHANGED = "com.welrezo.ble.ACTION_COLOR_CHANGED";
    public final static String EXTRA_COLOR = "com.welrezo.ble.EXTRA_COLOR";

    public final static String ACTION_TYPE_EMITTING_CHANGED = "com.welrezo.ble.ACTION_TYPE_EMITTING_CHANGED";
    public final static String EXTRA_TYPE = "com.welrezo.ble.EXTRA_TYPE";

    public final static String ACTION_BUZZER_CHANGED = "com.welrezo.ble.ACTION_BUZZER_CHANGED";
    public final static String EXTRA_BUZZER_STATE = "com.welrezo.ble.EXTRA_BUZZER_STATE";

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Must match the three cases handled in getItem and in onPageSelected.
     */
    private static final int NUM_PAGES = 3;
    private ImageView pagerDots;

    /**
     * Holds the last color received; it is the default when a color broadcast has no EXTRA_COLOR,
     * so such a broadcast reapplies the previous color.
     */
    public int color = 0;
    /**
     * Localized text of the selected row, or null when no row is selected; getView compares each
     * row's text against it to choose white or gray.
     */
    private String lastSelectedText = null;
    /**
     * Set only by selectNotificationsRow and cleared only by desSelectLastNotificationsRow.
     */
    private boolean isLastRowSelected = false;
    public ImageView ledColor;
    private EventsArrayAdapter listViewAdapter = null;
    /**
     * Created in onCreateView; onPause and onResume call it, so they rely on the view having been
     * created first.
     */
    BatteryImageHandler batteryhandler = null;
    /**
     * Set on the first getView of a new row or on the first broadcast, whichever comes first;
     * every row bind reads from it.
     */
    private SharedPrefsHandler sharedPrefsHandler = null;
    /**
     * Internal event key matching lastSelectedText; deselecting a row does not clear it, so
     * broadcasts keep writing to the last selected event.
     */
    private String lastSelectedTextKey = null;
    private ListView listview = null;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mColorUpdateReceiver);

        batteryhandler.stopHandler();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Changes broadcast while the fragment is paused are not received and are never stored.
        getActivity().registerReceiver(mColorUpdateReceiver,	makeColorUpdateIntentFilter());
        batteryhandler.registerBatteryUpdateReceiver();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout params from the XML are not applied
        // against a container.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_notificaciones3, null);

        ImageView batteryImage = (ImageView) v.findViewById(R.id.notificaciones_batteryImage);
        batteryhandler = new BatteryImageHandler(batteryImage, getActivity());

        // The same asset font is loaded again in getView for every newly inflated row.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Decima Light.otf");

        TextView textIL = (TextView) v.findViewById(R.id.notificaciones_IL_TV);
        TextView textLED = (TextView) v.findViewById(R.id.notificaciones_LED_TV);
        TextView textNotifications = (TextView) v.findViewById(R.id.notificaciones_Notif);

        textIL.setTypeface(tf);
        textLED.setTypeface(tf);
        textNotifications.setTypeface(tf);

        ledColor = (ImageView) v.findViewById(R.id.notificaciones_imagen_LED_centro);

        pagerDots = (ImageView) v.findViewById(R.id.notif_pager_IV);
        //Pager del centro
        mPager = (ViewPager) v.findViewById(R.id.notificaciones_VP);
        // Child fragment manager, because the page fragments live inside this fragment rather than
        // directly in the activity.
        mPagerAdapter = new NotificationsPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int position) {
                // Swaps the dot indicator to match the page; positions outside 0 to 2 leave it
                // unchanged.
                switch (position) {
                    case 0:
                        pagerDots.setImageResource(R.drawable.pages_1);
                        break;
                    case 1:
                        pagerDots.setImageResource(R.drawable.pages_2);
                        break;
                    case 2:
                        pagerDots.setImageResource(R.drawable.pages_3);
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });


        listview = (ListView) v.findViewById(R.id.notificaciones_LV);
        // Creamos la lista tipoArray
        String[] values = this.getResources().getStringArray(R.array.notificacionesEventos);

        // The adapter keeps values; position i shows values[i] and reads prefs under
        // Constants.eventNames[i].
        listViewAdapter = new EventsArrayAdapter(this.getActivity(), values);
        listview.setAdapter(listViewAdapter);


        // por defecto, selecciona el primer elemento
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Example: with nothing selected, clicking row A selects it; clicking row B then
            // clears A and selects B; clicking B again deselects it, and one more click selects it
            // again. The row text is read from the clicked view, not from the position.
            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long rowId) {
                //Comprobamos si se ha deseleccionado previamente el elemento clickado
                if (lastSelectedText != null) {
                    if (!lastSelectedText
                            .equals(((TextView) view
                                    .findViewById(R.id.notificaciones_row_TV))
                                    .getText().toString())) {
                        // Si hay un elemento ponemos el actual en seleccionado y
                        // desmarcamos el anterior en caso de haberlo
                        // guardamos el ultimo elemento que se ha seleccionado
                        desSelectLastNotificationsRow();
                        selectNotificationsRow(view);
                    } else {
                        // Si el elemento que se clicka es el mismo y ya estaba
                        // seleccionado, lo deseleccionamos
                        // sino, se lo seleccionamos
                        if (isLastRowSelected){
                            desSelectLastNotificationsRow();
                        }
                        else {
                            selectNotificationsRow(view);
                        }
                    }
                } else {
                // si es la primera vez que se ejecuta selectedText sera nula,
                // ahora la llenamos
                    selectNotificationsRow(view);
                }

                // Needed because selectNotificationsRow only whitens the clicked view; the other
                // rows lose their white text and update their icons only when getView runs again.
                listViewAdapter.notifyDataSetChanged();
            }
        });
        // Selects row 0 when the view is created by simulating a click with a freshly inflated
        // row. That getView call also runs the first-time sharedPrefsHandler setup. A selection
        // kept from an earlier view is cleared first, so the click selects row 0 rather than
        // deselecting it.
        desSelectLastNotificationsRow();
        // ArrayAdapter's getItemId returns the position, so the id passed here is 0.
        listview.performItemClick(listViewAdapter.getView(0, null, null), 0, listview.getAdapter().getItemId(0));


        return v;
    }

    /**
     * Covers exactly the three actions that mColorUpdateReceiver branches on.
     */
    private static IntentFilter makeColorUpdateIntentFilter() {

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_COLOR_CHANGED);
        intentFilter.addAction(ACTION_TYPE_EMITTING_CHANGED);
        intentFilter.addAction(ACTION_BUZZER_CHANGED);

        return intentFilter;
    }

    /**
     * Whitens the given row view right away, then records its text and looks up the internal key
     * from that text, so the key always follows the text last selected.
     */
    private void selectNotificationsRow(View v) {

        isLastRowSelected = true;

        TextView selectedTextView = ((TextView) v
                .findViewById(R.id.notificaciones_row_TV));
        selectedTextView
                .setTextColor(android.graphics.Color.WHITE);

        lastSelectedText = selectedTextView.getText().toString();
        lastSelectedTextKey = getLastSelectedEventKey(lastSelectedText);

    }

    /**
     * Clears the flag and the text only; lastSelectedTextKey keeps its previous value.
     */
    private void desSelectLastNotificationsRow() {
        isLastRowSelected = false;
        lastSelectedText = null;

    }

    // Comprobamos si el buzzer está activo en el elemento de la lista que
    // tenemos como seleccionado
    private boolean isLastSelectedBuzzerActive() {
        // Returns false when no row is selected or the prefs handler has not been set up yet.
        if (isLastRowSelected && (sharedPrefsHandler != null)) {
            return sharedPrefsHandler.isBuzzerStateActiveForEvent(lastSelectedTextKey);
        } else {
            return false;
        }
    }

    // Comprobamos el tipo de LED que está activo en el elemento de la lista que
    // tenemos como seleccionado
    private int getLastSelectedLedType() {
        // Returns 1 when nothing is selected or prefs are not set up; 1 is the lowest LED type
        // getView can index.
        if (isLastRowSelected && (sharedPrefsHandler != null)) {
            return sharedPrefsHandler.getLedState(lastSelectedTextKey);
        } else {
            // Si no hay ninguno seleccionado devuelve 1
            return 1;
        }
    }


    /**
     * Linear search of the localized names, returning the key at the same index in
     * Constants.eventNames. It returns the first match when names repeat and null when the text
     * matches none.
     */
    private String getLastSelectedEventKey(String LastSelectedLocalEventName) {
        String key = null;
        String[] eventLocalNames = this.getResources().getStringArray(R.array.notificacionesEventos);
        for (int i = 0; i < eventLocalNames.length; i++) {
            String mEventLocalName = eventLocalNames[i];

            if (mEventLocalName.equals(LastSelectedLocalEventName)) {
                key = Constants.eventNames[i];
                break;
            }
        }

        return key;
    }


    /**
     * Also serves as the toggle listener for every row, finding the row's position from the
     * toggle's tag.
     */
    private class EventsArrayAdapter extends ArrayAdapter<String> implements CompoundButton.OnCheckedChangeListener {
        Context context;
        String[] values;

        public EventsArrayAdapter(Context context, String[] values) {
            super(context, R.layout.row_notificaciones, values);
            this.context = context;
            this.values = values;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Log.i("TabNotificationsActivity", "get view EventosArrayAdapter");

            ViewHolder mViewHolder;

            // A new row is inflated and its child views cached in a ViewHolder tag; a recycled row
            // reuses that holder without further lookups.
            if (convertView == null) {

                LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflator.inflate(R.layout.row_notificaciones, parent, false);

                mViewHolder = new ViewHolder();

                mViewHolder.textView = ((TextView) convertView.findViewById(R.id.notificaciones_row_TV));
                mViewHolder.buzzerIV = ((ImageView) convertView.findViewById(R.id.notificaciones_row_volumen_IV));
                mViewHolder.colorCircleIV = ((ImageView) convertView.findViewById(R.id.list_image));
                mViewHolder.LedTypeIV = ((ImageView) convertView.findViewById(R.id.notificaciones_row_LED_IV));
                mViewHolder.sw = ((ToggleButton) convertView.findViewById(R.id.notificaciones_row_SW));
                mViewHolder.buzzerAndLED = (Button) convertView.findViewById(R.id.notificaciones_LED_Buzzer_button);
                mViewHolder.buttonColorsNotif = (LinearLayout) convertView.findViewById(R.id.thumbnail);

                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Decima Light.otf");
                mViewHolder.textView.setTypeface(tf);

                convertView.setTag(mViewHolder);

                // Runs before any prefs read below; a recycled row can only exist after some row
                // took this branch, so the handler is set by the time the else branch runs.
                if (sharedPrefsHandler == null) {
                    SharedPrefsHandler.getInstance().initForNotifications(TabNotificationsActivity.this.getActivity());
                    sharedPrefsHandler = SharedPrefsHandler.getInstance();
                }
            } else {

                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // Obtenemos el nombre del evento en cada fila de la lista segun el
            // idioma
            String thisEvent = values[position];

            // Obtenemos el nombre del evento segun la nomeclatura interna
            String eventKey = Constants.eventNames[position];

            // Failsafe para evitar bugs...
            mViewHolder.textView.setText("");
            mViewHolder.textView.setText(thisEvent);

            // Si el elemento ha sido seleccionado, lo ponemos en blanco sino lo
            // tenemos en gris
            if (lastSelectedText != null) {
                // si el texto del lastSelectedText es el mismo que el nombre de
                // este evento, ponlo blanco
                if (lastSelectedText.equals(thisEvent)) {
                    mViewHolder.textView.setTextColor(android.graphics.Color.WHITE);
                } else {
                    mViewHolder.textView.setTextColor(android.graphics.Color.GRAY);
                }
            } else {
                mViewHolder.textView.setTextColor(android.graphics.Color.GRAY);
            }

            // En caso de click en el icono para los efectos de LED
            mViewHolder.buzzerAndLED.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes the click through the list's item handler with a fresh row view, so
                    // the selection logic runs before the pager is moved. A row already selected
                    // stays selected.
                    if (!isLastRowSelected || !values[position].equals(lastSelectedText))
                        listview.performItemClick(listViewAdapter.getView(position, null, null), position, listViewAdapter.getItemId(position));
                    // Reads the buzzer state and LED type only after the selection above has
                    // updated lastSelectedTextKey. The emission page gets them through static
                    // fields before it is shown and refreshed.
                    NotifTypeEmittingPageFragment.buzzerChecked = isLastSelectedBuzzerActive();
                    NotifTypeEmittingPageFragment.ledTypeChecked = getLastSelectedLedType();
                    mPager.setCurrentItem(2);
                    NotifTypeEmittingPageFragment.refreshView();

                }
            });
            // En caso de click en el icono para la selección del color
            mViewHolder.buttonColorsNotif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same selection guard as the LED button, then shows the color wheel on page
                    // 0.
                    if (!isLastRowSelected || !values[position].equals(lastSelectedText))
                        listview.performItemClick(listViewAdapter.getView(position, null, null), position, listViewAdapter.getItemId(position));
                    mPager.setCurrentItem(0);
                }
            });
            // Obtenemos la activación del evento sea True o False (recibido o no)
            boolean isSwitchChecked = sharedPrefsHandler.getIsEventActive(eventKey);

            // The listener is removed before setChecked, so setting a recycled toggle in code does
            // not fire onCheckedChanged and write a state change to prefs.
            mViewHolder.sw.setOnCheckedChangeListener(null);
            mViewHolder.sw.setChecked(isSwitchChecked);
            // onCheckedChanged parses this tag back to the row position.
            mViewHolder.sw.setTag(position);
            mViewHolder.sw.setOnCheckedChangeListener(this);


            // Obtenemos el valor del buzzer para este elemento
            int buzzerResponse = sharedPrefsHandler.getBuzzerState(eventKey);

            // Cleared first, so a recycled row shows no icon unless a case below sets one.
            // Example: state 3 or higher shows the off icon, 1 shows the on icon, and 0 or 2 shows
            // nothing.
            mViewHolder.buzzerIV.setImageResource(0);
            if (buzzerResponse >= 3) {
                mViewHolder.buzzerIV.setImageResource(BuzzerResp.BUZZER_OFF.getValue());
            } else if (buzzerResponse == 1) {
                mViewHolder.buzzerIV.setImageResource(BuzzerResp.BUZZER_ON.getValue());
            }

            // Obtenemos el tipo de LED configurado (1, 2 o 3) para este elemento
            int emType = sharedPrefsHandler.getLedState(eventKey);
            // emType must be 1 to 3: on icons sit at indexes 0 to 2 and off icons at 3 to 5.
            // Example: emType 2 gives index 1 (DISCONT_ON) or index 4 (DISCONT_OFF). Other values
            // make values() indexing throw.
            mViewHolder.LedTypeIV.setImageResource(0);

            // emType corresponde a los valores de LedEmit (los apagados van 3 posiciones después)
            if (lastSelectedText == null && !isSwitchChecked) {
                // si no hemos clickado en ninguna fila pintamos los emision
                // normales en gris
                int resourseForMyLedEmit = LedEmit.values()[emType+3-1].getValue();
                mViewHolder.LedTypeIV.setImageResource(resourseForMyLedEmit);

            } else if (!isSwitchChecked && (!lastSelectedText.equals(mViewHolder.textView.getText().toString()) || !isLastRowSelected)) {

                // Pintamos el resto de elementos en gris
                int resourseForMyLedEmit = LedEmit.values()[emType+3-1].getValue();
                mViewHolder.LedTypeIV.setImageResource(resourseForMyLedEmit);
            } else {
                // Aquí pintamos el elemento seleccionado LED general
                int resourseForMyLedEmit = LedEmit.values()[emType-1].getValue();
                mViewHolder.LedTypeIV.setImageResource(resourseForMyLedEmit);
            }

            // Reset on every bind, so a recycled row does not keep the previous row's tint.
            mViewHolder.colorCircleIV.clearColorFilter();
            mViewHolder.colorCircleIV.setImageDrawable(getResources().getDrawable(R.drawable.notifications_list_color_off));

            // A row gets a colored circle when its toggle is on or it is the selected row. When
            // lastSelectedText is null, the toggle must be on, and the inner check short-circuits
            // before reading the text.
            if ((lastSelectedText != null) || isSwitchChecked) {
                if (isSwitchChecked || (lastSelectedText.equals(thisEvent) && isLastRowSelected)) {
                    mViewHolder.colorCircleIV.setImageDrawable(getResources().getDrawable(R.drawable.notificaciones_lista_color_bt));

                    // This local shadows the color field, so the row's stored color never affects
                    // the center LED preview.
                    int color = sharedPrefsHandler.getLedColor(eventKey);

                    // A stored color of 000000, read back as opaque black, means no color has been
                    // set, so the circle keeps the off drawable.
                    if (color != Color.BLACK) {
                        mViewHolder.colorCircleIV.setColorFilter(color,PorterDuff.Mode.SRC_IN);
                    } else {
                        mViewHolder.colorCircleIV.clearColorFilter();
                        mViewHolder.colorCircleIV.setImageDrawable(getResources().getDrawable(R.drawable.notifications_list_color_off));
                    }

                } else {

                    mViewHolder.colorCircleIV.clearColorFilter();

                    mViewHolder.colorCircleIV.setImageDrawable(getResources().getDrawable(R.drawable.notifications_list_color_off));
                }
            }

            return convertView;
        }

        /**
         * Writes the toggled state for the event at the tag's position, then repaints every row so
         * the LED icon and color circle follow the new active state.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            int tag = Integer.parseInt(buttonView.getTag().toString());

            if (isChecked) {
                sharedPrefsHandler.setIsEventActive(Constants.eventNames[tag], true);
                listViewAdapter.notifyDataSetChanged();

            } else {

                sharedPrefsHandler.setIsEventActive(Constants.eventNames[tag], false);
                listViewAdapter.notifyDataSetChanged();
            }
        }


    }

    /**
     * Caches one row's child views in that row's tag, so rebinding skips findViewById.
     */
    class ViewHolder {
        TextView textView;
        ImageView colorCircleIV;
        ImageView buzzerIV;
        ImageView LedTypeIV;
        ToggleButton sw;
        Button buzzerAndLED;
        LinearLayout buttonColorsNotif;
    }


    /**
     * Every change is stored under lastSelectedTextKey. With no key yet, only the center LED
     * preview is updated, and a buzzer or type broadcast does nothing.
     */
    private final BroadcastReceiver mColorUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Sets up the handler here as well, because a broadcast can arrive before any row has
            // been built.
            if (sharedPrefsHandler == null) {
                SharedPrefsHandler.getInstance().initForNotifications(TabNotificationsActivity.this.getActivity());
                sharedPrefsHandler = SharedPrefsHandler.getInstance();
            }

            final String action = intent.getAction();

            if (ACTION_COLOR_CHANGED.equals(action)) {

                color = intent.getIntExtra(EXTRA_COLOR, color);

                Log.i("TabNotifications", "ColorRed: " + String.valueOf(Color.red(color)) + "\n" + " ColorGreen: " + String.valueOf(Color.green(color)) + "\n" + " ColorBlue: "
                        + String.valueOf(Color.blue(color)));

                // The center preview is tinted even when no event has been selected.
                ledColor.setColorFilter(color, PorterDuff.Mode.SRC_IN);


                if (lastSelectedTextKey != null) {
                    sharedPrefsHandler.setLedColor(lastSelectedTextKey, color);
                    listViewAdapter.notifyDataSetChanged();
                }

            } else if (ACTION_BUZZER_CHANGED.equals(action)) {

                if (lastSelectedTextKey != null) {

                    // "true" stores BUZZER_SHORT_ON and "false" stores BUZZER_OFF. Any other
                    // string stores nothing but still repaints the list, and a missing extra makes
                    // equals throw.
                    String buzzerState = intent.getStringExtra(EXTRA_BUZZER_STATE);

                    if (buzzerState.equals("true")) {
                        sharedPrefsHandler.setBuzzerState(lastSelectedTextKey, SharedPrefsHandler.BUZZER_SHORT_ON);

                    } else if (buzzerState.equals("false")) {
                        sharedPrefsHandler.setBuzzerState(lastSelectedTextKey, SharedPrefsHandler.BUZZER_OFF);
                    }
                    listViewAdapter.notifyDataSetChanged();
                }
            } else if (ACTION_TYPE_EMITTING_CHANGED.equals(action)) {

                if (lastSelectedTextKey != null) {

                    String type = intent.getStringExtra(EXTRA_TYPE);
                    // Compared against localized resource strings, so the sender must send the
                    // same resource text. An unmatched type stores nothing.
                    if (type.equals(getString(R.string.type_LED_cont))) {
                        sharedPrefsHandler.setLedState(lastSelectedTextKey, SharedPrefsHandler.LED_CONT);

                    } else if (type.equals(getString(R.string.type_LED_discont))) {
                        sharedPrefsHandler.setLedState(lastSelectedTextKey, SharedPrefsHandler.LED_DISCONT);

                    } else if (type.equals(getString(R.string.type_LED_breath))) {
                        sharedPrefsHandler.setLedState(lastSelectedTextKey, SharedPrefsHandler.LED_BREATH);
                    }
                    listViewAdapter.notifyDataSetChanged();
                }
            }
        }

    };








    /**
     * Maps the two buzzer icons getView shows to their drawable resource ids.
     */
    protected enum BuzzerResp {
        BUZZER_ON(R.drawable.notifications_list_buzzer_on),
        BUZZER_OFF(R.drawable.notifications_list_buzzer_off);

        private final int id;

        BuzzerResp(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * Order matters: getView indexes values() by position, with the three on icons first and the
     * three off icons after them in the same type order.
     */
    protected enum LedEmit {
        CONT_ON(R.drawable.notifications_list_continuos_on),
        DISCONT_ON(R.drawable.notifications_list_blink_on),
        BREATH_ON(R.drawable.notifications_list_breathing_on),
        CONT_OFF(R.drawable.notifications_list_continuos_off),
        DISCONT_OFF(R.drawable.notifications_list_blink_off),
        BREATH_OFF(R.drawable.notifications_list_breathing_off);

        private final int id;

        LedEmit(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * Builds one page fragment per position. FragmentPagerAdapter keeps created pages, so getItem
     * runs once per position unless the pages are destroyed.
     */
    private class NotificationsPagerAdapter extends FragmentPagerAdapter {
        public NotificationsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment tempFragment= null;
            switch (position){
                case 0: {
                    tempFragment = NotifColorWheelPageFragment.create(position);
                    break;
                }
                case 1: {
                    tempFragment = NotifBasicColorsPageFragment.create(position);
                    break;
                }
                case 2: {
                    tempFragment = NotifTypeEmittingPageFragment.create(position);
                    break;
                }
                // Not reached through getCount, which limits positions to 0 to 2; any other
                // position falls back to the color wheel.
                default:
                    tempFragment = NotifColorWheelPageFragment.create(position);
            }

            return tempFragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
