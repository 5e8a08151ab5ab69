/*
 * Shows a date-picker dialog seeded from an initial date string. On OK it writes the chosen date
 * into the given TextView as a zero-padded year-month-day; Cancel leaves the TextView unchanged.
 */
package com.raldaro.helper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.raldaro.helper.R;

import java.util.Calendar;

/**
 * 日期选择弹窗，确定后把"yyyy-MM-dd"写到传入的TextView
 */
public class DatePickDialogUtil {

	private Activity activity;
	private String initDate;
	/**
	 * Set by each dateTimePicKDialog call and read by that dialog's OK listener.
	 */
	private DatePicker datePicker;
	private AlertDialog ad;

	/**
	 * @param initDate 初始日期"yyyy-MM-dd"，为空或格式不对时用今天
	 */
	public DatePickDialogUtil(Activity activity, String initDate) {
		this.activity = activity;
		this.initDate = initDate;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		View dateLayout = activity.getLayoutInflater().inflate(R.layout.timepicker_date, null);
		datePicker = (DatePicker) dateLayout.findViewById(R.id.datepicker);
		// getCalendarByDate never returns null, because bad input falls back to today.
		Calendar calendar = getCalendarByDate(initDate);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		ad = new AlertDialog.Builder(activity).setTitle("选择日期").setView(dateLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						datePicker.clearFocus();
						// DatePicker months are 0-based, hence the + 1.
						inputDate.setText(datePicker.getYear() + "-" + pad(datePicker.getMonth() + 1) + "-"
								+ pad(datePicker.getDayOfMonth()));
					}
				}).setNegativeButton("取消", null).show();
		return ad;
	}

	/**
	 * Pads to two digits, so 5 gives "05" and 12 stays "12".
	 */
	private static String pad(int value) {
		return value < 10 ? "0" + value : "" + value;
	}

	/** 解析"yyyy-M-d"，宽松处理越界的日，解析不了返回今天 */
	private static Calendar getCalendarByDate(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			// A null date, fewer than three parts or a non-number throws before set is reached, so
			// the catch returns an untouched today.
			String[] parts = date.trim().split("-");
			int year = Integer.parseInt(parts[0].trim());
			int month = Integer.parseInt(parts[1].trim());
			int day = Integer.parseInt(parts[2].trim());
			// Lenient mode rolls an overflowing day forward, so 2023-2-30 becomes March 2.
			calendar.setLenient(true);
			calendar.set(year, month - 1, day);
		} catch (Exception e) {
			calendar = Calendar.getInstance();
		}
		return calendar;
	}
}
