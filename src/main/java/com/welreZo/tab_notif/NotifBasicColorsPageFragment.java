/*
 * Shows a basic colour palette page and broadcasts the ARGB value of each tapped colour. The
 * create factory stores the page number in the arguments, which onCreate reads, so instances must
 * be built through create. onCreateView attaches a touch handler that maps a press to a bitmap
 * pixel, highlights the matching swatch image and sends the pixel in a broadcast.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreZo.R;

public class NotifBasicColorsPageFragment extends Fragment {

	public static final String ARG_PAGE = "page";
	public ImageView basicColors;
	public Bitmap bitmap;
	private int mPageNumber;

	public static NotifBasicColorsPageFragment create(int pageNumber) {

		NotifBasicColorsPageFragment fragment = new NotifBasicColorsPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;

	}

	public NotifBasicColorsPageFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// getArguments is null when the fragment was not built through create, and this line then
		// throws.
		mPageNumber = getArguments().getInt(ARG_PAGE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_notifications_basic_colors, container, false);

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Decima Light.otf");

		// Titulo
		TextView title = (TextView) rootView.findViewById(R.id.textViewTitle);
		title.setTypeface(tf);

		basicColors = (ImageView) rootView.findViewById(R.id.imBasicColors);

		basicColors.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					float eventX = event.getX();
					float eventY = event.getY();
					float[] eventXY = new float[] { eventX, eventY };

					// The inverse image matrix turns the touch point from view space into bitmap
					// coordinates, which are then clamped to the bitmap bounds.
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

					// Black or transparent areas between swatches are ignored and nothing is
					// broadcast.
					if (pixelRed == 0 && pixelGreen == 0 && pixelBlue == 0) {
						break;
					}

					if (pixel == Color.WHITE) {

						basicColors
								.setImageResource(R.drawable.blanco_on);

					} else if (pixel == Color.YELLOW) {

						basicColors
								.setImageResource(R.drawable.amarillo_on);

					} else if (pixel == Color.CYAN) {

						basicColors.setImageResource(R.drawable.cyan_on);

					} else if (pixel == Color.BLUE) {

						basicColors.setImageResource(R.drawable.azul_on);

					} else if (pixel == Color.RED) {

						basicColors.setImageResource(R.drawable.rojo_on);

					} else if (pixel == Color.MAGENTA) {

						basicColors.setImageResource(R.drawable.rosa_on);

					} else if (pixel == Color.GREEN) {

						basicColors.setImageResource(R.drawable.verde_on);

					}

					// Sent for every non-black pixel, including ones matching no swatch; an
					// anti-aliased edge such as 0xfffe0000 is sent as-is while the image stays
					// unchanged.
					broadcastUpdate("com.welrezo.ble.ACTION_COLOR_CHANGED",
							pixel);

					break;
				case MotionEvent.ACTION_MOVE:

					break;
				case MotionEvent.ACTION_CANCEL:

					break;
				}
				// Returning false does not consume the gesture; only the press selects a colour.
				return false;

			}

		});
		return rootView;

	}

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
