/*
 * Shows contacts stored with datetype 0 and lets the user select them. initData queries the
 * database helper for those rows, then either shows the empty-state text with no adapter or builds
 * an adapter. That adapter's callback rebuilds the public selContactBeans list and syncs the
 * select-all checkbox. onClick copies the checkbox state to every row, and ContactListener calls
 * notifyData to reload from the database. Registration happens in initListener and is undone in
 * onDestroy.
 */
package com.raldaro.helper.fragment.secretary;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.adapter.CommunicationAdapter;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.fragment.BaseFragment;
import com.raldaro.helper.listener.CheckBoxListener;
import com.raldaro.helper.listener.ContactListener;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotbirthdayFragment extends BaseFragment  implements ContactListener.OnContactListener {
	private ListView lv_maillist;
	private CommunicationAdapter adapter;
	private CheckBox selectAll;
	private TextView nodate;

	/**
	 * Reassigned by each query in initData. The selection callback reads this field when it runs,
	 * so it indexes the list from the latest query.
	 */
	private List<SystemContactBean> contactBeans = new ArrayList<SystemContactBean>();

	/**
	 * 选中的联系人
	 */
	public List<SystemContactBean> selContactBeans = new ArrayList<SystemContactBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.view_secretary_list, null);
			initView();
		}
		initListener();
		return rootView;
	}

	@Override
	public void initData() {
		// 未设生日的联系人
		contactBeans = mDatabaseHelper.findWhere(SystemContactBean.class, WhereBuilder.b("datetype", "=", 0));
		if (contactBeans == null || contactBeans.size() == 0) {
			nodate.setVisibility(View.VISIBLE);
			// notifyData has emptied the list the old adapter shows
			lv_maillist.setAdapter(null);
		} else {
			nodate.setVisibility(View.GONE);
			adapter = new CommunicationAdapter(mContext, contactBeans, 1,
					new CheckBoxListener() {
						@Override
						public void AllClickListener(
								HashMap<Integer, Boolean> isSelected) {
							super.AllClickListener(isSelected);
							// Rebuilt from scratch on every callback from the true entries of the
							// map. The keys come from a HashMap, whose iteration order is
							// unspecified, so the selected contacts need not be in row order.
							selContactBeans.clear();
							boolean isallTrue = true;
							for (Object key : isSelected.keySet()) {
								if (isSelected.get(key)) {
									try {
										// Each key becomes a row index through its string form,
										// and a key that is not an integer is logged and skipped.
										selContactBeans.add(contactBeans.get(Integer
												.parseInt(String.valueOf(key))));
									} catch (NumberFormatException e) {
										e.printStackTrace();
										Log.e(TAG, e.getMessage());
									}
								}
							}
							// "select all" stays checked only while every item is selected
							for (Object key : isSelected.keySet()) {
								if (!isSelected.get(key)) {
									isallTrue = false;
									break;
								}
							}
							selectAll.setChecked(isallTrue);
						}
					});
			lv_maillist.setAdapter(adapter);
		}

	}

	@Override
	public void initView() {
		selectAll = (CheckBox) rootView.findViewById(R.id.select);
		lv_maillist = (ListView) rootView.findViewById(R.id.lv_maillist);
		nodate = (TextView) rootView.findViewById(R.id.nodate);
		initData();
	}

	@Override
	public void initListener() {
		selectAll.setOnClickListener(this);
		ContactListener.setListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select:
			// isChecked already reflects the toggle made by the click, and that state is copied to
			// every row index before the list redraws.
			if (selectAll.isChecked()) {
				selectAll.setChecked(true);
				for (int i = 0; i < contactBeans.size(); i++) {
					adapter.getIsSelected().put(i, true);
				}
			} else {
				selectAll.setChecked(false);
				for (int i = 0; i < contactBeans.size(); i++) {
					adapter.getIsSelected().put(i, false);
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ContactListener.removeListener(this);
	}

	@Override
	public void notifyData() {
		// Clears the list and rebuilds; initData loads the contacts again.
		this.contactBeans.clear();
		initData();
	}

}
