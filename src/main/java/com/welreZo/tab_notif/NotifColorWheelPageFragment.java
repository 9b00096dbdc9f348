/*
 * Shows a colour wheel page and broadcasts the colour under the finger while it is dragged. As on
 * the basic palette page, instances come from create so onCreate can read the page number. The
 * touch handler maps every event to a clamped bitmap pixel before looking at the action. A press
 * only logs coordinates, while each move over a non-black pixel sends its ARGB value with the same
 * action and extra names the palette page uses.
 */
package com.welreZo.tab_notif;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreZo.R;

public class NotifColorWheelPageFragment extends Fragment {

	public static final String ARG_PAGE = "page";
	public ImageView colorWheel, colorPicker;
	private int mPageNumber;

	float eventY, eventX;
	public Bitmap bitmap;

	public static NotifColorWheelPageFragment create(int pageNumber) {

		NotifColorWheelPageFragment fragment = new NotifColorWheelPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;

	}

	public NotifColorWheelPageFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is null unless the fragment was built through create.
		mPageNumber = getArguments().getInt(ARG_PAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_notifications_color_wheel, null);

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Decima Light.otf");

		// Titulo
		TextView title = (TextView) rootView.findViewById(R.id.colorWheelTitle);
		title.setTypeface(tf);

		colorWheel = (ImageView) rootView.findViewById(R.id.imColorWheel);

		colorWheel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The pixel is read for every event, before the action is known, via the inverse
				// image matrix and clamping to the bitmap edges.
				float eventX = event.getX();
				float eventY = event.getY();

				float[] eventXY = new float[] { eventX, eventY };

				Matrix invertMatrix = new Matrix();
				((ImageView) v).getImageMatrix().invert(invertMatrix);

				invertMatrix.mapPoints(eventXY);
				int x = (int) eventXY[0];
				int y = (int) eventXY[1];

				ImageView imageView = (ImageView) v;
				Drawable d = imageView.getDrawable();

				bitmap = ((BitmapDrawable) d).getBitmap();

				if (x < 0) {
					x = 0;
				} else if (x > bitmap.getWidth() - 1) {
					x = bitmap.getWidth() - 1;
				}

				if (y < 0) {
					y = 0;
				} else if (y > bitmap.getHeight() - 1) {
					y = bitmap.getHeight() - 1;
				}

				// Get the pixel
				int pixel = bitmap.getPixel(x, y);

				int pixelRed = Color.red(pixel);
				int pixelBlue = Color.blue(pixel);
				int pixelGreen = Color.green(pixel);

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					// Raw coordinates are relative to the screen, getX and getY to the view.
					Log.i("Notif color wheel", "eventRawX: " + event.getRawX());
					Log.i("Notif color wheel", "eventRawY: " + event.getRawY());
					Log.i("Notif color wheel", "eventX: " + event.getX());
					Log.i("Notif color wheel", "eventY: " + event.getY());

					break;

				case MotionEvent.ACTION_MOVE:
					Log.i("MotionEvent", "MOVE");

					// Black or transparent pixels outside the wheel send nothing.
					if (!(pixelRed == 0 && pixelGreen == 0 && pixelBlue == 0)) {

						broadcastUpdate(
								"com.welrezo.ble.ACTION_COLOR_CHANGED",
								pixel);

						Log.i("Notif color wheel", "eventRawX: " + event.getRawX());
						Log.i("Notif color wheel", "eventRawY: " + event.getRawY());
						Log.i("Notif color wheel", "eventX: " + event.getX());
						Log.i("Notif color wheel", "eventY: " + event.getY());
					}

					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}

				// Consuming the event keeps move events coming for this gesture, and those are
				// where colours are sent.
				return true;
			}

		});

		return rootView;

	}

	/**
	 * Puts the full ARGB int under EXTRA_COLOR; getActivity must be non-null, so the fragment has
	 * to be attached.
	 */
	private void broadcastUpdate(final String action, int value) {

		final Intent intent = new Intent(action);
		intent.putExtra("com.welrezo.ble.EXTRA_COLOR", value);
		getActivity().sendBroadcast(intent);
	}

	public int getPageNumber() {
		return mPageNumber;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
