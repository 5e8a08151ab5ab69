/*
 * Shows a contact list with a select-all checkbox. The layout is inflated once, and initView finds
 * the views and calls initData. onCreateView then wires the checkbox click to onClick on every
 * call. initData starts from a fresh empty contactBeans and shows the empty-state text when it has
 * no entries. Otherwise it builds an adapter whose selection callback keeps the checkbox in step
 * with the per-row selection map.
 */
package com.raldaro.helper.fragment.secretary;

import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HavebirthdayFragment extends BaseFragment {
	private ListView lv_maillist;
	private CommunicationAdapter adapter;
	private CheckBox selectAll;
	private TextView nodate;

	private List<SystemContactBean> contactBeans = new ArrayList<SystemContactBean>();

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
		contactBeans = new ArrayList<SystemContactBean>();
		if (contactBeans == null || contactBeans.size() == 0) {
			nodate.setVisibility(View.VISIBLE);
		} else {
			adapter = new CommunicationAdapter(mContext, contactBeans, 2,
					new CheckBoxListener() {
						@Override
						public void AllClickListener(
								HashMap<Integer, Boolean> isSelected) {
							super.AllClickListener(isSelected);
							// "select all" stays checked only while every item is selected
							boolean isallTrue = true;
							// With an empty map the loop never runs, so the box ends up checked.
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
		// Setting the click listener on each onCreateView call replaces the earlier one, so only
		// one handler stays attached.
		selectAll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select:
			// A CheckBox toggles its state before the click reaches this listener, so isChecked
			// already holds the new state. Every row index from 0 to size-1 is then set to match.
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
			// With no contacts both loops run zero times, so the adapter is never used before this
			// null check.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

}
