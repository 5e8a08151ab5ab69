/*
 * A date picker built from three scroller pickers for year, month and day, showing either solar
 * dates (Type 1) or lunar dates (Type 2). onFinishInflate inflates the layout, builds the fixed
 * year and month rows for both calendars and attaches a listener to each picker. On each draw, the
 * view fills in today's date if none was set, then redraws the active calendar. A pick writes its
 * row index into the shared solar or lunar fields, rebuilds the day rows when the year or month
 * changes, and posts REFRESH_VIEW so the handler notifies the listener; changeDate switches
 * calendars through the same handler.
 */
package com.raldaro.helper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.raldaro.helper.R;
import com.raldaro.helper.bean.Lunar;
import com.raldaro.helper.bean.Solar;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.ChinaDate;
import com.raldaro.helper.utils.Lauar;

import java.util.ArrayList;
import java.util.Calendar;

public class MyDatePicker extends LinearLayout {

	private Context context;
	/**
	 * 通知选择监听
	 */
	private static final int REFRESH_VIEW = 1;
	/**
	 * 按当前类型重新显示
	 */
	private final static int CHANGE = 2;

	/**
	 * 1=新历，2=农历
	 */
	private int Type = 1;

	/**
	 * Assigned only in onFinishInflate, so showNew, showOld and the day resets need inflation to
	 * have run first.
	 */
	private ScrollerNumberPicker yearPicker;
	private ScrollerNumberPicker monthPicker;
	private ScrollerNumberPicker dayPicker;

	public static String[] monthNong = { "正", "二", "三", "四", "五", "六", "七",
			"八", "九", "十", "冬", "腊" };

	/**
	 * 程序最早支持的年份
	 */
	private int startYear = 1902;

	private OnSelectingListener onSelectingListener;
	/**
	 * The last row index picked in each picker; -1 means nothing has been picked yet, so the next
	 * pick is always treated as a change.
	 */
	private int tempYearIndex = -1;
	private int temMonthIndex = -1;
	private int tempDayIndex = -1;

	// 农历
	private ArrayList<String> year_list_old = new ArrayList<String>();
	private ArrayList<String> month_list_old = new ArrayList<String>();
	private ArrayList<String> day_list_old = new ArrayList<String>();

	// 新历
	private ArrayList<String> year_list_new = new ArrayList<String>();
	private ArrayList<String> month_list_new = new ArrayList<String>();
	private ArrayList<String> day_list_new = new ArrayList<String>();

	/**
	 * Shared by both modes: the lunar display also reads the solar fields to choose its
	 * preselected rows.
	 */
	public Lunar lunar;
	public Solar solar;

	/*
	 * 任意月的天数（month 从 1 开始）
	 */
	int getMonthDay(int year, int month) {
		// Calendar months start at 0, so month 2 lands on the first day of month 3; stepping back
		// one day gives the last day of month 2, e.g. 29 in a leap year. For month 12 the lenient
		// Calendar rolls over into January of the next year, and stepping back gives 31.
		Calendar c = Calendar.getInstance();
		c.set(year, month, 1);
		c.add(Calendar.DAY_OF_YEAR, -1);
		return c.get(Calendar.DATE);
	}

	/**
	 * Only stores the values; the pickers show them on the next draw or changeDate.
	 */
	public void setDate(Solar solar, Lunar lunar, int type) {
		this.solar = solar;
		this.lunar = lunar;
		this.Type = type;
	}

	public MyDatePicker(Context context) {
		super(context);
		this.context = context;
	}

	public MyDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without setDate, defaults to today's solar date and its converted lunar date.
		if (solar == null) {
			lunar = new Lunar();
			solar = new Solar();
			Calendar calendar = Calendar.getInstance();
			solar.solarYear = calendar.get(Calendar.YEAR);
			solar.solarMonth = calendar.get(Calendar.MONTH) + 1;
			solar.solarDay = calendar.get(Calendar.DATE);
			lunar = LunarSolarConverter.SolarToLunar(solar);
		}

		if (Type == 1) {// 新历

			showNew();
		} else if (Type == 2) {// 农历

			showOld();
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.view_date_picker,
				this);

		yearPicker = (ScrollerNumberPicker) findViewById(R.id.year);
		monthPicker = (ScrollerNumberPicker) findViewById(R.id.month);
		dayPicker = (ScrollerNumberPicker) findViewById(R.id.day);

		// Row lists are built once here; the show methods only hand them to the pickers.
		InitNew();
		InitOld();

		yearPicker
				.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

					@Override
					public void endSelect(int id, String text) {
						if (text == null || text.equals(""))
							return;
						// Reselecting the same row skips the rebuild, but the refresh message
						// below is still sent.
						if (tempYearIndex != id) {

							if (Type == 1) {// 新历
								// Row 0 maps to 1902; the lunar branch maps row 0 to 1901,
								// matching the year shown in brackets in year_list_old.
								solar.solarYear = startYear + id;
								try {
									// Any exception from rebuilding the days is discarded, and the
									// refresh message still goes out.
									resetNewDay();
								} catch (Exception e) {
								}
							} else if (Type == 2) {// 农历
								lunar.lunarYear = startYear + id - 1;
								resetOldDay();
							}

						}
						tempYearIndex = id;
						Message message = new Message();
						message.what = REFRESH_VIEW;
						handler.sendMessage(message);
					}

