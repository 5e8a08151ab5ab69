/*
 * Shows a 24-hour time picker in an AlertDialog and, when confirmed, writes the picked time as
 * zero-padded "HH:mm" into the given TextView. The picker starts at the constructor's time string,
 * or at the current clock time if that string can't be parsed. The constructor only stores its
 * arguments, and each dateTimePicKDialog call builds, shows and returns a new dialog.
 */
package com.raldaro.helper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raldaro.helper.R;

import java.util.Calendar;

/**
 * 时间选择弹窗（24小时制），确定后把"HH:mm"写到传入的TextView
 */
public class TimePickDialogUtil {

	private Activity activity;
	private String initTime;
	private TimePicker timePicker;
	private AlertDialog ad;

	/**
	 * @param initTime 初始时间"HH:mm"，格式不对时用当前时间
	 */
	public TimePickDialogUtil(Activity activity, String initTime) {
		this.activity = activity;
		this.initTime = initTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputTime) {
		View timeLayout = activity.getLayoutInflater().inflate(R.layout.timepicker_time, null);
		timePicker = (TimePicker) timeLayout.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// A parse failure of any kind (null, no colon, non-numeric parts) is swallowed, so the
		// current hour and minute stay. Values that are too large wrap around, so "25:75" gives
		// 1:15.
		try {
			String[] parts = initTime.trim().split(":");
			int h = Integer.parseInt(parts[0].trim());
			int m = Integer.parseInt(parts[1].trim());
			hour = h % 24;
			minute = m % 60;
		} catch (Exception e) {
		}
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		ad = new AlertDialog.Builder(activity).setTitle("选择时间").setView(timeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Clearing focus commits any number still being typed into the picker's
						// fields before the values are read.
						timePicker.clearFocus();
						inputTime.setText(pad(timePicker.getCurrentHour()) + ":" + pad(timePicker.getCurrentMinute()));
					}
				}).setNegativeButton("取消", null).show();
		return ad;
	}

	private static String pad(int value) {
		// Adds a leading zero below 10: 7 gives "07" and 12 gives "12".
		return value < 10 ? "0" + value : "" + value;
	}
}
