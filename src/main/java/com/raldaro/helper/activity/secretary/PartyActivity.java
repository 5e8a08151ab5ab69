/*
 * Merges the stored contacts that share a display name into a single contact. The rows whose
 * desplayName equals the "username" extra are loaded and shown through PartyAdapter, which holds
 * the chosen contact in mContact. On save, each loaded contact after the first has its ImageBean
 * rows moved to the chosen contact and is then deleted. Finally the chosen contact is updated, and
 * ContactListener and PartyRefreshListener are notified so other screens reload.
 */
package com.raldaro.helper.activity.secretary;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.adapter.PartyAdapter;
import com.raldaro.helper.bean.ImageBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.listener.ContactListener;
import com.raldaro.helper.listener.PartyRefreshListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑分组类
 */
public class PartyActivity extends BaseActivity {

	/**联系人数据*/
	private List<SystemContactBean> contactBeans = new ArrayList<SystemContactBean>();
	/**根视图头*/
	@ViewInject(R.id.include_top)
	View include_top;
	/**管理联系人分组*/
	@ViewInject(R.id.userlistView)
	private ExpandableListView userlistView;
	private TextView tv_title;
	private RelativeLayout layout_back;
	@ViewInject(R.id.btn_save)
	private Button btn_save;
	/**联系人分组列表*/
	private PartyAdapter partyAdapter;
	/**传入的分组名称*/
	private String username;
	/**共享数据*/
	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party);
		ViewUtils.inject(this);
		myApplication = MyApplication.getInstance();
		username = getIntent().getStringExtra("username");
		initView();
		initData();
		initListener();
	}

	@Override
	public void initData() {
		// Matches rows whose desplayName column equals the name this screen was opened with.
		contactBeans = (List<SystemContactBean>) mDatabaseHelper.findWhere(SystemContactBean.class,
				username, "=", "desplayName");
		partyAdapter = new PartyAdapter(mContext, contactBeans);
		userlistView.setAdapter(partyAdapter);
		// A fixed six groups are expanded, whatever number of groups the adapter reports.
		for (int i = 0; i < 6; i++) {
			userlistView.expandGroup(i);
		}
	}

	@Override
	public void initView() {
		tv_title = (TextView) include_top.findViewById(R.id.tv_title);
		layout_back = (RelativeLayout) include_top
				.findViewById(R.id.layout_back);
		tv_title.setText(username);
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_save:
			// The contact picked in the adapter becomes the one that every merged image points to.
			SystemContactBean contactBean = partyAdapter.mContact;
			try {
				List<ImageBean> imageBeans;
				// Starts at index 1, so contactBeans.get(0) is neither deleted nor has its images
				// moved here.
				for (int i = 1; i < contactBeans.size(); i++) {
					// Images are matched by the contact's userid as a string, then given the
					// chosen contact's userid.
					imageBeans = (List<ImageBean>) mDatabaseHelper.findWhere(ImageBean.class,
							contactBeans.get(i).getUserid() + "", "==",
							"userid");
					for (ImageBean bean : imageBeans) {
						bean.setUserid(contactBean.getUserid() + "");
					}
					mDatabaseHelper.updateAll(imageBeans);
					mDatabaseHelper.delete(contactBeans.get(i));
				}
				// The button is disabled before the last update and notifications, which blocks a
				// second tap from starting the merge again.
				btn_save.setEnabled(false);
				mDatabaseHelper.update(contactBean);
				ContactListener.notifyAllData();
				PartyRefreshListener.notifyAllData();
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
