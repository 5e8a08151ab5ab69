/*
 * Merges several contact records into one by letting the user pick, field by field, which values
 * the first record, mContact, keeps. Groups come from Constant.getParents() and each has a single
 * child, a nested ListView whose PartyItemAdapter lists every value of one field found across
 * beans: phones for group 0, then mail, department, company, address and website for groups 1 to
 * 5. Ticking a checkbox writes straight into mContact; phones are multi-select and stored as a
 * comma-joined string, while the other fields keep one value. The constructor must finish
 * initPhone before any phone row binds, because those rows read mContact's phone string.
 */
package com.raldaro.helper.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.AbLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PartyAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * The record being edited, the first element of beans; every checkbox takes its checked state
	 * from it and every click writes into it.
	 */
	public SystemContactBean mContact;
	private List<String> group;
	private LayoutInflater mInflater;
	private List<SystemContactBean> beans = new ArrayList<SystemContactBean>();
	private PartyItemAdapter adapter;

	public PartyAdapter(Context ctx, List<SystemContactBean> beans) {
		mInflater = LayoutInflater.from(ctx);
		this.context = ctx;
		this.beans = beans;
		// Group titles; getGroupCount follows this list, and only positions 0 to 5 have a field
		// behind them, so any further group shows an empty child list.
		group = Constant.getParents();
		if (beans != null)
			mContact = beans.get(0);
		// Writes the merged phone list into mContact, the first row, which the merge keeps.
		initPhone();
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child row, which holds the whole nested list for that field.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return "";
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ParentViewHolder pvh;
		if (convertView == null) {
			pvh = new ParentViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_secretary_parent,
					null);
			pvh.mtitle = (TextView) convertView.findViewById(R.id.mtitle);
			convertView.setTag(pvh);
		} else {
			pvh = (ParentViewHolder) convertView.getTag();
		}
		// The arrow icon follows the expanded state. setCompoundDrawables draws with the
		// drawable's own bounds, so each drawable is given a 32 by 32 box first.
		if(isExpanded)
		{
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_sanjiao_x);
			drawable.setBounds(0, 0, 32, 32);
			pvh.mtitle.setCompoundDrawables(drawable, null, null, null);
		}else
		{
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_sanjiao);
			drawable.setBounds(0, 0, 32, 32);
			pvh.mtitle.setCompoundDrawables(drawable, null, null, null);
		}
		pvh.mtitle.setText(group.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder cvh;
		if (convertView == null) {
			cvh = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_part_list,
					null);
			cvh.partlist = (ListView) convertView.findViewById(R.id.partlist);

			convertView.setTag(cvh);
		} else {
			cvh = (ChildViewHolder) convertView.getTag();
		}

		// Collected afresh on every bind from all of beans, so the nested list shows every
		// candidate value rather than only mContact's choices.
		List<String> nums = new ArrayList<String>();

		// Phone fields may hold several comma-separated numbers; they are split and de-duplicated
		// in first-seen order, matching initPhone, e.g. beans "a,b" and "b,c" give rows a, b, c.
		if (groupPosition == 0) {
			for (SystemContactBean contactBean : beans) {
				if (contactBean.getPhoneNum() != null) {
					String[] strs = contactBean.getPhoneNum().split(",");
					for (int i = 0; i < strs.length; i++) {
						if (!nums.contains(strs[i])) {
							nums.add(strs[i]);
						}
					}

				}
			}
		} else if (groupPosition == 1) {
			// Single-valued fields are copied as they are, skipping nulls but not duplicates, so
			// two records with the same mail show two identical rows.
			for (SystemContactBean contactBean : beans) {
				if (contactBean.getMail() != null) {
					nums.add(contactBean.getMail());
				}
			}
		} else if (groupPosition == 2) {
			for (SystemContactBean contactBean : beans) {
				if (contactBean.getDepartment() != null) {
					nums.add(contactBean.getDepartment());
				}
			}
		} else if (groupPosition == 3) {
			for (SystemContactBean contactBean : beans) {
				if (contactBean.getCompany() != null) {
					nums.add(contactBean.getCompany());
				}
			}
		} else if (groupPosition == 4) {
			for (SystemContactBean contactBean : beans) {
				if (contactBean.getAddress() != null) {
					nums.add(contactBean.getAddress());
				}
			}
		} else if (groupPosition == 5) {
			for (SystemContactBean contactBean : beans) {
				if (contactBean.getWebsite() != null) {
					nums.add(contactBean.getWebsite());
				}
			}
		}
		for (int i = 0; i < nums.size(); i++) {
			AbLogUtils.i("PartyAdapter",
					"groupPosition:" + groupPosition + "        " + nums.get(i));
		}

		// A fresh PartyItemAdapter replaces the one on the recycled ListView each time; the
		// adapter field holds only the adapter of the most recently bound group.
		adapter = new PartyItemAdapter(nums, groupPosition);
		cvh.partlist.setAdapter(adapter);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public final class ParentViewHolder {
		public TextView mtitle;
	}

	public final class ChildViewHolder {
		public ListView partlist;

	}

	// 生日点击监听类
	public class OnClickBirthday implements View.OnClickListener {
		SystemContactBean contactBean;

		public OnClickBirthday(SystemContactBean contactBean) {
			this.contactBean = contactBean;
		}

		@Override
		public void onClick(View v) {

			notifyDataSetChanged();

		}
	}

	/**
	 * Rows for a single field group, one per value in strs (for group 0, the merged contacts'
	 * phones).
	 */
	public class PartyItemAdapter extends BaseAdapter {

		List<String> strs = new ArrayList<String>();
		int groupPosition;

		public PartyItemAdapter(List<String> strs, int groupPosition) {
			this.strs = strs;
			this.groupPosition = groupPosition;
		}

		@Override
		public int getCount() {
			return strs.size();
		}

		@Override
		public Object getItem(int position) {
			return strs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final String mail;
			final String phone;
			final String department;
			final String company;
			final String address;
			final String website;

			ViewHolder cvh;
			final String text = strs.get(position);

			if (convertView == null) {
				cvh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_party,
						null);
				cvh.tvname = (TextView) convertView.findViewById(R.id.name);
				cvh.ivselect = (CheckBox) convertView
						.findViewById(R.id.selectpic);

				convertView.setTag(cvh);
			} else {
				cvh = (ViewHolder) convertView.getTag();
			}
			// Cleared first because the row view may be recycled from another value, so only the
			// case below can check it again. Only click listeners are attached, so these
			// setChecked calls do not write into mContact.
			cvh.ivselect.setChecked(false);
			switch (groupPosition) {
			case 0:
				// A phone row starts checked when its number is among those currently kept in
				// mContact; right after initPhone that is every listed number.
				String[] phones = mContact.getPhoneNum().split(",");

				for (int i = 0; i < phones.length; i++) {
					if (phones[i].equals(text)) {
						cvh.ivselect.setChecked(true);
					}
				}
				phone = text;
				// A new listener is set on each bind so a recycled checkbox acts on this row's
				// number, not the one it showed before.
				cvh.ivselect.setOnClickListener(new OnClickphone(phone,
						cvh.ivselect));
				cvh.tvname.setText(phone);
				break;
			case 1:

				cvh.tvname.setText(text);

				// For single-valued fields, the row checked on bind is the value mContact holds.
				if (text.equals(mContact.getMail())) {
					cvh.ivselect.setChecked(true);
				}
				mail = text;

				// The CheckBox toggles itself before onClick runs. notifyDataSetChanged rebinds
				// every row so the previously chosen value is redrawn unchecked, and a click on
				// the row already chosen is redrawn checked again.
				cvh.ivselect.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mContact.setMail(mail);

						notifyDataSetChanged();
					}
				});

				break;

			case 2:
				cvh.tvname.setText(text);
				if (text.equals(mContact.getDepartment())) {
					cvh.ivselect.setChecked(true);
				}
				department = text;

				cvh.ivselect.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mContact.setDepartment(department);

						notifyDataSetChanged();

					}
				});

				break;
			case 3:
				cvh.tvname.setText(text);
				if (text.equals(mContact.getCompany())) {
					cvh.ivselect.setChecked(true);
				}
				company = text;
				cvh.ivselect.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mContact.setCompany(company);
						notifyDataSetChanged();
					}
				});

				break;
			case 4:
				cvh.tvname.setText(text);
				if (text.equals(mContact.getAddress())) {
					cvh.ivselect.setChecked(true);
				}
				address = text;
				cvh.ivselect.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mContact.setAddress(address);

						notifyDataSetChanged();
					}
				});

				break;
			case 5:
				cvh.tvname.setText(text);
				if (text.equals(mContact.getWebsite())) {
					cvh.ivselect.setChecked(true);
				}
				website = text;
				cvh.ivselect.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mContact.setWebsite(website);
						notifyDataSetChanged();
					}
				});

				break;
			}

			return convertView;
		}

		public final class ViewHolder {

			public TextView tvname;
			public CheckBox ivselect;

		}

		// 手机选中点击监听类
		public class OnClickphone implements View.OnClickListener {
			String phone;
			CheckBox ivselect;

			public OnClickphone(String phone, CheckBox ivselect) {
				this.phone = phone;
				this.ivselect = ivselect;

			}

			@Override
			public void onClick(View v) {

				String[] strss = mContact.getPhoneNum().split(",");

				List<String> phonestr = new ArrayList<String>(
						Arrays.asList(strss));

				if (ivselect.isChecked()) {
					if (!phonestr.contains(phone)) {
						phonestr.add(phone);
					}
				} else {
					phonestr.remove(phone);
				}

				String p = "";
				for (String s : phonestr) {
					// The comma is added only once p already holds text, so the result never
					// starts with a comma.
					if (!p.equals("")) {
						p += ",";
					}
					p += s;
				}
				mContact.setPhoneNum(p);
			}
		}
	}

	/**
	 * Joins every distinct phone number across beans into one comma-separated string, in
	 * first-seen order, the same order getChildView uses for group 0, so every phone row starts
	 * checked. The nums list only serves the duplicate check.
	 */
	private void initPhone() {

		List<String> nums = new ArrayList<String>();
		String phone = "";
		for (SystemContactBean contactBean : beans) {
			if (contactBean.getPhoneNum() != null) {
				String[] strs = contactBean.getPhoneNum().split(",");
				for (int i = 0; i < strs.length; i++) {
					if (!nums.contains(strs[i])) {
						if (!phone.equals("")) {
							phone += ",";
						}
						phone += strs[i];
						nums.add(strs[i]);

					}
				}

			}
		}
		mContact.setPhoneNum(phone);
	}

}
