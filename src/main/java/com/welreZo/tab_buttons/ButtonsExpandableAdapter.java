/*
 * Supplies the rows of an expandable list built from a header list, a map from header text to
 * child image pairs, and two drawable id arrays indexed by group position. Group positions 0 to 2
 * get a checkbox whose state is read from and written to SharedPrefsHandler, while every other
 * position gets a fixed "on" image plus a button-combination drawable. Toggling a checkbox saves
 * the index and calls notifyDataSetChanged, so every group row is rebuilt and re-reads its state
 * from preferences.
 */
package com.welreZo.tab_buttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreZo.R;
import com.welreZo.SharedPrefsHandler;

import java.util.HashMap;
import java.util.List;

public class ButtonsExpandableAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<String> _listDataHeader;
	private HashMap<String, List<TabButtonsActivity.ChildImages>> _listDataChild;
	private int[] _imagesOn;
	private int[] _imagesOff;
	/**
	 * Loaded once in the constructor and reused for every group row, while child and group images
	 * are loaded again on each bind.
	 */
	private final Drawable DRAWABLE_ONOFF_ION_GLASSES_BUTTONS,
	DRAWABLE_STOP_NOTIFICATIONS_BUTTONS,
	DRAWABLE_SEARCH_CELL, IND_UP, IND_DOWN;

	private static final int[] EMPTY_STATE_SET = {};
	private static final int[] GROUP_EXPANDED_STATE_SET =
			{android.R.attr.state_expanded};	

	private static final int[][] GROUP_STATE_SETS = {EMPTY_STATE_SET, // 0
		GROUP_EXPANDED_STATE_SET // 1
	};
	SharedPrefsHandler sharedPrefsHandler;

	/**
	 * The lists and arrays are kept by reference, so later changes by the caller show up on the
	 * next redraw. imagesOn needs an entry for every group position, and imagesOff needs one for
	 * each checkbox group.
	 */
	public ButtonsExpandableAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<TabButtonsActivity.ChildImages>> listChildData, int[] imagesOn, int[] imagesOff) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this._imagesOn = imagesOn;
		this._imagesOff = imagesOff;
		DRAWABLE_ONOFF_ION_GLASSES_BUTTONS = _context.getResources().getDrawable(R.drawable.radar_settings_ab);
		DRAWABLE_STOP_NOTIFICATIONS_BUTTONS = _context.getResources().getDrawable(R.drawable.btns_a_or_b_short);	
		DRAWABLE_SEARCH_CELL = _context.getResources().getDrawable(R.drawable.btns_a_and_b_short);	

		IND_UP = _context.getResources().getDrawable(R.drawable.buttons_indicator_up);
		IND_DOWN = _context.getResources().getDrawable(R.drawable.buttons_indicator_down);
	}


	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// The child list is found by header text, so two headers with the same text would share
		// one list.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {


		// A new row is inflated only when no recycled one is offered. Both images are set on every
		// bind, so a reused row shows nothing left over from its previous child.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.row_buttons_child, null);
		}

		TabButtonsActivity.ChildImages imgs = (TabButtonsActivity.ChildImages) getChild(groupPosition, childPosition);

		ImageView imagen1 = (ImageView) convertView.findViewById(R.id.buttons_child_image);
		ImageView imagen2 = (ImageView) convertView.findViewById(R.id.buttons_child_buttons);


		imagen1.setImageDrawable(_context.getResources().getDrawable(imgs.getImage1()));
		imagen2.setImageDrawable(_context.getResources().getDrawable(imgs.getImage2()));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A header with no entry in the map reports zero children. For example, headers 3 to 5 get
		// 0 here.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)) == null ? 0 
				: 	this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		// Positions 0 to 2 are the checkbox groups. For example, position 4 gives false and uses
		// the no-children layout.
		final boolean hasChildren = groupPosition < 3;


		// convertView is replaced on every call, because a recycled row could have the other of
		// the two layouts.
		LayoutInflater infalInflater = (LayoutInflater) this._context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (hasChildren) {
			convertView = infalInflater.inflate(R.layout.row_buttons_group, null);
		} else {
			convertView = infalInflater.inflate(R.layout.row_buttons_group_no_children, null);
		}

		final TextView groupTitle = (TextView) convertView.findViewById(R.id.buttons_group_row_TV);
		// The typeface is created from assets again on each group bind.
		Typeface tf = Typeface.createFromAsset(_context.getAssets(), "fonts/Decima Light.otf");
		groupTitle.setTypeface(tf);
		groupTitle.setText(headerTitle);

		if (hasChildren) {
			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.buttons_group_row_CB);			


			// The preferences singleton is set up on the first checkbox row. It must exist before
			// isAppActive below and before the listener calls setActiveApp.
			if (sharedPrefsHandler == null) {
				SharedPrefsHandler.getInstance().initForButtons(_context);
				sharedPrefsHandler = SharedPrefsHandler.getInstance();
			}
			boolean isChecked = sharedPrefsHandler.isAppActive(groupPosition);

			// The checkbox is set before its listener is attached, so binding a row does not write
			// to preferences.
			cb.setChecked(isChecked);		
			groupTitle.setTextColor(colorForGroupText(isChecked));

			final ImageView iv = (ImageView) convertView.findViewById(R.id.buttons_group_rowIV);


			// The image follows the checkbox state that was just set.
			iv.setImageDrawable(getGroupImageDrawable(cb.isChecked(), groupPosition));			

			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// The listener captures this row's views and groupPosition, so it updates only
					// the row it was attached to.
					iv.setImageDrawable(getGroupImageDrawable(cb.isChecked(), groupPosition));	

					groupTitle.setTextColor(colorForGroupText(isChecked));
					// Only one index is stored. Unchecking stores BAD_BUTTONS_READ, no app.
					int i = isChecked ? groupPosition : SharedPrefsHandler.BAD_BUTTONS_READ;
					// The redraw rebuilds every group row, so each checkbox re-reads isAppActive
					// and matches the stored index.
					sharedPrefsHandler.setActiveApp(i);
					notifyDataSetChanged();		
				}
			});


			// The indicator is optional in the layout. It shows IND_UP while the group is expanded
			// and IND_DOWN otherwise.
			ImageView ind = (ImageView) convertView.findViewById(R.id.buttons_EL_indicator);    		
			if (ind != null) {
				if (isExpanded) {
					ind.setImageDrawable(IND_UP);
				} else {
					ind.setImageDrawable(IND_DOWN);
				}
			}
		} else {
			ImageView iv = (ImageView) convertView.findViewById(R.id.buttons_group_rowIV);			
			// Passing true always picks _imagesOn, so groups without children need no entry in
			// _imagesOff.
			iv.setImageDrawable(getGroupImageDrawable(true, groupPosition));
			ImageView ivAB = (ImageView) convertView.findViewById(R.id.buttons_group_noSW_rowIV);			


			// Positions 3, 4 and 5 each get their own drawable. Any other position leaves ivAB as
			// the layout inflated it.
			switch (groupPosition) {
			case 3:
				ivAB.setImageDrawable(DRAWABLE_ONOFF_ION_GLASSES_BUTTONS);
				break;
			case 4:
				ivAB.setImageDrawable(DRAWABLE_STOP_NOTIFICATIONS_BUTTONS);
				break;
			case 5:
				ivAB.setImageDrawable(DRAWABLE_SEARCH_CELL);
				break;
			}
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows only display images and cannot be selected.
		return false;
	}




	/**
	 * Indexes the chosen array by group position. For example, isOn false at position 1 loads
	 * _imagesOff[1].
	 */
	private Drawable getGroupImageDrawable(boolean isOn, int groupPosition) {
		return isOn ? _context.getResources().getDrawable(_imagesOn[groupPosition])
				: _context.getResources().getDrawable(_imagesOff[groupPosition]);
	}

	/**
	 * Checked groups get white text and unchecked ones dark gray.
	 */
	private int colorForGroupText(boolean isChecked) {
		return isChecked ? Color.WHITE : Color.DKGRAY;
	}

}
