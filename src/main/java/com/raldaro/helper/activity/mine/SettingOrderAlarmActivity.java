/*
 * Lets the user keep up to five "minutes ahead" order reminders and an on/off switch, stored in
 * the "setting_order" preferences as a comma-joined "record" and a "cb_remind" flag of "1" or "0".
 * onCreate injects the views, then initData builds the 1–60 choices and binds AlarmReserveService,
 * initView restores the saved values into rows, and initListener wires the clicks. etList holds
 * the minute strings in display order; add, modify and delete keep it in step with the rows on
 * screen. Saving writes the preferences, asks the bound service's binder to reset the order alarms
 * and closes; onDestroy unbinds.
 */
package com.raldaro.helper.activity.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.raldaro.helper.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置订单提醒
 */
public class SettingOrderAlarmActivity extends BaseActivity {
	@ViewInject(R.id.include_head)
	private View include_head;
	private RelativeLayout layout_back;
	private TextView tv_title, tv_right;
	@ViewInject(R.id.cb_remind)
	private CheckBox cb_remind;
	@ViewInject(R.id.cb_unremind)
	private CheckBox cb_unremind;
	private AlarmReserveConnection alarmReserveConnection;
	@ViewInject(R.id.linear_add)
	private LinearLayout linear_add;
	@ViewInject(R.id.btn_add_alarm)
	private Button btn_add_alarm;
	@ViewInject(R.id.et_time)
	private TextView et_time;

