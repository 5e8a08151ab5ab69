/*
 * Settings screen for the secretary feature, and a hub that only opens other screens. The back
 * area closes it, and the alarm row opens SettingSecretAlarmActivity through onClick. onBtnClick
 * opens WarnBirthdayActivity with a "type" extra that depends on which view was tapped.
 */
package com.raldaro.helper.activity.secretary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.activity.mine.SettingSecretAlarmActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 小秘书设置界面类
 */
public class SecretaryManageActivity extends BaseActivity {
	@ViewInject(R.id.include_top)
	View include_top;
	/** 小秘闹钟 */
	@ViewInject(R.id.ll_screct_alarm)
	LinearLayout ll_screct_alarm;
	private TextView tv_title;
	private RelativeLayout layout_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_secretary_manage);
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
	}

	/**
	 * Not registered in initListener. Both cases open WarnBirthdayActivity and differ only in the
	 * "type" extra: rl_calendar sends 0 and rl_delbirthday sends 1.
	 */
	public void onBtnClick(View v) {
		Intent editBirthdayintent;
		switch (v.getId()) {
		case R.id.rl_calendar:
			editBirthdayintent = new Intent(mContext,
					WarnBirthdayActivity.class);
			editBirthdayintent.putExtra("type", 0);
			startActivity(editBirthdayintent);
			break;
		case R.id.rl_delbirthday:
			editBirthdayintent = new Intent(mContext,
					WarnBirthdayActivity.class);
			editBirthdayintent.putExtra("type", 1);
			startActivity(editBirthdayintent);
			break;
		default:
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
		tv_title.setText("小秘书设置");
	}

	@Override
	public void initListener() {
		// Only these two views are routed to onClick; rl_calendar and rl_delbirthday go through
		// onBtnClick instead.
		layout_back.setOnClickListener(this);
		ll_screct_alarm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_screct_alarm:
			alarmClick();
			break;
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 打开小秘书闹钟设置界面
	 */
	private void alarmClick() {
		Intent mIntent = new Intent(mContext,
				SettingSecretAlarmActivity.class);
		startActivity(mIntent);
	}

}
