/*
 * Lets the user keep up to five daily reminder times and pick which of six day offsets to remind
 * on, stored in the "setting_secret" preferences as "record", "cb_remind" and "remind_days".
 * onCreate injects views, initData builds the 1–60 choices and binds AlarmReserveService, initView
 * restores the times and checkboxes, and initListener wires the clicks. Unlike the order settings,
 * etList holds the time TextViews themselves, so the picker writes straight into a row and saving
 * reads each row's current text. Saving writes all three preferences, asks the bound binder to
 * reset the birthday alarms and closes; onDestroy unbinds.
 */
package com.raldaro.helper.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.service.AlarmReserveConnection;
import com.raldaro.helper.service.AlarmReserveService;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.TimePickDialogUtil;
import com.raldaro.helper.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置小秘提醒
 */
public class SettingSecretAlarmActivity extends BaseActivity {
	@ViewInject(R.id.include_head)
	private View include_head;
	private RelativeLayout layout_back;
	private TextView tv_title, tv_right;
	@ViewInject(R.id.cb_remind)
	private CheckBox cb_remind;
	@ViewInject(R.id.cb_unremind)
	private CheckBox cb_unremind;
	@ViewInject(R.id.linear_add)
	private LinearLayout linear_add;
	@ViewInject(R.id.btn_add_alarm)
	private Button btn_add_alarm;
	@ViewInject(R.id.et_time)
	private TextView et_time;

	@ViewInject(R.id.cb_1)
	private CheckBox cb_1;
	@ViewInject(R.id.cb_2)
	private CheckBox cb_2;
	@ViewInject(R.id.cb_3)
	private CheckBox cb_3;
	@ViewInject(R.id.cb_4)
	private CheckBox cb_4;
	@ViewInject(R.id.cb_5)
	private CheckBox cb_5;
	@ViewInject(R.id.cb_6)
	private CheckBox cb_6;

