/*
 * Supplies autocomplete suggestions for a name or phone input from a fixed contact list. The
 * Filter builds a new match list from mOriginalValues off the UI thread, and publishResults swaps
 * it into mObjects. getCount and getView read only mObjects. Type 1 matches on names; any other
 * type matches on phone numbers.
 */
package com.raldaro.helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.utils.CharacterParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 姓名/电话输入框的自动补全：type 1 按姓名（含拼音开头）匹配，type 2 按电话匹配
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	private int layoutRes;
	/** 原始数据，过滤总是基于它 */
	private List<SystemContactBean> mOriginalValues;
	/**
	 * Starts empty, so no suggestion shows until a filter run has published results.
	 */
	private List<SystemContactBean> mObjects = new ArrayList<SystemContactBean>();
	private int type;
	private ArrayFilter mFilter;

	public AutoCompleteAdapter(Context context, int layoutRes, List<SystemContactBean> list, int type) {
		this.mContext = context;
		this.layoutRes = layoutRes;
		this.mOriginalValues = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(layoutRes, parent, false);
		}
		SystemContactBean bean = mObjects.get(position);
		String name = bean.getDesplayName() == null ? "" : bean.getDesplayName();
		String phone = bean.getPhoneNum() == null ? "" : bean.getPhoneNum();
		((TextView) convertView).setText(type == 1 ? name + "  " + phone : phone + "  " + name);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	private class ArrayFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			List<SystemContactBean> newValues = new ArrayList<SystemContactBean>();
			// A null or empty prefix yields an empty result, not the whole list.
			if (prefix != null && prefix.length() > 0) {
				String input = prefix.toString().trim();
				// Iterates over a copy so the loop running on the filter thread does not walk the
				// shared source list directly.
				List<SystemContactBean> values = new ArrayList<SystemContactBean>(mOriginalValues);
				for (SystemContactBean bean : values) {
					if (type == 1) {
						String name = bean.getDesplayName();
						// A name matches if it contains the trimmed input anywhere, or if the
						// string CharacterParser.getSelling returns for it starts with the input
						// in lower case. Contacts with a null name are skipped.
						if (name != null && (name.contains(input)
								|| CharacterParser.getInstance().getSelling(name).startsWith(input.toLowerCase()))) {
							newValues.add(bean);
						}
					} else {
						String phone = bean.getPhoneNum();
						if (phone != null && phone.contains(input)) {
							newValues.add(bean);
						}
					}
				}
			}
			results.values = newValues;
			results.count = newValues.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// mObjects is replaced even when the result is empty, so getCount drops to 0 in that
			// case.
			mObjects = (List<SystemContactBean>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			SystemContactBean bean = (SystemContactBean) resultValue;
			// This is the text written into the input when a suggestion is picked: the name for
			// type 1, the number otherwise. The field therefore keeps the kind of value it was
			// filtering on.
			return type == 1 ? bean.getDesplayName() : bean.getPhoneNum();
		}
	}
}
