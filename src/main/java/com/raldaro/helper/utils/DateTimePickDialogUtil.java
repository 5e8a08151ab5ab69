/*
 * Shows a combined date and 24-hour time picker seeded from two strings. On OK it writes the
 * zero-padded date and "HH:mm" into two TextViews. Date and time are parsed separately, so a bad
 * string keeps its own fields at the current value without affecting the other.
 */
package com.raldaro.helper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raldaro.helper.R;

import java.util.Calendar;

/**
 * 日期加时间选择弹窗，确定后写入"yyyy-MM-dd"和"HH:mm"
 */
public class DateTimePickDialogUtil {

	private Activity activity;
	private String initDate;
	private String initTime;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog ad;

	/**
	 * @param initDate 初始日期"yyyy-M-d"（日可越界，按日历顺延）
	 * @param initTime 初始时间"H:m"
	 */
	public DateTimePickDialogUtil(Activity activity, String initDate, String initTime) {
		this.activity = activity;
		this.initDate = initDate;
		this.initTime = initTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate, final TextView inputTime) {
		View dateTimeLayout = activity.getLayoutInflater().inflate(R.layout.timepicker_time_date, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);

		Calendar calendar = Calendar.getInstance();
		// Lenient mode lets out-of-range values roll over: 2023-1-31 with 25:00 becomes 2023-2-1
		// 01:00, and the date picker shows the rolled day.
		calendar.setLenient(true);
		try {
			String[] d = initDate.trim().split("-");
			// All three numbers are parsed before set runs, so a partly valid date is never
			// applied.
			calendar.set(Integer.parseInt(d[0].trim()), Integer.parseInt(d[1].trim()) - 1, Integer.parseInt(d[2].trim()));
		} catch (Exception e) {
		}
		try {
			String[] t = initTime.trim().split(":");
			// The hour is applied before the minute is parsed, so if the minute fails the new hour
			// stays with the current minute.
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0].trim()));
			calendar.set(Calendar.MINUTE, Integer.parseInt(t[1].trim()));
		} catch (Exception e) {
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		ad = new AlertDialog.Builder(activity).setTitle("选择日期和时间").setView(dateTimeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						datePicker.clearFocus();
						timePicker.clearFocus();
						inputDate.setText(datePicker.getYear() + "-" + pad(datePicker.getMonth() + 1) + "-"
								+ pad(datePicker.getDayOfMonth()));
						// Hours and minutes are padded, so 9 and 5 become "09:05".
						inputTime.setText(pad(timePicker.getCurrentHour()) + ":" + pad(timePicker.getCurrentMinute()));
					}
				}).setNegativeButton("取消", null).show();
		return ad;
	}

	private static String pad(int value) {
		return value < 10 ? "0" + value : "" + value;
	}
}
