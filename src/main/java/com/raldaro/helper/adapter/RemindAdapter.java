/*
 * Lists reminder options from Constant.getRemind() with one checkbox each and keeps the checked
 * state per position in isSelected. The last option is special: after any change to another option
 * it is set to whether none of the others is checked, and clicking it sets every entry at once.
 * Until the last row has been bound, remindDays also forces matching rows checked; after that, the
 * next checked change clears it and the map alone decides.
 */
package com.raldaro.helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RemindAdapter extends BaseAdapter {

	private List<String> reminds = new ArrayList<String>();
	private LayoutInflater mInflater;
	private String remindDays;
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private Context context;
	private boolean isSelect = false;

	public RemindAdapter(Context ctx, String remindDays) {
		mInflater = LayoutInflater.from(ctx);
		reminds = Constant.getRemind();
		this.remindDays = remindDays;
		this.context = ctx;
		initData();
	}

	/**
	 * Starts with only the last option checked, e.g. four options give {0:false, 1:false, 2:false,
	 * 3:true}.
	 */
	public void initData() {
		for (int i = 0; i < reminds.size(); i++) {
			if (i == reminds.size() - 1) {
				getIsSelected().put(i, true);
			} else {
				getIsSelected().put(i, false);
			}

		}

	}

	@Override
	public int getCount() {
		return reminds.size();
	}

	@Override
	public Object getItem(int position) {
		return reminds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder cvh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_remind, null);
			cvh = new ViewHolder();
			cvh.select = (CheckBox) convertView.findViewById(R.id.select);
			cvh.name = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(cvh);
		} else {
			cvh = (ViewHolder) convertView.getTag();
		}

		// The map lookup unboxes the value, so every position must already have an entry, which
		// initData provides.
		cvh.select.setChecked(getIsSelected().get(position));
		cvh.name.setText(reminds.get(position));
		if (position == reminds.size() - 1) {
			
			// The last row uses a click handler and the other rows a checked-change handler.
			cvh.select.setOnClickListener(new onClickListener(cvh.select));
		} else {

			cvh.select.setOnCheckedChangeListener(new onCheckedChangeListener(
					position));
		}

		// Stored days force a matching row checked on top of the map until remindDays is cleared.
		if (Utils.isExistStr(remindDays, reminds.get(position))) {
			cvh.select.setChecked(true);
		}
		// Marks that the last row has been bound; from then on, the next checked change on another
		// row empties remindDays.
		if (position == reminds.size() - 1) {
			isSelect = true;
		}

		return convertView;

	}

	public final class ViewHolder {

		public CheckBox select;
		public TextView name;

	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Null or empty maps are ignored, leaving the current selection in place.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		if (isSelected != null && !isSelected.isEmpty()) {
			this.isSelected = isSelected;
		}
	}

	public class onClickListener implements android.view.View.OnClickListener {

		private CheckBox select;

		onClickListener(CheckBox select) {
			this.select = select;

		}

		@Override
		public void onClick(View v) {

			// The checkbox has already toggled when onClick runs. If it is now checked, every
			// entry is set false; otherwise every entry is set true, and the rebind redraws all
			// rows from the map.
			if (select.isChecked()) {
				for (int i = 0; i < reminds.size() - 1; i++) {
					getIsSelected().put(i, false);
				}
				getIsSelected().put(reminds.size() - 1, false);
			} else {
				for (int i = 0; i < reminds.size() - 1; i++) {
					getIsSelected().put(i, true);
				}
				getIsSelected().put(reminds.size() - 1, true);
			}
			notifyDataSetChanged();

		}

	}

	public class onCheckedChangeListener implements
			android.widget.CompoundButton.OnCheckedChangeListener {
		int position;

		onCheckedChangeListener(int position) {
			this.position = position;

		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isSelect) {
				remindDays = "";
			}
			getIsSelected().put(position, isChecked);

			// After this change is recorded, the last entry becomes true only if no other entry is
			// checked. With four options and only position 1 checked it becomes false, and
			// unchecking 1 makes it true again; keys at the last index are skipped in the scan.
			boolean noneChecked = true;
			Iterator iter = isSelected.keySet().iterator();
			while (iter.hasNext()) {

				Object key = iter.next();
				if (isSelected.get(key)) {
					if (Integer.parseInt(String.valueOf(key)) < reminds.size() - 1) {
						noneChecked = false;
						break;
					}
				}
			}
			getIsSelected().put(reminds.size() - 1, noneChecked);
			notifyDataSetChanged();

		}

	}

}
