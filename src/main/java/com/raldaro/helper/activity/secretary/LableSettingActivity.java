/*
 * Lets the user pick a date, in either the solar or the lunar calendar, and a time of day, then
 * hands the choice back to the activity that opened it. Input comes in a "bundle" extra with
 * "type", "lunar", "solar" and "mTime" keys. The two calendar labels switch the mode: switchDate
 * recolours the labels and datePicker.changeDate swaps the picker. On save, the date is converted
 * into the other calendar, so the result bundle always carries both forms with result code 200.
 */
package com.raldaro.helper.activity.secretary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.Lunar;
import com.raldaro.helper.bean.Solar;
import com.raldaro.helper.view.LunarSolarConverter;
import com.raldaro.helper.view.MyDatePicker;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Calendar;

public class LableSettingActivity extends BaseActivity {
	@ViewInject(R.id.include_head)
	View include_head;
	@ViewInject(R.id.timepicker)
	TimePicker timePicker;
	@ViewInject(R.id.citypicker)
	MyDatePicker datePicker;
	@ViewInject(R.id.gregoriancalendar)
	TextView gregoriancalendar;
	@ViewInject(R.id.lunarcalendar)
	TextView lunarcalendar;
	@ViewInject(R.id.ll_popup)
	LinearLayout ll_popup;
	private RelativeLayout layout_back;
	private TextView tv_title, tv_right;
	private Lunar lunar;
	private Solar solar;
	/**
	 * Calendar mode: 1 is solar, 2 lunar. A caller value of 0 is rewritten to 1 in initView, and
	 * any other non-1 value shows the lunar highlight.
	 */
	private int type;
	private String mTime;
	private boolean openwarn;
	/**
	 * Mirrors the highlighted label so that tapping the already-selected calendar is ignored
	 * instead of resetting the picker.
	 */
	private int choose = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lable_setting);
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		layout_back = (RelativeLayout) include_head
				.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_right = (TextView) include_head.findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_title.setText("便签设置");
		// 获得当前时间
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// No zero padding, so 9:05 becomes "9:5". It is only split on ':' and parsed back to ints
		// below, so the missing padding does no harm.
		String time = hour + ":" + minute;
		// The activity must be started with a "bundle" extra, because the result is used without a
		// null check. A missing "type" key reads as 0.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		type = bundle.getInt("type");
		lunar = (Lunar) bundle.getSerializable("lunar");
		solar = (Solar) bundle.getSerializable("solar");
		// The current time is used only when the caller passed no "mTime". Either way the value
		// must be "h:m" with two numeric parts, or the parsing below fails.
		mTime = bundle.getString("mTime", time);
		String[] times = mTime.split(":");
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(Integer.parseInt(times[0]));
		timePicker.setCurrentMinute(Integer.parseInt(times[1]));
		// A non-zero type means the caller already has a date, so the picker is seeded with it.
		// Type 0 leaves the picker as it is and selects solar.
		if (type != 0) {
			datePicker.setDate(solar, lunar, type);
			if (type == 1) {
				switchDate(1);
			} else {
				switchDate(2);
			}
		} else {
			type = 1;
			switchDate(1);
		}
		// 当前选中的日历跟随打开时的类型
		choose = type;

	}
	/**
	 * 返回
	 */
	void backButtonClick() {
		finish();
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		gregoriancalendar.setOnClickListener(this);
		lunarcalendar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.tv_right:
			saveButtonClick();
			break;
		case R.id.gregoriancalendar:
			// Order matters: choose and type must both change so that saveButtonClick converts
			// from the calendar now shown.
			if (choose != 1) {
				choose = 1;
				switchDate(choose);
				datePicker.changeDate(1);
				type = 1;
			}
			break;
		case R.id.lunarcalendar:
			if (choose != 2) {
				choose = 2;
				switchDate(choose);
				datePicker.changeDate(2);
				type = 2;
			}
			break;
		default:
			break;

		}
	}

	/**
	 * 按钮switch监听
	 * 
	 * @param i
	 */
	private void switchDate(int i) {
		switch (i) {
		case 1:
			gregoriancalendar.setBackgroundColor(getResources().getColor(
					R.color.light_blue900));
			lunarcalendar
					.setBackgroundColor(getResources().getColor(R.color.white));
			lunarcalendar.setTextColor(getResources().getColor(
					R.color.light_blue900));
			gregoriancalendar
					.setTextColor(getResources().getColor(R.color.white));
			break;
		case 2:
			lunarcalendar.setBackgroundColor(getResources().getColor(
					R.color.light_blue900));
			gregoriancalendar
					.setBackgroundColor(getResources().getColor(R.color.white));
			lunarcalendar
					.setTextColor(getResources().getColor(R.color.white));
			gregoriancalendar.setTextColor(getResources().getColor(
					R.color.light_blue900));
			break;
		default:
			break;
		}
	}

	/**
	 * 保存按钮监听，根据相应的日期类型，将要日期数据传回。
	 */
	private void saveButtonClick() {
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		// Only the calendar being edited is trusted, and the other one is recomputed from it. For
		// example, with type 2 the lunar date is converted to solar, overwriting any stale solar
		// value.
		if (type == 1) {
			datePicker.lunar = LunarSolarConverter.SolarToLunar(datePicker.solar);
		} else {
			datePicker.solar = LunarSolarConverter.LunarToSolar(datePicker.lunar);
		}
		mTime = timePicker.getCurrentHour() + ":"
				+ timePicker.getCurrentMinute();
		bundle.putSerializable("lunar", datePicker.lunar);
		bundle.putSerializable("solar", datePicker.solar);
		bundle.putInt("type", type);
		bundle.putString("mTime", mTime);
		bundle.putBoolean("openwarn", openwarn);
		mIntent.putExtra("bundle", bundle);
		// Code 200 is the result the caller receives with this bundle.
		setResult(200, mIntent);
		finish();
	}

}
