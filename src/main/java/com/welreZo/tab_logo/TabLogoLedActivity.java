/*
 * Lets the user pick a logo LED colour by tapping a palette image and switch the logo on or off,
 * sending each choice as a one-byte Intent broadcast. onCreateView restores the saved colour and
 * on/off state from SharedPrefsHandler, may send the stored colour at once, and wires the toggle
 * and the touch listener. Those listeners share lastPixel, enumColor and the logoValue buffer.
 * onPause writes the toggle state and the last recognised colour back, and onResume and onPause
 * start and stop the battery indicator.
 */
package com.welreZo.tab_logo;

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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welreZo.BatteryImageHandler;
import com.welreZo.R;
import com.welreZo.SharedPrefsHandler;

public class TabLogoLedActivity extends Fragment {

	public ImageView imLogoColor;
	public ImageView imLogoState;
	public Bitmap bitmap;
	/**
	 * Fully transparent black, equal to OFF's value; as lastPixel it means no palette colour is
	 * known, so the toggle then sends nothing when switched on.
	 */
	private static final int INIT_PIXEL_COLOR = 0x00000000;
	public TextView tvLogoState;
	public ToggleButton swLogo;
	private boolean isLogoColorOn;

	BatteryImageHandler batteryhandler = null;

	/**
	 * Each constant's ordinal is the byte broadcast and the index stored in preferences (OFF 0
	 * through WHITE 7), so reordering them changes what is sent and how saved colours are read
	 * back; the int is the exact ARGB palette pixel.
	 */
	protected enum BasicColors {
		OFF(0x00000000), YELLOW(0xffffff00), CYAN(0xff00ffff), MAGENTA(
				0xffff00ff), GREEN(0xff00ff00), RED(0xffff0000), BLUE(
				0xff0000ff), WHITE(0xffffffff);

		private final int id;

		BasicColors(int id) {
			this.id = id;
		}

		public int getValue() {
			return id;
		}

		/**
		 * Exact ARGB match only: 0xffff0000 gives RED, while an edge pixel such as 0xfffe0000, or
		 * one with a different alpha, gives null.
		 */
		public static final BasicColors getEnum(int color) {
			for (BasicColors basicColors : BasicColors.values()) {
				if (basicColors.getValue() == color) {
					return basicColors;
				}
			}
			return null;
		}

		public static int getDrawableId(BasicColors basicColors) {
			int drawableId = 0;
			switch (basicColors) {
			case OFF:
				drawableId=R.drawable.todo_off;
				break;
			case YELLOW:
				drawableId=R.drawable.logo_weon_yellow;
				break;
			case CYAN:
				drawableId=R.drawable.logo_weon_cyan;
				break;
			case MAGENTA:
				drawableId=R.drawable.logo_weon_rosa;
				break;
			case GREEN:
				drawableId=R.drawable.logo_weon_green;
				break;
			case RED:
				drawableId=R.drawable.logo_weon_red;
				break;
			case BLUE:
				drawableId=R.drawable.logo_weon_blue;
				break;
			case WHITE:
				drawableId=R.drawable.logo_weon_white;
				break;
			default:
				break;
			}
			return drawableId;
		}

	};
	/**
	 * Last tapped colour that matched a constant, set whether or not the toggle is on; while null,
	 * onPause leaves the stored colour alone.
	 */
	private BasicColors enumColor = null;
	private SharedPrefsHandler sharedPrefsHandler = null;
	/**
	 * ARGB of the last tapped non-black pixel or of the restored colour; the touch handler
	 * compares against it so the same colour is not sent twice.
	 */
	private int lastPixel = INIT_PIXEL_COLOR;