	private String record;
	private AlarmReserveConnection alarmReserveConnection;
	private AlarmReserveService.AlarmBinder mAlarmBinder;
	private String[] mTime = new String[60];
	/**
	 * Holds the fixed et_time view first, then each added row's TextView; removal matches the view
	 * object, not its text.
	 */
	private List<TextView> etList = new ArrayList<TextView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_secret_alarm);
		ViewUtils.inject(this);

		initData();
		initView();
		initListener();
	}

	@Override
	public void initData() {

		for (int i = 0; i < mTime.length; i++) {
			mTime[i] = String.valueOf(i + 1);
		}

		// 绑定AlarmReserveService
		alarmReserveConnection = new AlarmReserveConnection();
		Intent mIntent = new Intent(getApplicationContext(), AlarmReserveService.class);
		mIntent.putExtra("uid", Constant.getUser().uid);
		bindService(mIntent, alarmReserveConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	public void initView() {
		layout_back = (RelativeLayout) include_head.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_right = (TextView) include_head.findViewById(R.id.tv_right);

		tv_title.setText("小秘书提醒设置");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("保存");

		// Any value other than "1" means off; both boxes are set directly since their listeners
		// are attached later.
		if (!Utils.getPreDefault(this, "setting_secret", "cb_remind", "1").equals("1")) {
			cb_remind.setChecked(false);
			cb_unremind.setChecked(true);
		}

		// The default gives a first launch a single "12:00" row.
		record = Utils.getPreDefault(this, "setting_secret", "record", "12:00");

		if (!TextUtils.isEmpty(record)) {

			// 按","分割
			String[] records = DateUtils.getSplit(record, ",");
			// 第一个
			String first = records[0];
			et_time.setText(first);
			etList.add(et_time);

			for (int i = 0; i < records.length; i++) {
				if (i != 0) {
					// Restored rows are built without opening the picker, and the five-row cap is
					// not applied here.
					addAlarmClick(records[i], false);
				}
			}

		}

		// Stored offsets map 0, 1, 3, 7, 15 and 30 to cb_1 to cb_6 in that order; other values are
		// ignored, and the default "1" checks only cb_2.
		String[] days = DateUtils.getSplit(Utils.getPreDefault(this, "setting_secret", "remind_days", "1"),
				",");
		for (int i = 0; i < days.length; i++) {
			if (days[i].equals("0")) {
				this.cb_1.setChecked(true);
			}
			if (days[i].equals("1")) {
				this.cb_2.setChecked(true);
			}
			if (days[i].equals("3")) {
				this.cb_3.setChecked(true);
			}
			if (days[i].equals("7")) {
				this.cb_4.setChecked(true);
			}
			if (days[i].equals("15")) {
				this.cb_5.setChecked(true);
			}
			if (days[i].equals("30")) {
				this.cb_6.setChecked(true);
			}
		}
	}

	void backButtonClick() {
		finish();
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		btn_add_alarm.setOnClickListener(this);
		et_time.setOnClickListener(this);

		cb_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cb_unremind.setChecked(!isChecked);
			}
		});

		cb_unremind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cb_remind.setChecked(!isChecked);
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_back:// 返回
			backButtonClick();
			break;
		case R.id.tv_right:// 保存
			onSaveClick();
			break;

		case R.id.et_time:// time
			modifyTime(et_time, et_time.getText().toString());
			break;

		case R.id.btn_add_alarm:// 添加
			if (etList.size() < 5) {
				// The cap of five is checked here; the new row's starting time depends on the
				// count, so with one row it is "13:00" and with four it is "16:00".
				addAlarmClick("1" + (etList.size() + 2) + ":00", true);
			} else {
				showToast("最多5条", Toast.LENGTH_SHORT);
			}
			break;
		}

	}

	private void addAlarmClick(final String time, boolean showPicker) {

		final View view = LayoutInflater.from(this).inflate(R.layout.item_setting_add_secret_alarm, null);

		final TextView tv = (TextView) view.findViewById(R.id.et_time);
		tv.setText(time);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String text = (String) tv.getText();
				modifyTime(tv, text);
			}
		});

		Button btn_delete = (Button) view.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDeleteBtnClick(view, tv);
			}
		});

		linear_add.addView(view);
		// 添加到集合中
		etList.add(tv);

		// A row added from the button opens the time picker on its own TextView, starting from
		// time.
		if (showPicker) {

			TimePickDialogUtil dateTimePicKDialog = new TimePickDialogUtil(this, time);
			dateTimePicKDialog.dateTimePicKDialog(tv);
		}
	}

	/**
	 * Opens the picker from the row's shown text, and the result goes into that TextView, so
	 * etList needs no update.
	 */
	private void modifyTime(final TextView textView, final String beforeTime) {
		TimePickDialogUtil dateTimePicKDialog = new TimePickDialogUtil(this, beforeTime);
		dateTimePicKDialog.dateTimePicKDialog(textView);
	}

	private void onDeleteBtnClick(View view, TextView textView) {
		// 删除集合中的TextView
		etList.remove(textView);

		linear_add.removeView(view);

	}

	private void onSaveClick() {

		// 保存所有etList
		String mRecord = "";
		for (int i = 0; i < etList.size(); i++) {
			// Reads each TextView's current text, so times changed in the picker are saved;
			// "12:00" and "13:30" give "12:00,13:30".
			mRecord += "," + etList.get(i).getText().toString().trim();
		}

		mRecord = mRecord.substring(1, mRecord.length());
		AbLogUtils.i(TAG, mRecord);

		// 记录
		Utils.savePre(this, "setting_secret", "record", mRecord);

		if (cb_remind.isChecked()) {
			Utils.savePre(this, "setting_secret", "cb_remind", "1");
		} else {
			Utils.savePre(this, "setting_secret", "cb_remind", "0");
		}

		String remind_days = "";

		// Offsets are appended with a trailing comma, which is then cut: cb_1, cb_3 and cb_4
		// checked give "0,3,7,", saved as "0,3,7"; with none checked an empty string is saved.
		if (cb_1.isChecked()) {
			remind_days += "0,";
		}
		if (cb_2.isChecked()) {
			remind_days += "1,";
		}
		if (cb_3.isChecked()) {
			remind_days += "3,";
		}
		if (cb_4.isChecked()) {
			remind_days += "7,";
		}
		if (cb_5.isChecked()) {
			remind_days += "15,";
		}
		if (cb_6.isChecked()) {
			remind_days += "30,";
		}
		if (remind_days.length() > 0) {
			remind_days = remind_days.substring(0, remind_days.length() - 1);
		}
		Utils.savePre(this, "setting_secret", "remind_days", remind_days);

		// 重设提醒信息
		alarmReserveConnection.getAlarmBinder().resetAllBirthdayAlarm();

		finish();

	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in initData.
		unbindService(alarmReserveConnection);
		super.onDestroy();
	}

}
