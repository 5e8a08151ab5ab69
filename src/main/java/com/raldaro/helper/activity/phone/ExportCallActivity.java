/*
 * Shows two counts, one for the contacts this user has already imported and one for the contacts
 * on the device, and starts an import service when OK is tapped. The counts are read once, from
 * `onCreate` through `initData`. They come from a local database query on the current user's id
 * with type "1" and from `myAppUtils.getAllContacts()`. The service is reached only through the
 * action string held in a field, by an implicit intent.
 */
package com.raldaro.helper.activity.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.db.DatabaseHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ExportCallActivity extends BaseActivity {
	private TextView tv_title, tv_left;
	@ViewInject(R.id.include_top)
	private View include_top;
	@ViewInject(R.id.phone_user_num)
	private TextView phone_user_num;
	@ViewInject(R.id.app_user_num)
	private TextView app_user_num;
	@ViewInject(R.id.btn_ok)
	private Button btn_ok;
	private MyApplication myApplication;
	private final String EXPORTCALLSERVICE_BIND_SERVICE_ACTION = "com.raldaro.helper.service.EXPORTCALLSERVICE_BIND_SERVICE";
	private DatabaseHelper databaseHelper;
	private List<SystemContactBean> contactBeans = new ArrayList<SystemContactBean>(); // 系统通话录信息列表
	private int phoneCallNum, appCallNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = MyApplication.getInstance();
		databaseHelper = MyApplication.databaseHelper;
		setContentView(R.layout.activity_to_maillist);
		ViewUtils.inject(this);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		include_top.setVisibility(View.VISIBLE);
		tv_title = (TextView) include_top.findViewById(R.id.tv_title);
		tv_left = (TextView) include_top.findViewById(R.id.tv_left);
		tv_title.setText("导入手机通讯录");
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setBackgroundResource(R.drawable.selector_btn_back);

	}

	@Override
	public void initListener() {
		tv_left.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

	}

	// 导入按钮
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			this.finish();
			break;
		case R.id.btn_ok:
			// 启动导入通讯录的服务
			startService(new Intent(EXPORTCALLSERVICE_BIND_SERVICE_ACTION));
			break;
		}

	}

	@Override
	public void initData() {
		// 从sql语句中 查询该用户导入的联系人的条数
		List<SystemContactBean> beans = databaseHelper
				.findWhere(
						SystemContactBean.class,
						WhereBuilder.b("userid", "==", Constant.getUser().uid)
								.and("type", "==", "1"));
		// 从数据库中拿出数据 条数赋值appCallNum
		appCallNum = beans != null ? beans.size() : 0;
		// 获取该手机联系人的数量
		phoneCallNum = myAppUtils.getAllContacts() != null ? myAppUtils
				.getAllContacts().size() : 0;
		app_user_num.setText(appCallNum + "");
		phone_user_num.setText(phoneCallNum + "");

	}
}
