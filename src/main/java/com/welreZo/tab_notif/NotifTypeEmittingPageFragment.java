/*
 * A ViewPager page lets the user turn a buzzer on or off and pick an LED emission pattern, and
 * sends each change as a broadcast Intent through the host activity. A click on the toggle sends
 * its state as "true" or "false". A change in the radio group sends a string resource that names
 * the chosen pattern. Static fields keep the last inflated toggle and radio group. refreshView
 * copies buzzerChecked and ledTypeChecked into them, so onCreateView must run first.
 */
package com.welreZo.tab_notif;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welreZo.R;

public class NotifTypeEmittingPageFragment extends Fragment {

	public static boolean buzzerChecked;
	public static int ledTypeChecked;

	public static final String ARG_PAGE = "page";

	private int mPageNumber;	//pàgina del views pager

	/**
	 * These hold only the views from the most recent onCreateView and stay null until it runs.
	 */
	private static ToggleButton buzzerButton;
	private static RadioGroup rgTypes;

	/**
	 * Crea una nova instància d'aquest Fragment.
	 * 
	 * @param pageNumber
	 *            número de la pàgina a la ViewPager
	 * 
	 * @return una nova instància del fragment
	 */
	public static NotifTypeEmittingPageFragment create(int pageNumber) {
		NotifTypeEmittingPageFragment fragment = new NotifTypeEmittingPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public NotifTypeEmittingPageFragment() {
		// Required empty constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This relies on create() having set the arguments Bundle; a fragment built with the bare
		// constructor has none.
		mPageNumber = getArguments().getInt(ARG_PAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_notifications_type_emitting, container, false);

		// selecció de la tipografia
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Decima Light.otf");  
		TextView textTitle = (TextView) rootView.findViewById(R.id.tvTitleTypeEmitting);
		textTitle.setTypeface(tf);

		buzzerButton = (ToggleButton) rootView
				.findViewById(R.id.tbTypeEmittingBuzzer);
		buzzerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At click time isChecked already shows the new state, so the extra carries the
				// value after the toggle.
				broadcastUpdate("com.welrezo.ble.ACTION_BUZZER_CHANGED", String.valueOf(buzzerButton.isChecked()));
			}

		});

		rgTypes = (RadioGroup) rootView
				.findViewById(R.id.rgTypeEmitting);
		rgTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// An id outside the three cases, such as -1 when the group is cleared, leaves
				// state empty, and the empty string is still broadcast.
				String state = "";

				switch (checkedId) {

				case (R.id.notificacions_type_discont):
					state = getResources().getString(R.string.type_LED_discont);
					break;

				case (R.id.notificacions_type_constant):
					state = getResources().getString(R.string.type_LED_cont);
					break;

				case (R.id.notificacions_type_breath):
					state = getResources().getString(R.string.type_LED_breath);
					break;
				}

				broadcastUpdate("com.welrezo.ble.ACTION_TYPE_EMITTING_CHANGED", state);
			}

		});

		return rootView;
	}

	private void broadcastUpdate(final String action, final String change) {
		final Intent intent = new Intent(action);
		// The extra key depends on the action, so any other action is sent with no extra.
		if ("com.welrezo.ble.ACTION_BUZZER_CHANGED".equals(action)) {
			intent.putExtra("com.welrezo.ble.EXTRA_BUZZER_STATE", change);
		} else if ("com.welrezo.ble.ACTION_TYPE_EMITTING_CHANGED".equals(action)) {
			intent.putExtra("com.welrezo.ble.EXTRA_TYPE", change);
		}
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Retorna el número de la pàgina d'aquest fragment
	 * 
	 * @return número de la pàgina
	 */
	public int getPageNumber() {
		return mPageNumber;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Declaration order matters: refreshView maps ledTypeChecked 1, 2, 3 to constant,
	 * discontinuous and breath.
	 */
	protected enum LedImages {
		CONT_ON(R.id.notificacions_type_constant), DISCONT_ON(
				R.id.notificacions_type_discont), BREATH_ON(
						R.id.notificacions_type_breath);

		private final int id;

		LedImages(int id) {
			this.id = id;
		}

		public int getValue() {
			return id;
		}
	}

	public static void refreshView(){
		buzzerButton.setChecked(buzzerChecked);
		// ledTypeChecked is 1-based: 2 gives values()[1], DISCONT_ON, so the discontinuous button
		// is checked; 0 or above 3 throws. Changing the checked id also fires the listener, which
		// broadcasts again.
		rgTypes.check(LedImages.values()[ledTypeChecked - 1].getValue());
	}

}
