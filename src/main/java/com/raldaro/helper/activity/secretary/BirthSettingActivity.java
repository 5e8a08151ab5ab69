/*
 * Lets the user pick a birthday as either a Gregorian or a lunar date, and choose whether to be
 * reminded, then hands the result back to the caller. initView reads the incoming date and
 * calendar type and sets up the picker and tab highlight. Tab clicks keep choose, type, the picker
 * mode and the tab colours in step. On confirm, saveButtonClick fills in the other calendar's date
 * from the one the picker shows. It returns both dates, the type and the reminder flag under
 * result code 200.
 */
package com.raldaro.helper.activity.secretary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.Lunar;
import com.raldaro.helper.bean.Solar;
import com.raldaro.helper.view.LunarSolarConverter;
import com.raldaro.helper.view.MyDatePicker;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 选择生日日期
 */
public class BirthSettingActivity extends BaseActivity {

	@ViewInject(R.id.lunarcalendar)
	private TextView lunarcalendar;
	@ViewInject(R.id.gregoriancalendar)
	private TextView gregoriancalendar;
	// 当前选中的日历：1公历 2农历
	private int choose = 1;
	/**
	 * Calendar the result is saved in; it starts from the caller's bundle and changes on tab
	 * clicks, and it decides which way saveButtonClick converts.
	 */
	private int type;// 1公历 2农历
	private Lunar lunar;
	private Solar solar;
	private String remind;
	/**
	 * 提醒
	 */
	@ViewInject(R.id.cb_remind)
	private CheckBox cb_remind;
	/**
	 * 不提醒
	 */
	@ViewInject(R.id.cb_unremind)
	private CheckBox cb_unremind;

	@ViewInject(R.id.ll_popup)
	private LinearLayout ll_popup;
	private RelativeLayout layout_back;
	private TextView tv_title;
	private TextView tv_right;
	@ViewInject(R.id.include_head)
	private View include_head;
	/**
	 * 日期选择框
	 */
	@ViewInject(R.id.citypicker)
	private MyDatePicker datePicker;
	// 是否提醒，true就是提醒
	private boolean openwarn;
	private String birthdayType;
	@ViewInject(R.id.btn_cancel)
	private Button btn_cancel;
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_birth_setting);
		// Injection must come after setContentView and before initView, because initView uses the
		// injected include_head and datePicker at once.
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
		tv_title.setText("生日设置");
		// The caller has to pass a Bundle under the key "bundle" holding birthdayType, lunar and
		// solar.
		Bundle bun = getIntent().getBundleExtra("bundle");
		type = bun.getInt("birthdayType");
		lunar = (Lunar) bun.getSerializable("lunar");
		solar = (Solar) bun.getSerializable("solar");
		// A type of 0 means no birthday has been chosen yet, so the picker keeps its own date and
		// the Gregorian tab is shown.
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

	void backButtonClick() {
		finish();
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		// The two boxes mirror each other: checking one unchecks the other. That box's listener
		// then sets the first box to the value it already has, which fires no further callback, so
		// there is no loop. openwarn is only written when a box becomes checked, so it stays false
		// until the user ticks one.
		cb_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				cb_unremind.setChecked(!isChecked);
				if (isChecked) {
					openwarn = isChecked;
				}
			}
		});
		cb_unremind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				cb_remind.setChecked(!isChecked);
				if (isChecked) {
					openwarn = !isChecked;
				}
			}
		});
		gregoriancalendar.setOnClickListener(this);
		lunarcalendar.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.gregoriancalendar:
			// Clicking the tab that is already active does nothing, so the picker is not switched
			// again for no reason.
			if (choose != 1) {
				choose = 1;
				switchDate(choose);
				// 切换年历和公历， 设置 型1是公历 2 是农历
				datePicker.changeDate(1);
				type = 1;
			}
			break;
		case R.id.lunarcalendar:
			if (choose != 2) {
				choose = 2;
				switchDate(choose);
				// 切换年历和公历， 设置 型1是公历 2 是农历
				datePicker.changeDate(2);
				type = 2;
			}
			break;
		case R.id.btn_cancel:
			backButtonClick();
			break;
		case R.id.btn_confirm:
			saveButtonClick();
			break;
		}
	}

	/**
	 * 切换日历
	 * 
	 * @param calendar 1公历 2农历
	 */
	private void switchDate(int calendar) {
		// Any value other than 1 or 2 leaves both tabs' colours as they were.
		switch (calendar) {
		case 1:
			gregoriancalendar.setBackgroundColor(getResources().getColor(
					R.color.light_blue900));
			lunarcalendar.setBackgroundColor(getResources().getColor(
					R.color.white));
			lunarcalendar.setTextColor(getResources().getColor(
					R.color.light_blue900));
			gregoriancalendar.setTextColor(getResources().getColor(
					R.color.white));

			break;
		case 2:
			lunarcalendar.setBackgroundColor(getResources().getColor(
					R.color.light_blue900));
			gregoriancalendar.setBackgroundColor(getResources().getColor(
					R.color.white));
			lunarcalendar.setTextColor(getResources().getColor(R.color.white));
			gregoriancalendar.setTextColor(getResources().getColor(
					R.color.light_blue900));
			break;
		}
	}

	/**
	 * 保存按钮点击事件
	 */
	private void saveButtonClick() {

		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		// For type 1 the picker's solar date is the source and lunar is worked out from it;
		// otherwise the reverse. This way both returned dates describe the same day.
		if (type == 1) {
			datePicker.lunar = LunarSolarConverter
					.SolarToLunar(datePicker.solar);
		} else {
			datePicker.solar = LunarSolarConverter
					.LunarToSolar(datePicker.lunar);
		}
		bundle.putSerializable("lunar", datePicker.lunar);
		bundle.putSerializable("solar", datePicker.solar);
		bundle.putInt("type", type);
		bundle.putBoolean("openwarn", openwarn);
		mIntent.putExtra("bundle", bundle);
		// The caller reads "lunar", "solar", "type" and "openwarn" from the "bundle" extra.
		setResult(200, mIntent);
		finish();
	}
}
