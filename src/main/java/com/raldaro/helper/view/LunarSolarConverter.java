/*
 * Converts between Gregorian dates and Chinese lunar dates for lunar years 1900 to 2100, using a
 * packed per-year table of month lengths and leap months. Both directions count whole days from
 * the lunar new year of 1900. Each Gregorian date becomes a UTC day number, and the day difference
 * is walked through whole lunar years and then months. A leap month is placed straight after the
 * regular month with the same number. The static methods share only the constant table and the
 * base day.
 */
package com.raldaro.helper.view;

import com.raldaro.helper.bean.Lunar;
import com.raldaro.helper.bean.Solar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 公历农历互转，农历数据表只在这里（1900-2100），ChinaDate、ChinaDate2、Lauar、DateUtils 都调用这里
 */
public final class LunarSolarConverter {

	/**
	 * 每年一项：低 4 位为闰月月份（0 无闰月）；第 4-15 位为 12 个月的大小（第 15 位是正月，1=30 天，0=29 天）；第 16 位为闰月大小
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
			0x0d520 }; // 2100

	/**
	 * 农历 1900 年正月初一是公历 1900-01-31
	 */
	private static final long BASE_DAY = dayNumber(1900, 1, 31);

	/**
	 * Private constructor, because the class is used only through its static methods.
	 */
	private LunarSolarConverter() {
	}

	/**
	 * 该农历年的闰月月份，没有闰月返回 0
	 */
	public static int leapMonth(int lunarYear) {
		// The low four bits hold the leap month number. The table has 201 entries indexed from
		// 1900, so only lunarYear 1900 to 2100 is valid; any other year throws
		// ArrayIndexOutOfBoundsException.
		return LUNAR_INFO[lunarYear - 1900] & 0xf;
	}

	/**
	 * 农历某月的天数（29 或 30），leap 为 true 时取该年闰月的天数
	 */
	public static int monthDays(int lunarYear, int lunarMonth, boolean leap) {
		int info = LUNAR_INFO[lunarYear - 1900];
		// A regular month m is tested at bit 16 − m, so month 1 uses mask 0x8000 and month 12 uses
		// 0x10. When leap is true lunarMonth is ignored, and yearDays passes 0 for it.
		if (leap) {
			return (info & 0x10000) != 0 ? 30 : 29;
		}
		return (info & (0x10000 >> lunarMonth)) != 0 ? 30 : 29;
	}

	/**
	 * Total days of a lunar year: the twelve regular months, plus the leap month when leapMonth is
	 * non-zero.
	 */
	private static int yearDays(int lunarYear) {
		int sum = 0;
		for (int m = 1; m <= 12; m++) {
			sum += monthDays(lunarYear, m, false);
		}
		return leapMonth(lunarYear) == 0 ? sum : sum + monthDays(lunarYear, 0, true);
	}

	/**
	 * Whole days since the Unix epoch at UTC midnight; clear() drops leftover time fields, so the
	 * millisecond value divides exactly. Earlier dates give negative numbers.
	 */
	private static long dayNumber(int year, int month, int day) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day);
		return c.getTimeInMillis() / 86400000L;
	}

	public static Lunar SolarToLunar(Solar solar) {
		// Days from the lunar new year of 1900. The base date itself gives 0, which passes through
		// both loops to lunar 1900, month 1, day 1, not leap. Earlier dates give a negative offset
		// and skip both loops.
		int offset = (int) (dayNumber(solar.solarYear, solar.solarMonth, solar.solarDay) - BASE_DAY);
		int year = 1900;
		// Removes whole lunar years; the year < 2100 bound stops at the last table row, so the
		// index stays inside the table.
		while (year < 2100 && offset >= yearDays(year)) {
			offset -= yearDays(year);
			year++;
		}
		int leap = leapMonth(year);
		int month = 1;
		boolean isLeap = false;
		// Each regular month is subtracted first. If that month is the leap month, the leap copy
		// that follows it is tried next, and an offset that falls inside it marks the result as
		// leap with the same month number.
		while (offset >= monthDays(year, month, false)) {
			offset -= monthDays(year, month, false);
			if (month == leap) {
				if (offset < monthDays(year, month, true)) {
					isLeap = true;
					break;
				}
				offset -= monthDays(year, month, true);
			}
			month++;
		}
		Lunar lunar = new Lunar();
		lunar.lunarYear = year;
		lunar.lunarMonth = month;
		// offset is now zero-based within the month, hence the +1.
		lunar.lunarDay = offset + 1;
		lunar.isleap = isLeap;
		return lunar;
	}

	/**
	 * isleap 只在该年闰月正是 lunarMonth 时生效；日子超过当月天数时取当月最后一天
	 */
	public static Solar LunarToSolar(Lunar lunar) {
		int year = lunar.lunarYear;
		int month = lunar.lunarMonth;
		int leap = leapMonth(year);
		boolean isLeap = lunar.isleap && leap == month;
		long offset = 0;
		// Adds every earlier lunar year in full, then the earlier months of this year, including a
		// leap month that follows one of them.
		for (int y = 1900; y < year; y++) {
			offset += yearDays(y);
		}
		for (int m = 1; m < month; m++) {
			offset += monthDays(year, m, false);
			if (m == leap) {
				offset += monthDays(year, m, true);
			}
		}
		// A leap month comes after the regular month with the same number, so that regular month
		// is counted first.
		if (isLeap) {
			offset += monthDays(year, month, false);
		}
		// The day is clamped to the month length before it becomes a zero-based offset; for
		// example, day 30 in a 29-day month counts as day 29, which adds 28.
		offset += Math.min(lunar.lunarDay, monthDays(year, month, isLeap)) - 1;
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// Converts the day number back to milliseconds at UTC midnight and reads it with a UTC
		// calendar, so the fields match the day count.
		c.setTimeInMillis((BASE_DAY + offset) * 86400000L);
		Solar solar = new Solar();
		solar.solarYear = c.get(Calendar.YEAR);
		solar.solarMonth = c.get(Calendar.MONTH) + 1;
		solar.solarDay = c.get(Calendar.DAY_OF_MONTH);
		return solar;
	}
}
