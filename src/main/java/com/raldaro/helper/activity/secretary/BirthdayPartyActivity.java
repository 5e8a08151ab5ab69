/*
 * Lists every contact whose display name appears more than once in the local contact table, so
 * duplicate entries can be tidied. The activity registers with PartyRefreshListener when created
 * and unregisters when destroyed. Each notifyData callback runs initData again to re-query the
 * table and refill the adapter.
 */
package com.raldaro.helper.activity.secretary;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.adapter.BirthdayPartyAdapter;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.listener.PartyRefreshListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 整理电话簿：列出重名的联系人
 */
public class BirthdayPartyActivity extends BaseActivity implements
		PartyRefreshListener.OnPartyRefreshListener {

	private RelativeLayout layout_back;
	private TextView tv_title;
	@ViewInject(R.id.nothave)
	TextView nothave;
	@ViewInject(R.id.include_top)
	View include_top;

	private BirthdayPartyAdapter birthdayPartyAdapter;
	private ListView userlist;
	private List<SystemContactBean> contactBeans = new ArrayList<SystemContactBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birthday_party);
		ViewUtils.inject(this);
		// Registered before any data is loaded, so a refresh sent while this screen is open
		// reloads the list.
		PartyRefreshListener.setListener(this);
		initView();
		initListener();
		// initData runs after initView because it hands its results to the adapter that initView
		// creates.
		initData();
	}

	@Override
	public void initData() {
		// Cleared first so that repeated refreshes replace the list instead of appending to it.
		contactBeans.clear();
		List<DbModel> dbModels = null;
		// Works like GROUP BY desplayName HAVING count(desplayName) > 1: names A, A, B give a
		// single row, A.
		try {
			// 查询出现次数大于1的联系人名字
			dbModels = MyApplication
					.getInstance()
					.databaseHelper
					.getDb()
					.findDbModelAll(
							Selector.from(SystemContactBean.class)
									.select("desplayName")
									.having(WhereBuilder.b("count(desplayName)",
											">", 1)).groupBy("desplayName"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For each repeated name, every row with that name is fetched, so two contacts called A
		// add two beans, placed next to each other.
		for (DbModel s : dbModels) {
			String displayname = s.getString("desplayName");
			contactBeans.addAll((Collection<? extends SystemContactBean>) MyApplication.getInstance().databaseHelper
					.findWhere(SystemContactBean.class, displayname, "=",
							"desplayName"));
		}
		// When there are no duplicates, the "nothave" hint is shown in place of an empty list.
		if (contactBeans == null || contactBeans.size() <= 0) {
			nothave.setVisibility(View.VISIBLE);
		} else {
			nothave.setVisibility(View.GONE);
		}
		birthdayPartyAdapter.setContactBeans(contactBeans);
	}

	@Override
	public void initView() {

		tv_title = (TextView) include_top.findViewById(R.id.tv_title);
		layout_back = (RelativeLayout) include_top
				.findViewById(R.id.layout_back);
		userlist = (ListView) findViewById(R.id.userlist);
		tv_title.setText("整理电话簿");
		birthdayPartyAdapter = new BirthdayPartyAdapter(this);
		userlist.setAdapter(birthdayPartyAdapter);
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops refresh callbacks from reaching a destroyed activity.
		PartyRefreshListener.removeListener(this);
	}
	
	@Override
	public void notifyData() {
		initData();
	}

}