	/**
	 * Choices for both pickers: index which stands for which + 1 minutes.
	 */
	private String[] mTime = new String[60];
	/**
	 * Index 0 belongs to the fixed et_time row and later entries to rows in linear_add; deletion
	 * and replacement match by value, so add and modify refuse duplicates.
	 */
	private List<String> etList = new ArrayList<String>();
	private String record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_order_alarm);
		ViewUtils.inject(this);

		initData();
		initView();
		initListener();
	}

	@Override
	public void initData() {

		// Index 0 becomes "1" and index 59 becomes "60".
		for (int i = 0; i < mTime.length; i++) {
			mTime[i] = String.valueOf(i + 1);
		}

		// 绑定AlarmReserveService
		alarmReserveConnection = new AlarmReserveConnection();
		Intent mIntent = new Intent(getApplicationContext(), AlarmReserveService.class);
		mIntent.putExtra("uid", Constant.getUser().uid);
		// BIND_AUTO_CREATE starts the service if needed; the binder is only fetched from the
		// connection when saving.
		bindService(mIntent, alarmReserveConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	public void initView() {
		layout_back = (RelativeLayout) include_head.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_right = (TextView) include_head.findViewById(R.id.tv_right);

		tv_title.setText("订台提醒设置");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("保存");

		// Any stored value other than "1" counts as off; both boxes are set by hand because the
		// mutual-exclusion listeners are only attached later in initListener.
		if (!Utils.getPreDefault(this, "setting_order", "cb_remind", "1").equals("1")) {
			cb_remind.setChecked(false);
			cb_unremind.setChecked(true);
		}

		// The default "10" gives a first launch one row reading "提前10分钟".
		record = Utils.getPreDefault(this, "setting_order", "record", "10");

		if (!TextUtils.isEmpty(record)) {

			// 按","分割
			String[] records = DateUtils.getSplit(record, ",");
			// 第一个
			String first = records[0];
			// Only the first value goes into the fixed row; the rest go through addAlarmClick,
			// which applies the five-value cap and duplicate check. For "5,10,30" the fixed row
			// shows 5 and two rows are added for 10 and 30.
			et_time.setText("提前" + first + "分钟");
			etList.add(first);

			for (int i = 0; i < records.length; i++) {
				if (i != 0) {
					addAlarmClick(records[i]);
				}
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
			// Passing the fixed row's stored value lets modifyTime find and replace entry 0.
			modifyTime(et_time, etList.get(0));
			break;

		case R.id.btn_add_alarm:// 添加
			onAddAlarmClick();
			break;
		}

	}

	private void onAddAlarmClick() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择提前时间");
		builder.setItems(mTime, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				addAlarmClick(mTime[which]);
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * A row is added only while fewer than five values are held and time is not already present; a
	 * duplicate shows a toast, and reaching the cap does nothing.
	 */
	private void addAlarmClick(final String time) {
		if (etList.size() < 5) {
			// 是否继续
			boolean isContinue = true;
			for (int i = 0; i < etList.size(); i++) {
				if (time.equals(etList.get(i))) {
					showToast("已经存在相同的时间", Toast.LENGTH_SHORT);
					isContinue = false;
					break;
				}
			}

			if (isContinue) {
				final View view = LayoutInflater.from(this).inflate(R.layout.item_setting_add_order_alarm, null);

				final TextView tv = (TextView) view.findViewById(R.id.et_time);
				tv.setText("提前" + time + "分钟");
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Drops the two-character "提前" prefix and "分钟" suffix, so "提前15分钟" yields
						// "15".
						String text = (String) tv.getText();
						text = text.substring(2, text.length());
						text = text.substring(0, text.length() - 2);
						modifyTime(tv, text);
					}
				});

				Button btn_delete = (Button) view.findViewById(R.id.btn_delete);
				btn_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 取当前显示的时间，可能已被修改
						String text = tv.getText().toString();
						// Reads the label at click time because modifyTime may have changed it
						// since the row was built.
						onDeleteBtnClick(view, text.substring(2, text.length() - 2));
					}
				});

				linear_add.addView(view);
				// 添加到集合中
				etList.add(time);
			}

		} else {// 最多只能5条
			return;
		}
	}

	/**
	 * Picks a new value; if it is not already in etList, the label changes and etList is rebuilt
	 * in the same order with beforeTime swapped out. Picking an existing value, including the
	 * current one, only shows a toast.
	 */
	private void modifyTime(final TextView textView, final String beforeTime) {
		final List<String> newList = new ArrayList<String>();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择提前时间");
		builder.setItems(mTime, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 是否继续
				boolean isContinue = true;
				for (int i = 0; i < etList.size(); i++) {
					if (mTime[which].equals(etList.get(i))) {
						isContinue = false;
						break;
					}
				}

				if (isContinue) {

					textView.setText("提前" + mTime[which] + "分钟");

					// 更新list中数据
					for (int i = 0; i < etList.size(); i++) {
						// 找到等于beforeTime
						if (etList.get(i).equals(beforeTime)) {
							// With etList [10, 20], beforeTime "20" and a pick of 25, the rebuilt
							// list is [10, 25].
							newList.add(mTime[which]);
						} else {
							newList.add(etList.get(i));
						}
					}

					etList = newList;

				} else {
					showToast("已经存在相同的时间", Toast.LENGTH_SHORT);
				}

				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * remove(Object) drops the first equal string, which is this row's own value because values
	 * are unique.
	 */
	private void onDeleteBtnClick(View view, String time) {
		// 删除集合中的string
		etList.remove(time);

		linear_add.removeView(view);

	}

	private void onSaveClick() {
		// 保存所有etList
		String mRecord = "";
		// Each value is prefixed with a comma and the leading one is cut: [10, 20] gives ",10,20"
		// then "10,20".
		for (int i = 0; i < etList.size(); i++) {
			mRecord += "," + etList.get(i);
		}

		mRecord = mRecord.substring(1, mRecord.length());
		AbLogUtils.i(TAG, mRecord);

		// 记录
		Utils.savePre(this, "setting_order", "record", mRecord);

		if (cb_remind.isChecked()) {
			Utils.savePre(this, "setting_order", "cb_remind", "1");
		} else {
			Utils.savePre(this, "setting_order", "cb_remind", "0");
		}

		// 重设提醒信息
		alarmReserveConnection.getAlarmBinder().resetAllOrderAlarm();

		finish();

	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in initData.
		unbindService(alarmReserveConnection);
		super.onDestroy();
	}

}