	public static final String EXTRAS_LOGO = "LOGO_VALUE";
	public static final String ACTION_SEND_LOGO = "com.welrezo.ble.ACTION_SEND_LOGO";
	/**
	 * One-element buffer reused for every broadcast; its byte is overwritten just before each
	 * send.
	 */
	public byte[] logoValue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_logo, null);
				
		ImageView batteryImage = (ImageView) v
				.findViewById(R.id.logo_batteryImage);
		batteryhandler = new BatteryImageHandler(batteryImage, getActivity());

		// initForLogo runs before the instance is cached, once per fragment instance.
		if (sharedPrefsHandler == null) {
            SharedPrefsHandler.getInstance().initForLogo(getActivity());
            sharedPrefsHandler = SharedPrefsHandler.getInstance();
        }

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Decima Light.otf");

		TextView title = (TextView) v.findViewById(R.id.logoTV);
		tvLogoState = (TextView) v.findViewById(R.id.logoStateTV);
		tvLogoState.setTypeface(tf);
		title.setTypeface(tf);

		imLogoColor = (ImageView) v.findViewById(R.id.imLogoColor);
		imLogoState = (ImageView) v.findViewById(R.id.imLogoState);

		
		logoValue= new byte[1];
		// A value of -1 means no colour is stored; any other value is used as an index into
		// BasicColors.values(), so it must lie from 0 to 7.
		logoValue[0]= sharedPrefsHandler.getLogoColorBytes(sharedPrefsHandler.getLogoColor());
		
		if(logoValue[0]!=-1){
			imLogoColor.setImageResource(BasicColors.getDrawableId(BasicColors.values()[logoValue[0]]));
			// Seeding lastPixel lets a later toggle-on resend the restored colour; a stored 2
			// gives CYAN and 0xff00ffff.
			lastPixel = BasicColors.values()[logoValue[0]].getValue();
			if(sharedPrefsHandler.isLogoOn()){
				broadcastUpdate(ACTION_SEND_LOGO,logoValue);
			}
		}else{
			
			imLogoColor.setImageResource(BasicColors.getDrawableId(BasicColors.OFF));
		}

		Log.i("TabLogoLedActivity","logovalue: "+logoValue[0]);

		swLogo = (ToggleButton) v.findViewById(R.id.swLogo);
		isLogoColorOn = sharedPrefsHandler.isLogoOn();
		// The checked state is restored before the listener is attached, so restoring it fires no
		// broadcast.
		swLogo.setChecked(isLogoColorOn);

		Log.i("TabLogoLedActivity","setChecked: " +sharedPrefsHandler.isLogoOn());
		swLogo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isLogoColorOn = isChecked;
						if (isChecked) {

							tvLogoState.setTextColor(Color.WHITE);
							imLogoState.setImageDrawable(getResources()
									.getDrawable(R.drawable.btn_logo_on));
							if (lastPixel != INIT_PIXEL_COLOR) {

							      BasicColors color = BasicColors.getEnum(lastPixel);

							      if (color != null) {
			                      byte message = (byte)color.ordinal();
			                      logoValue[0]= message;
			                      broadcastUpdate(ACTION_SEND_LOGO, logoValue);
			                      Log.i("TabLogoLedActivity",
			                              "send logo color:" + message+". Needs save??");
							      }
								
							}

						} else {
							tvLogoState.setTextColor(Color.GRAY);
							imLogoState.setImageDrawable(getResources()
									.getDrawable(R.drawable.btn_logo_off));
	
							
							// Off is sent as OFF's ordinal, byte 0; lastPixel is kept so switching
							// back on resends the previous colour.
							byte message = (byte)BasicColors.OFF.ordinal();
                            logoValue[0]= message;
                            broadcastUpdate(ACTION_SEND_LOGO, logoValue);
							Log.i("TabLogoLedActivity",
                                    "send logo off:" + message+". Needs save??");
							

						}

					}

				});

		imLogoColor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// Map the touch point to bitmap coordinates

					float eventX = event.getX();
					float eventY = event.getY();
					float[] eventXY = new float[] { eventX, eventY };

					// Inverting the image matrix turns view coordinates into bitmap pixels; with
					// the image drawn at twice its size, a touch at (100, 50) reads bitmap pixel
					// (50, 25).
					Matrix invertMatrix = new Matrix();
					((ImageView) v).getImageMatrix().invert(invertMatrix);

					invertMatrix.mapPoints(eventXY);
					int x = (int) eventXY[0];
					int y = (int) eventXY[1];

					ImageView imageView = (ImageView) v;
					Drawable d = imageView.getDrawable();

					bitmap = ((BitmapDrawable) d).getBitmap();

					// Clamping makes a touch outside the bitmap read the nearest edge pixel, e.g.
					// x = -3 becomes 0 and x = width becomes width - 1.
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

					// Black RGB with any alpha, such as the transparent background, is ignored:
					// the image, enumColor and lastPixel stay as they were.
					if (pixelRed == 0 && pixelGreen == 0 && pixelBlue == 0) {
						break;
					}

					if (pixel == Color.WHITE) {

						imLogoColor
								.setImageResource(R.drawable.logo_weon_white);

					} else if (pixel == Color.YELLOW) {

						imLogoColor
								.setImageResource(R.drawable.logo_weon_yellow);

					} else if (pixel == Color.CYAN) {

						imLogoColor
								.setImageResource(R.drawable.logo_weon_cyan);

					} else if (pixel == Color.BLUE) {

						imLogoColor
								.setImageResource(R.drawable.logo_weon_blue);

					} else if (pixel == Color.RED) {

						imLogoColor
								.setImageResource(R.drawable.logo_weon_red);

					} else if (pixel == Color.MAGENTA) {

						imLogoColor
								.setImageResource(R.drawable.logo_weon_rosa);

					} else if (pixel == Color.GREEN) {

						imLogoColor
								.setImageResource(R.drawable.logo_weon_green);

					}

					enumColor = BasicColors.getEnum(pixel);
					
					
					if (swLogo.isChecked()) {

						// Sends only when the switch is on, the colour changed and it is an exact
						// palette colour; tapping red twice sends once, and a colour tapped with
						// the switch off is sent later by the toggle.
						if (lastPixel != pixel) {
							
							if(BasicColors.getEnum(pixel)!=null){
								
								Log.i("TabLogoLedActivity","----------------Entra a enviar el color a la placa");
								Log.i("TabLogoLedActivity","lastpixel: "+lastPixel);
								Log.i("TabLogoLedActivity","pixel: "+pixel);
								Log.i("TabLogoLedActivity","color: "+BasicColors.getEnum(pixel));
								
								enumColor = BasicColors.getEnum(pixel);
								
	
								byte message = (byte)enumColor.ordinal();
								Log.i("TabLogoLedActivity","mensaje color: "+message);
						
								logoValue[0]= message;
								broadcastUpdate(ACTION_SEND_LOGO, logoValue);
								Log.i("TabLogoLedActivity",
										"send logo config:" + message);
	
							}
					
						}

					}


					// Recorded even for pixels that match no constant, in which case a later
					// toggle-on sends nothing.
					lastPixel = pixel;

					break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;

			}

		});

		return v;
	}

	public void broadcastUpdate(String action, byte[] value) {

		final Intent intent = new Intent(action);
		intent.putExtra(EXTRAS_LOGO, value);

		getActivity().sendBroadcast(intent);

	}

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

		// Persist logo state and colour

        sharedPrefsHandler.setLogoState(isLogoColorOn);

        // The colour is saved as its ordinal only once a palette colour was tapped in this view.
        if (enumColor!=null) {
            sharedPrefsHandler.setLogoColor(enumColor.ordinal());
        }
        
		// This pairs with registerBatteryUpdateReceiver in onResume.
		batteryhandler.stopHandler();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		batteryhandler.registerBatteryUpdateReceiver();
	}

}