					@Override
					public void selecting(int id, String text) {

					}
				});

		monthPicker
				.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
					@Override
					public void endSelect(int id, String text) {
						if (text == null || text.equals(""))
							return;
						if (temMonthIndex != id) {

							if (Type == 1) {// 新历
								// Rows are 0-based and months 1-based, so row 0 is month 1.
								solar.solarMonth = id + 1;
								try {
									resetNewDay();
								} catch (Exception e) {
								}
							} else if (Type == 2) {// 农历
								lunar.lunarMonth = id + 1;
								resetOldDay();
							}

						}
						temMonthIndex = id;
						Message message = new Message();
						message.what = REFRESH_VIEW;
						handler.sendMessage(message);
					}

					@Override
					public void selecting(int id, String text) {

					}
				});

		dayPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				if (text == null || text.equals(""))
					return;
				if (tempDayIndex != id) {

					if (Type == 1) {// 新历
						// The day list starts at day 1, so row n stands for day n+1.
						solar.solarDay = id + 1;
					} else if (Type == 2) {// 农历
						lunar.lunarDay = id + 1;
					}
				}
				tempDayIndex = id;
				Message message = new Message();
				message.what = REFRESH_VIEW;
				handler.sendMessage(message);
			}

			@Override
			public void selecting(int id, String text) {

			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_VIEW:
				if (onSelectingListener != null)
					onSelectingListener.selected(true);
				break;
			case CHANGE:
				if (Type == 1) {
					showNew();
				} else if (Type == 2) {
					showOld();
				}
				break;
			default:
				break;
			}
		}
	};

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	public interface OnSelectingListener {
		public void selected(boolean selected);
	}

	void InitNew() {
		year_list_new.clear();
		// Years 1902 to 2049, 148 rows; row index plus startYear gives the year.
		for (int i = startYear; i < 2050; i++) {
			year_list_new.add(i + "年");
		}
		month_list_new.clear();
		for (int i = 1; i <= 12; i++) {
			month_list_new.add(i + "月");
		}
	}

	void showNew() {
		// 显示新历年份
		yearPicker.setData(year_list_new);
		yearPicker.setDefault(solar.solarYear - startYear);

		// 显示新历月份
		monthPicker.setData(month_list_new);
		monthPicker.setDefault(solar.solarMonth - 1);

		// 显示天
		try {
			resetNewDay();
		} catch (Exception e) {
		}
	}

	void InitOld() {
		year_list_old.clear();
		for (int i = startYear; i < 2050; i++) {
			// Each row is labelled from the lunar result for the first day of solar year i,
			// followed by i-1 in brackets.
			String[] oldResult = Lauar.getLunar2(i + "", "1", "1");
			year_list_old.add(oldResult[0] + "年(" + (i - 1) + ")");
		}
		month_list_old.clear();
		for (int i = 0; i < 12; i++) {
			month_list_old.add(monthNong[i] + "月");
		}
	}

	void showOld() {
		// 显示农历年份
		yearPicker.setData(year_list_old);
		// The lunar year, like the month and day below, is taken from the solar date.
		lunar.lunarYear = LunarSolarConverter.SolarToLunar(solar).lunarYear;
		// The inverse of the year listener's mapping: lunar year 1901 selects row 0.
		yearPicker.setDefault(lunar.lunarYear - startYear + 1);

		// 显示农历月份
		monthPicker.setData(month_list_old);
		// Stays 0, the first month, when the converted month name matches no row; the twelve rows
		// have no leap-month entries.
		int position = 0;
		String result = ChinaDate.getMonth(solar.solarYear, solar.solarMonth,
				solar.solarDay) + "月";
		for (int i = 0; i < month_list_old.size(); i++) {
			if (result.equals(month_list_old.get(i))) {
				position = i;
				AbLogUtils.i("MyDatePicker", "result:" + result);
				break;
			}
		}
		monthPicker.setDefault(position);
		lunar.lunarMonth = position + 1;

		// 显示天
		resetOldDay();
	}

	void resetNewDay() {
		day_list_new.clear();
		// E.g. day 31 with month 4 gives 30 rows, and the day is clamped to 30, row 29.
		int day = getMonthDay(solar.solarYear, solar.solarMonth);
		for (int i = 1; i <= day; i++) {
			day_list_new.add(i + "日");
		}
		dayPicker.setData(day_list_new);
		// The stored day is preselected, kept within the month's days.
		if (solar.solarDay > day) {
			solar.solarDay = day;
		}
		dayPicker.setDefault(solar.solarDay - 1);
		// Recording the preselected row keeps a pick of that same row from counting as a change.
		tempDayIndex = solar.solarDay - 1;
	}

	void resetOldDay() {

		day_list_old.clear();
		// Row count comes from the lunar year and month now stored, which may differ from the
		// solar date used below.
		int day = ChinaDate.monthDays(lunar.lunarYear, lunar.lunarMonth);
		for (int i = 1; i <= day; i++) {
			String mDay = ChinaDate.getChinaDate(i);
			day_list_old.add(mDay);
		}

		dayPicker.setData(day_list_old);
		// The preselected day comes from the stored solar date, not from lunar.lunarDay, which is
		// then overwritten; row 0 is chosen if no label matches.
		int position = 0;
		String result = ChinaDate.getDay(solar.solarYear, solar.solarMonth,
				solar.solarDay);
		for (int i = 0; i < day_list_old.size(); i++) {
			if (result.equals(day_list_old.get(i))) {
				position = i;
				break;
			}
		}
		dayPicker.setDefault(position);
		lunar.lunarDay = position + 1;
		tempDayIndex = position;
	}

	/*
	 * 改变日期显示样式，1= 新历，2= 农历
	 */
	public void changeDate(int type) {
		this.Type = type;
		// The rows shown after the switch are new, so any pick counts.
		tempYearIndex = temMonthIndex = tempDayIndex = -1;
		// The redraw runs later on the handler, so the pickers still show the old calendar when
		// this returns.
		Message message = new Message();
		message.what = CHANGE;
		handler.sendMessage(message);
	}
}
