/*
 * Binds an expandable list of reminders grouped by time-range key codes, where each child is a
 * SecretaryMober holding either a user-created SecretaryBean or a SystemContactBean birthday.
 * getChildView decides what a row shows by which of the two beans is set, and toStr turns each
 * group key into a display label. Tapping a row resets Bimp.drrs and the file cache, then opens a
 * detail or edit screen for that bean. The delete button's onclick handler removes or clears the
 * entry in the database and then calls ContactListener.notifyAllData. The group list and childMap
 * are read together, so every group key must map to a non-null child list.
 */
package com.raldaro.helper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.secretary.ContactDetailActivity;
import com.raldaro.helper.activity.secretary.NewAddLableActivity;
import com.raldaro.helper.bean.Bimp;
import com.raldaro.helper.bean.SecretaryBean;
import com.raldaro.helper.bean.SecretaryMober;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.listener.ContactListener;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.FileUtils;
import com.raldaro.helper.utils.FrontViewToMove;
import com.raldaro.helper.utils.ViewUtil;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class SecretaryAdapter extends BaseExpandableListAdapter {

	private List<String> group;
	private HashMap<String, List<SecretaryMober>> childMap;
	private Context context;
	private DatabaseHelper databaseHelper;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private ListView listView;



	/**
	 * Takes the shared database helper and image loader from MyApplication. listView is kept only
	 * so it can be handed to the FrontViewToMove built for each row.
	 */
	public SecretaryAdapter(Context context, ListView listView, List<String> group,
			HashMap<String, List<SecretaryMober>> childMap) {
		super();
		this.context = context;
		this.childMap = childMap;
		this.group = group;
		this.listView = listView;
		this.databaseHelper = MyApplication.getInstance().databaseHelper;
		this.mImageLoader = MyApplication.getImageLoaderInstance();
		// 显示图片的配置
		this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_head_default)
				.showImageOnFail(R.drawable.icon_head_default).cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * Both collections are swapped together, then notifyDataSetChanged makes the list ask again
	 * for counts and views.
	 */
	public void setData(List<String> group, HashMap<String, List<SecretaryMober>> childMap) {
		this.childMap = childMap;
		this.group = group;
		notifyDataSetChanged();
	}

	public int getGroupCount() {
		return group.size();
	}

	/**
	 * Precondition: childMap has a list for every key in group. A missing key throws
	 * NullPointerException here, in getChild and in getChildView.
	 */
	public int getChildrenCount(int groupPosition) {
		String key = group.get(groupPosition);
		return childMap.get(key).size();
	}

	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		String key = group.get(groupPosition);
		return childMap.get(key).get(childPosition);

	}

	/**
	 * Ids are the raw positions: group i has id i, and child j has id j in whichever group it
	 * sits.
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
		ParentViewHolder pvh;
		if (convertView == null) {
			pvh = new ParentViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_secretary_parent, null);
			pvh.mtitle = (TextView) convertView.findViewById(R.id.mtitle);
			convertView.setTag(pvh);
		} else
			pvh = (ParentViewHolder) convertView.getTag();

		// setCompoundDrawables draws with the drawable's existing bounds, so each icon is sized to
		// 32x32 before it is attached. The icon is set on every bind because the view may be
		// recycled from a group in the other state.
		if (isExpanded) { // ture is Expanded or false is not isExpanded
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_sanjiao_x);
			drawable.setBounds(0, 0, 32, 32);
			pvh.mtitle.setCompoundDrawables(drawable, null, null, null);

		} else {
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_sanjiao);
			drawable.setBounds(0, 0, 32, 32);
			pvh.mtitle.setCompoundDrawables(drawable, null, null, null);
		}

		// Group keys are stored as codes and turned into display labels by toStr.
		pvh.mtitle.setText(toStr(group.get(groupPosition)));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		String key = group.get(groupPosition);
		final SecretaryMober bean = childMap.get(key).get(childPosition);

		final ChildViewHolder cvh;
		if (convertView == null) {
			cvh = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_secretary_child, null);
			cvh.company_item = (TextView) convertView.findViewById(R.id.title);
			cvh.image = (ImageView) convertView.findViewById(R.id.headpre);
			cvh.lablepre = (ImageView) convertView.findViewById(R.id.lablepre);
			cvh.userRlayout = (RelativeLayout) convertView.findViewById(R.id.userRlayout);
			cvh.tvbirthday = (TextView) convertView.findViewById(R.id.tvbirthday);
			cvh.tvpic = (TextView) convertView.findViewById(R.id.tvpic);
			cvh.tvnum = (TextView) convertView.findViewById(R.id.tvnum);
			cvh.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(cvh);
		} else
			cvh = (ChildViewHolder) convertView.getTag();

		// A null secretaryBean marks a system-contact birthday row. Each branch sets the same
		// views (visibility, text, colour, icon), so a recycled row never keeps the previous row's
		// state.
		if (bean.secretaryBean == null) {
			SystemContactBean systemContactBean = bean.systemContactBean;
			cvh.lablepre.setVisibility(View.GONE);
			cvh.image.setVisibility(View.VISIBLE);
			cvh.company_item.setText(systemContactBean.getDesplayName());
			cvh.company_item.setTextColor(Color.parseColor("#4B4B4B"));
			// An empty URI is still passed to displayImage so that the options' empty-URI
			// placeholder replaces any photo left over from a recycled row.
			if (systemContactBean.getPicPhoto() != null && !systemContactBean.getPicPhoto().equals(""))
				mImageLoader.displayImage(systemContactBean.getPicPhoto(), cvh.image, options);
			else
				mImageLoader.displayImage("", cvh.image, options);
			// Date type 1 gets the Gregorian icon and text formatted as MM/dd. Any other value,
			// including the 0 written on delete, gets the lunar icon and lunar formatting.
			int type = systemContactBean.getDatetype();
			Drawable drawable;
			if (type == 1)
				drawable = context.getResources().getDrawable(R.drawable.icon_gregorian_calendar);
			else
				drawable = context.getResources().getDrawable(R.drawable.icon_lunar_calendar);
			drawable.setBounds(0, 0, 32, 32);
			cvh.tvbirthday.setCompoundDrawables(drawable, null, null, null);
			
			cvh.tvbirthday.setText(type == 1 ? DateUtils.getStringByFormat1(systemContactBean.getTimebucket(), "MM/dd")
							: DateUtils.FormatToLunarCalendar1(systemContactBean
							.getTimebucket()));
					
					cvh.tvpic.setVisibility(View.VISIBLE);
					cvh.tvnum.setVisibility(View.VISIBLE);
					// A distance of 0 days shows the today text. Otherwise the count is prefixed,
					// so 5 shows "5天后生日".
					if (systemContactBean.getDistancedays() == 0)
						cvh.tvnum.setText("今天生日");
					else
						cvh.tvnum.setText(systemContactBean.getDistancedays() + "天后生日");
		} else {
			// Reminder rows always use the Gregorian icon and show timebucket and datetime joined
			// by one space. The photo, tvpic and tvnum are hidden for these rows.
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_gregorian_calendar);
			drawable.setBounds(0, 0, 32, 32);
			cvh.tvbirthday.setCompoundDrawables(drawable, null, null, null);
			SecretaryBean secretaryBean = bean.secretaryBean;
			cvh.lablepre.setVisibility(View.VISIBLE);
			cvh.image.setVisibility(View.GONE);
			cvh.company_item.setText(secretaryBean.getContent());
			cvh.company_item.setTextColor(Color.parseColor("#fa9f9f"));
			cvh.tvbirthday.setText(secretaryBean.getTimebucket() + " " + secretaryBean.getDatetime());
			cvh.tvpic.setVisibility(View.GONE);
			cvh.tvnum.setVisibility(View.GONE);
		}

		// The delete button is measured explicitly because a freshly inflated row has not been
		// laid out, so its measured width would otherwise be 0. That width goes into a new
		// FrontViewToMove built for this bind.
		ViewUtil.measureView(cvh.btn_delete);
		int w = cvh.btn_delete.getMeasuredWidth();
		FrontViewToMove move = new FrontViewToMove(cvh.userRlayout, listView, w, context);

		// Both listeners are set again on every bind, so a recycled row acts on its current bean
		// and not on the one it was first built for.
		cvh.btn_delete.setOnClickListener(new onclick(bean, move));
		cvh.userRlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared Bimp.drrs list and the file cache are both reset before either screen
				// is launched.
				Bimp.drrs.removeAll(Bimp.drrs);
				FileUtils.deleteDir();// 清空缓存
				Intent intent;
				// The bean type picks the target screen. Contacts open ContactDetailActivity and
				// reminders open NewAddLableActivity, each receiving its bean under the "bean"
				// extra.
				if (bean.secretaryBean == null) {
					intent = new Intent(context, ContactDetailActivity.class);
					intent.putExtra("bean", bean.systemContactBean);
				} else {
					intent = new Intent(context, NewAddLableActivity.class);
					intent.putExtra("bean", bean.secretaryBean);
				}
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public final class ParentViewHolder {
		public TextView mtitle;
	}

	public final class ChildViewHolder {
		public RelativeLayout userRlayout;
		public TextView company_item;
		public ImageView image;
		public ImageView lablepre;
		public TextView tvbirthday;
		public TextView tvpic;
		public TextView tvnum;
		public Button btn_delete;
		public TextView mtitle;

	}

	/**
	 * Maps the four group key codes to labels, and any other key falls back to a default label. A
	 * null key throws, since equals is called on it.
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

	/**
	 * Delete handler created per bind with that row's bean. It acts only when the clicked view's
	 * id is btn_delete.
	 */
	public class onclick implements View.OnClickListener {

		private FrontViewToMove move;
		private SecretaryMober secretaryMober;

		onclick(SecretaryMober bean, FrontViewToMove move) {
			this.secretaryMober = bean;
			this.move = move;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_delete:
					try {
						// A system contact is not deleted: its date type is reset to 0 and the
						// record is saved back. A reminder is deleted outright.
						if (secretaryMober.secretaryBean == null) {
							SystemContactBean systemContactBean = secretaryMober.systemContactBean;
							systemContactBean.setDatetype(0);
							databaseHelper.saveOrUpdate(systemContactBean);
						} else
							databaseHelper.delete(secretaryMober.secretaryBean);
						// Reached only after the database call succeeds. On DbException a short
						// failure toast is shown and no listeners are notified.
						ContactListener.notifyAllData();
					} catch (DbException e) {
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					break;
			}
		}
	}

}
