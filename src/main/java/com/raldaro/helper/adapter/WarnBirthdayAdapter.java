/*
 * Binds an expandable list of GroupBean groups, each holding SystemContactBean birthday rows, with
 * a checkbox on every group and child. A group checkbox click toggles that group's checked state,
 * rebinds the list and asks the hosting WarnBirthdayActivity to refresh, so the context passed in
 * must be that activity. Child rows show the photo, name, calendar-type icon and date, the days
 * left until the birthday, and the contact's checked flag. Group names are stored as codes and
 * converted to labels by toStr.
 */
package com.raldaro.helper.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.secretary.WarnBirthdayActivity;
import com.raldaro.helper.bean.GroupBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WarnBirthdayAdapter extends BaseExpandableListAdapter {

	private List<GroupBean> parent;
	private Context context;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	/**
	 * Takes the shared image loader from MyApplication. The options show the default head image
	 * for an empty URI or a failed load, and cache images in memory and on disk.
	 */
	public WarnBirthdayAdapter(Context context, List<GroupBean> parent) {
		super();
		this.context = context;
		this.parent = parent;
		this.mImageLoader = MyApplication.getImageLoaderInstance();
		// 显示图片的配置
		this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_head_default)
				.showImageOnFail(R.drawable.icon_head_default).cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * Only the list reference is replaced. The list view rereads it after notifyDataSetChanged is
	 * called.
	 */
	public void setData(List<GroupBean> parent) {
		this.parent = parent;
	}

	public int getGroupCount() {
		return parent.size();
	}

	/**
	 * Every GroupBean must return a non-null contact list, since its size is read directly.
	 */
	public int getChildrenCount(int groupPosition) {
		List<SystemContactBean> contactBeans = parent.get(groupPosition).getContactBeans();
		return contactBeans.size();
	}

	public Object getGroup(int groupPosition) {
		return parent.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		List<SystemContactBean> contactBeans = parent.get(groupPosition).getContactBeans();
		return contactBeans.get(childPosition);
	}

	/**
	 * Ids are the raw positions, so child ids repeat from one group to the next.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// this.parent is needed because the ViewGroup parameter named parent shadows the group
		// list field.
		final GroupBean groupBean = this.parent.get(groupPosition);
		ParentViewHolder pvh;
		if (convertView == null) {
			pvh = new ParentViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_secretary_parent2, null);
			pvh.mtitle = (TextView) convertView.findViewById(R.id.mtitle);
			pvh.select = (CheckBox) convertView.findViewById(R.id.select);
			convertView.setTag(pvh);
		} else
			pvh = (ParentViewHolder) convertView.getTag();

		// The icon is sized to 32x32 because setCompoundDrawables uses the bounds already set on
		// the drawable.
		if (isExpanded) { // ture is Expanded or false is not isExpanded
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_sanjiao_x);
			drawable.setBounds(0, 0, 32, 32);
			pvh.mtitle.setCompoundDrawables(drawable, null, null, null);

		} else {
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_sanjiao);
			drawable.setBounds(0, 0, 32, 32);
			pvh.mtitle.setCompoundDrawables(drawable, null, null, null);
		}

		pvh.mtitle.setText(toStr(groupBean.getName()));
		// The checked state is applied again on each bind so a recycled view shows this group. The
		// click listener is replaced so it captures this group's bean.
		pvh.select.setChecked(groupBean.isChecked());
		pvh.select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the state through changeChecked, rebinds the visible rows, then calls
				// refreshData. The cast throws ClassCastException if context is not a
				// WarnBirthdayActivity.
				groupBean.changeChecked();
				notifyDataSetChanged();
				((WarnBirthdayActivity) context).refreshData();
			}
		});

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// The contact is read straight from the group's list, so childPosition must be below
		// getChildrenCount for that group.
		final SystemContactBean bean = this.parent.get(groupPosition).getContactBeans().get(childPosition);

		ChildViewHolder cvh;
		if (convertView == null) {
			cvh = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_secretary_child2, null);
			cvh.company_item = (TextView) convertView.findViewById(R.id.title);
			cvh.image = (ImageView) convertView.findViewById(R.id.headpre);
			cvh.userRlayout = (RelativeLayout) convertView.findViewById(R.id.userRlayout);
			cvh.tvbirthday = (TextView) convertView.findViewById(R.id.tvbirthday);
			cvh.tvpic = (TextView) convertView.findViewById(R.id.tvpic);
			cvh.tvnum = (TextView) convertView.findViewById(R.id.tvnum);
			cvh.select = (CheckBox) convertView.findViewById(R.id.select);
			convertView.setTag(cvh);
		} else
			cvh = (ChildViewHolder) convertView.getTag();

		// An empty URI still goes through displayImage so that the placeholder replaces any photo
		// from a recycled row.
		if (bean.getPicPhoto() != null && !bean.getPicPhoto().equals(""))
			mImageLoader.displayImage(bean.getPicPhoto(), cvh.image, options);
		else
			mImageLoader.displayImage("", cvh.image, options);

		cvh.company_item.setText(bean.getDesplayName());
		cvh.company_item.setBackgroundResource(R.color.transparent);

		// Each contact's own checked flag is applied on every bind, overwriting whatever a
		// recycled row showed.
		cvh.select.setChecked(bean.isChecked());

		// 日历类型.只有阳历农历之分
		int type = bean.getDatetype();
		Drawable drawable;
		// Type 1 gets the Gregorian icon and MM/dd text. Every other value gets the lunar icon and
		// lunar formatting.
		if (type == 1)
			drawable = context.getResources().getDrawable(R.drawable.icon_gregorian_calendar);
		else
			drawable = context.getResources().getDrawable(R.drawable.icon_lunar_calendar);
		drawable.setBounds(0, 0, 32, 32);
		cvh.tvbirthday.setCompoundDrawables(drawable, null, null, null);

		cvh.tvbirthday.setText(type == 1 ? DateUtils.getStringByFormat1(bean.getTimebucket(), "MM/dd")
				: DateUtils.FormatToLunarCalendar1(bean.getTimebucket()));

		cvh.tvpic.setVisibility(View.VISIBLE);
		cvh.tvnum.setVisibility(View.VISIBLE);
		// A distance of 0 days shows the today text. Otherwise the count is prefixed, so 12
		// becomes "12天后生日".
		if (bean.getDistancedays() == 0)
			cvh.tvnum.setText("今天生日");
		else
			cvh.tvnum.setText(bean.getDistancedays() + "天后生日");

		cvh.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public final class ParentViewHolder {
		public CheckBox select;
		public TextView mtitle;
	}

	public final class ChildViewHolder {
		public RelativeLayout userRlayout;
		public TextView company_item;
		public ImageView image;
		public TextView tvbirthday;
		public TextView tvpic;
		public TextView tvnum;
		public CheckBox select;
		public TextView mtitle;

	}

	/**
	 * Same mapping as the secretary list: the four known codes get their labels and any other key
	 * gets the default label. A null name throws, since equals is called on it.
	 */
	public String toStr(String group) {
		if (group.equals("today"))
			return "今天";
		else if (group.equals("aWeek"))
			return "一周内";
		else if (group.equals("oneMonth"))
			return "一个月内";
		else if (group.equals("oneMonths"))
			return "一个月后";
		else
			return "未知";
	}
}
