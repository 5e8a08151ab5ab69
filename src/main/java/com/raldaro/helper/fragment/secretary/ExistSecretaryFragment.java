/*
 * Lists contacts for the used-secretary tab, with the select-all controls hidden. The layout is
 * inflated once, and initView finds the views and calls initData. initData either shows the
 * empty-state text or builds a CommunicationAdapter over contactBeans. Each onCreateView registers
 * with ContactListener and onDestroy unregisters, while notifyData clears the list and runs
 * initData again.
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
import com.raldaro.helper.listener.ContactListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 已使用电子秘书
 */
public class ExistSecretaryFragment extends BaseFragment implements ContactListener.OnContactListener {
	private ListView lv_maillist;
	private CheckBox select;
	private TextView select_all;
	private CommunicationAdapter adapter;
	/**
	 * 联系人
	 */
	private List<SystemContactBean> contactBeans = new ArrayList<SystemContactBean>();
	private TextView nodate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.view_secretary_list, null);
			initView();
		}
		// Registered on every call, including when the stored view is reused.
		ContactListener.setListener(this);
		return rootView;
	}

	@Override
	public void initData() {
		// With an empty list the empty-state text is shown and no adapter is built, so the list
		// view keeps whatever adapter it had before.
		if (contactBeans == null || contactBeans.size() == 0) {
			nodate.setVisibility(View.VISIBLE);
		} else {
			adapter = new CommunicationAdapter(mContext, contactBeans, 3,
					new CheckBoxListener());
			lv_maillist.setAdapter(adapter);
		}
	}

	@Override
	public void initView() {
		select_all = (TextView) rootView.findViewById(R.id.select_all);
		select = (CheckBox) rootView.findViewById(R.id.select);
		lv_maillist = (ListView) rootView.findViewById(R.id.lv_maillist);
		nodate = (TextView) rootView.findViewById(R.id.nodate);

		// This tab has no selection controls, so the select-all label and box are hidden before
		// data is bound.
		select_all.setVisibility(View.GONE);
		select.setVisibility(View.GONE);

		initData();
	}

	@Override
	public void initListener() {

	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ContactListener.removeListener(this);
	}

	@Override
	public void notifyData() {
		contactBeans.clear();
		initData();
	}

}
