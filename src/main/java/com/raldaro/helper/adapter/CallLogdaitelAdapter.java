/*
 * Lists the call records of one call log in a ListView, each row showing an icon and text for the
 * kind of call plus its date and clock time. The list is given once to the constructor and kept by
 * reference. getView reuses rows through a ViewHolder in the view tag and maps the numeric type
 * string of each CallLogBean onto a drawable and a label.
 */
package com.raldaro.helper.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.bean.CallLogBean;
import com.raldaro.helper.utils.DateUtils;

import java.util.List;

public class CallLogdaitelAdapter extends BaseAdapter {
	private List<CallLogBean> mBeans;
	private LayoutInflater mInflater;
	private Context context;
	public CallLogdaitelAdapter(Context context,List<CallLogBean> mBeans ) {
		super();
		mInflater = LayoutInflater.from(context);
		this.mBeans=mBeans;
		this.context=context;
	}

	@Override
	public int getCount() {
		return mBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_calllogdaitel,
					null);
			holder = new ViewHolder();
			holder.mType=(TextView) convertView.findViewById(R.id.mType);
			holder.mDate=(TextView) convertView.findViewById(R.id.mDate);
			holder.mTime=(TextView) convertView.findViewById(R.id.mTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CallLogBean bean=mBeans.get(position);
		Drawable drawable;
		// getType holds a number as a string, and Integer.parseInt throws NumberFormatException
		// for a non-numeric value. Types 1 and 2 show the duration as formatted by
		// DateUtils.formatSecond, while 3 and 4 show a fixed label. Any other value changes
		// neither the icon nor the text.
		switch (Integer.parseInt(bean.getType())) {
		case 1://"来电"
			drawable=context.getResources().getDrawable(R.drawable.icon_call1);
			// setCompoundDrawables draws nothing for a drawable without bounds, so each icon is
			// first given a 32x32 pixel box.
			drawable.setBounds(0,0, 32, 32);
			holder.mType.setCompoundDrawables(drawable, null, null, null);
			holder.mType.setText("通话"+DateUtils.formatSecond(bean.getDuration()));
			break;
		case 2://"去电"
			drawable=context.getResources().getDrawable(R.drawable.icon_call2);
			drawable.setBounds(0,0, 32, 32);
			holder.mType.setCompoundDrawables(drawable, null, null, null);
			holder.mType.setText("通话"+DateUtils.formatSecond(bean.getDuration()));
			break;
		case 3://"未接"
			drawable=context.getResources().getDrawable(R.drawable.icon_call5);
			drawable.setBounds(0,0, 32, 32);
			holder.mType.setCompoundDrawables(drawable, null, null, null);
			holder.mType.setText("未接");
			break;
		case 4://"拒接"
			drawable=context.getResources().getDrawable(R.drawable.icon_call4);
			drawable.setBounds(0,0, 32, 32);
			holder.mType.setCompoundDrawables(drawable, null, null, null);
			holder.mType.setText("拒接");
			break;
		
		}

		// Both fields come from the same timestamp: MM/dd gives the month and then the day as two
		// digits each, and HH:mm gives the time on a 24-hour clock.
		holder.mDate.setText(DateUtils.getStringByFormat(bean.getTime(), "MM/dd"));
		holder.mTime.setText(DateUtils.getStringByFormat(bean.getTime(), "HH:mm"));
		return convertView;
	}

	/**
	 * Caches the three text views of one inflated row.
	 */
	public final class ViewHolder {
		public TextView mType;
		public TextView mDate;
		public TextView mTime;
	}
}
