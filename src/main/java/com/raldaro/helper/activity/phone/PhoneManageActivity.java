/*
 * Contact-settings menu that opens one screen per row: device contact sync, contact cloud backup,
 * image cloud backup, deletion or birthday ordering. The header's back row finishes the activity.
 * onCreate injects include_top before initView reads the title and back views from it, and
 * initListener needs the layout_back that initView found.
 */
package com.raldaro.helper.activity.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.activity.secretary.BirthdayPartyActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 通讯录设置
 */
public class PhoneManageActivity extends BaseActivity {

	@ViewInject(R.id.include_top)
	View include_top;
	private TextView tv_title;
	private RelativeLayout layout_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_phone_manage);
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();

	}

	/**
	 * @param v
	 */
	public void onBtnClick(View v) {
		// Each case only starts its screen, so this menu stays underneath and returning lands
		// here; ids not listed do nothing.
		switch (v.getId()) {
		case R.id.rl_mycall:// 我的通讯录

			Intent myCallActivityintent = new Intent(mContext,
					SynchronousCallActivity.class);
			startActivity(myCallActivityintent);
			break;
		case R.id.rl_backup_contact:// 联系人通讯录云备份
			Intent contactbackupintent = new Intent(mContext,
					ContactCloudBackupActivity.class);
			startActivity(contactbackupintent);
			break;

		case R.id.rl_backup_img:// 图片云端备份
			Intent imgbackupintent = new Intent(mContext,
					ImageCloudBackupActivity.class);
			startActivity(imgbackupintent);
			break;

		case R.id.rl_del:// 删除
			Intent del = new Intent(mContext,DeleteCallActivity.class);
			startActivity(del);

			break;

		case R.id.rl_arrange:// 生日排列
			Intent partyintent = new Intent(mContext, BirthdayPartyActivity.class);
			startActivity(partyintent);
			break;


		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		tv_title = (TextView) include_top.findViewById(R.id.tv_title);
		layout_back = (RelativeLayout) include_top
				.findViewById(R.id.layout_back);
		tv_title.setText(" 通讯录设置");
	}

	@Override
	public void initListener() {
		// Back clicks reach this activity's onClick, which finishes it.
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
}
