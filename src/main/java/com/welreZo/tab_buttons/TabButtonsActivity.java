/*
 * Builds six group headers, per-group on and off image ids, and child image pairs, then hands them
 * to ButtonsExpandableAdapter for an expandable list. A battery image is kept up to date by
 * BatteryImageHandler from onResume until onPause. prepareListData must run before the adapter is
 * created, because the adapter keeps the lists and arrays it is given. Header order matters, since
 * the adapter treats positions 0 to 2 as checkbox groups and 3 to 5 as fixed rows.
 */
package com.welreZo.tab_buttons;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreZo.BatteryImageHandler;
import com.welreZo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabButtonsActivity extends Fragment {
	
	/**
	 * Created in onCreateView. onResume and onPause use it directly, so they depend on that view
	 * having been created first.
	 */
	BatteryImageHandler batteryhandler = null;



	ExpandableListView expListView;
	ButtonsExpandableAdapter listAdapter;
	List<String> listDataHeader;
	HashMap<String, List<ChildImages>> listDataChild;
	int[] onImages, offImages;
	private static final int[] EMPTY_STATE_SET = {};
	private static final int[] GROUP_EXPANDED_STATE_SET =
			{android.R.attr.state_expanded};

	private static final int[][] GROUP_STATE_SETS = {EMPTY_STATE_SET, // 0
		GROUP_EXPANDED_STATE_SET // 1
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_buttons, null);


		ImageView batteryImage = (ImageView) v
				.findViewById(R.id.buttons_batteryImage);
		batteryhandler = new BatteryImageHandler(batteryImage, getActivity());
		

		expListView = (ExpandableListView) v.findViewById(R.id.buttons_ELV);
		
		// This must run before the adapter is constructed, because it fills the fields passed to
		// it.
		prepareListData();
		
		listAdapter = new ButtonsExpandableAdapter(getActivity(), listDataHeader, listDataChild,
				onImages, offImages);
		expListView.setAdapter(listAdapter);
		// Returning true consumes the click, so groups 4 and 5 never expand or collapse. Positions
		// 0 to 3 return false and get the default toggle. For example, 3 gives false.
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				return  groupPosition > 3;
			}
		});
		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});
		expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {				
			}
		});
		
		// Returning false leaves child clicks to default handling.
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				return false;
			}
		});


		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Decima Light.otf");
		TextView tv = (TextView) v.findViewById(R.id.buttons_TV);
		tv.setTypeface(tf);
		

		return v;
	}

	
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
	
	}




	@Override
	public void onResume() {
		super.onResume();
		// Battery updates start when the fragment becomes visible and are stopped by stopHandler
		// in onPause.
		batteryhandler.registerBatteryUpdateReceiver();
	}


	@Override
	public void onPause() {
		super.onPause();
		batteryhandler.stopHandler();
	}


	/*
	 * Preparing the list data
	 */
	private void prepareListData() {
		// The order of the adds fixes each group's position, which indexes the image arrays and
		// the adapter's position checks.
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<ChildImages>>();

		listDataHeader.add(getResources().getString(R.string.btns_music));
		listDataHeader.add(getResources().getString(R.string.btns_camera));
		listDataHeader.add(getResources().getString(R.string.btns_recorder));
		listDataHeader.add(getResources().getString(R.string.btns_on_off_ion_glasses));
		listDataHeader.add(getResources().getString(R.string.btns_stop_notif));
		listDataHeader.add(getResources().getString(R.string.btns_search_cell));
		
		// There is one on-image for each of the six headers.
		onImages = new int[6];
		onImages[0] = R.drawable.btn_music_on;
		onImages[1] = R.drawable.btn_camera_on;
		onImages[2] = R.drawable.btn_recorder_on;
		onImages[3] = R.drawable.btn_weon_on_off;	
		onImages[4] = R.drawable.btn_notifications_on;	
		onImages[5] = R.drawable.btn_search_mobile_on;	


		// Off images exist only for the three checkbox groups. The adapter asks for one only when
		// a checkbox is unchecked, and checkboxes exist only at positions 0 to 2.
		offImages = new int[3];
		offImages[0] = R.drawable.btn_music_off;
		offImages[1] = R.drawable.btn_camera_off;
		offImages[2] = R.drawable.btn_recorder_off;


		// MUSIC images
		List<ChildImages> musicImages = new ArrayList<TabButtonsActivity.ChildImages>();
		// Each pair holds an action image and the image of the button press that triggers it.
		musicImages.add(new ChildImages(R.drawable.btns_volume_up, R.drawable.btns_a_short) );
		musicImages.add(new ChildImages(R.drawable.btns_volume_down, R.drawable.btns_b_short) );
		musicImages.add(new ChildImages(R.drawable.btns_play_pause, R.drawable.btns_a_long) );
		musicImages.add(new ChildImages(R.drawable.btns_forward, R.drawable.btns_b_long) );

		// CAMERA images
		List<ChildImages> cameraImages = new ArrayList<TabButtonsActivity.ChildImages>();
		cameraImages.add(new ChildImages(R.drawable.btns_camera, R.drawable.btns_a_short) );
		cameraImages.add(new ChildImages(R.drawable.btns_record, R.drawable.btns_b_short) );
		cameraImages.add(new ChildImages(R.drawable.btns_camera_flash, R.drawable.btns_a_long) );
		cameraImages.add(new ChildImages(R.drawable.btns_front_camera, R.drawable.btns_b_long) );

		
		// RECORDER images
		List<ChildImages> recorderImages = new ArrayList<TabButtonsActivity.ChildImages>();
		recorderImages.add(new ChildImages(R.drawable.btns_record_pause, R.drawable.btns_a_short) );



		// Only the first three headers get child lists. The adapter counts zero children for the
		// others.
		listDataChild.put(listDataHeader.get(0), musicImages);
		listDataChild.put(listDataHeader.get(1), cameraImages);
		listDataChild.put(listDataHeader.get(2), recorderImages);
	}
	
	/**
	 * An inner class with a private constructor, so instances are created only inside this
	 * fragment and each holds a reference to it.
	 */
	public class ChildImages  { 
		
		private int image1;
		private int image2;
		
		private ChildImages(int imageDrawable, int imageButtons) {
			this.image1 = imageDrawable;
			this.image2 = imageButtons;
		}
	
		/**
		 * getImage1 gives the action drawable id and getImage2 the button drawable id.
		 * getChildView loads both.
		 */
		public int getImage1() { return image1; }
		public int getImage2() { return image2; }
	
	}


}
