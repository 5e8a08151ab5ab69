/*
 * Date helpers built around birthday strings "yyyy-M-d". They parse these through getSplit into
 * Solar or Lunar, convert between calendars through LunarSolarConverter, and do day arithmetic.
 * Every day count goes through dayNumber, which maps a calendar date to whole days since
 * 1970-01-01 in UTC, so time of day and daylight-saving shifts do not change a count. Methods that
 * read today use the device clock and default time zone.
 */
package com.raldaro.helper.utils;

import com.raldaro.helper.bean.Lunar;
import com.raldaro.helper.bean.Solar;
import com.raldaro.helper.view.LunarSolarConverter;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 日期工具；生日字符串（timebucket）为 "yyyy-M-d"，datetype 1 为公历，2 为农历
 */
public class DateUtils {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, which is 0 for Sunday.
	 */
	private static final String WEEKS = "日一二三四五六";

	/**
	 * 按分隔符拆分，去掉空项；null 返回空数组
	 */
	public static String[] getSplit(String s, String sep) {
		List<String> list = new ArrayList<String>();
		if (s != null) {
			// Pattern.quote makes sep literal, so "." splits on dots; dropping empty parts turns
			// "2023--5-1" into three parts.
			for (String part : s.split(Pattern.quote(sep))) {
				if (part.length() > 0) {
					list.add(part);
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 今天，yyyy-MM-dd
	 */
	public static String getNowDateShort() {
		return getNowDateShort("yyyy-MM-dd");
	}

	public static String getNowDateShort(String pattern) {
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 把 "yyyy-MM-dd HH:mm:ss" 或 "yyyy-M-d" 转成 format；解析不了时原样返回
	 */
	public static String getStringByFormat(String date, String format) {
		// The full timestamp pattern is tried first, and input without a time part fails it and
		// falls to the date-only pattern. Default lenient parsing accepts single-digit months and
		// days.
		try {
			return new SimpleDateFormat(format).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
		} catch (ParseException e) {
		}
		try {
			return new SimpleDateFormat(format).format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * 生日 "yyyy-M-d" 转成 format
	 */
	public static String getStringByFormat1(String date, String format) {
		return getStringByFormat(date, format);
	}

	/**
	 * 解析 yyyy-MM-dd，后面多余的文字不管；解析不了返回 null
	 */
	public static Date strToDate(String date) {
		// The ParsePosition overload gives null on failure instead of throwing.
		return new SimpleDateFormat("yyyy-MM-dd").parse(date, new ParsePosition(0));
	}

	/**
	 * 星期几，一个字：日 一 … 六
	 */
	public static String getWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return String.valueOf(WEEKS.charAt(c.get(Calendar.DAY_OF_WEEK) - 1));
	}

	/**
	 * {年, 月, 日}
	 */
	public static String[] getDate(String date) {
		return getSplit(date, "-");
	}

	/**
	 * 返回移动 minutes 分钟后的副本，c 不变
	 */
	public static Calendar otherMin(Calendar c, int minutes) {
		Calendar other = (Calendar) c.clone();
		other.add(Calendar.MINUTE, minutes);
		return other;
	}

	/**
	 * "yyyy-MM-dd HH:mm" 是否在现在之后
	 */
	public static boolean compareToday(String date) {
		// An unparseable string gives null and is reported as not in the future.
		Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date, new ParsePosition(0));
		return d != null && d.after(new Date());
	}

	/**
	 * start 到 end 相隔的天数（按日历日）
	 */
	public static int daysBetween(Date start, Date end) {
		// Both ends are reduced to calendar days first, so 23:59 on one day to 00:01 on the next
		// counts as 1.
		return (int) (dayNumber(end) - dayNumber(start));
	}

	/**
	 * 通话时长，如 45秒、1分5秒、1小时2分3秒
	 */
	public static String formatSecond(String seconds) {
		// parseLong throws NumberFormatException on non-numeric text. For 3725: 3725 / 3600 = 1
		// hour, 3725 % 3600 / 60 = 2 minutes and 3725 % 60 = 5 seconds.
		long s = Long.parseLong(seconds);
		if (s < 60) {
			return s + "秒";
		} else if (s < 3600) {
			return s / 60 + "分" + s % 60 + "秒";
		}
		return s / 3600 + "小时" + s % 3600 / 60 + "分" + s % 60 + "秒";
	}

	/**
	 * "yyyy-M-d" 转成 Solar，不换算
	 */
	public static Solar toSolar(String date) {
		// Needs at least three numeric parts; fewer throws ArrayIndexOutOfBoundsException, and a
		// non-number throws NumberFormatException.
		String[] s = getSplit(date, "-");
		Solar solar = new Solar();
		solar.solarYear = Integer.parseInt(s[0]);
		solar.solarMonth = Integer.parseInt(s[1]);
		solar.solarDay = Integer.parseInt(s[2]);
		return solar;
	}

	/**
	 * 农历 "yyyy-M-d" 转成 Lunar（非闰月），不换算
	 */
	public static Lunar toLunar(String date) {
		String[] s = getSplit(date, "-");
		Lunar lunar = new Lunar();
		lunar.lunarYear = Integer.parseInt(s[0]);
		lunar.lunarMonth = Integer.parseInt(s[1]);
		lunar.lunarDay = Integer.parseInt(s[2]);
		return lunar;
	}

	/**
	 * solar 之后 days 天的日期（负数往前），返回新对象
	 */
	public static Solar aFewDaysAgo(int days, Solar solar) {
		// GregorianCalendar rolls across months and years, so 2024-3-1 with days = -1 gives
		// 2024-2-29.
		Calendar c = new GregorianCalendar(solar.solarYear, solar.solarMonth - 1, solar.solarDay);
		c.add(Calendar.DATE, days);
		return toSolar(c);
	}

	/**
	 * 今天到下一个同月同日的天数，今天是 0；非闰年的 2 月 29 日算 2 月 28 日
	 */
	public static int distanceDaysSolar(String date) {
		Solar birth = toSolar(date);
		Solar today = toSolar(Calendar.getInstance());
		// This year's date is tried first, and next year's only once it has passed. With today
		// 2024-12-30 and a birthday of 1-5, 2024-1-5 gives a negative count, so 2025-1-5 is used
		// and gives 6.
		long days = dayNumber(thisYearSolar(birth, today.solarYear)) - dayNumber(today);
		if (days < 0) {
			days = dayNumber(thisYearSolar(birth, today.solarYear + 1)) - dayNumber(today);
		}
		return (int) days;
	}

	/**
	 * 今天到下一个农历同月同日（不算闰月）的天数，今天是 0
	 */
	public static int distanceDaysLunar(String date) {
		Lunar birth = toLunar(date);
		Solar today = toSolar(Calendar.getInstance());
		// Today's lunar year decides which year's birthday is tried first, because the lunar new
		// year falls after 1 January.
		int year = LunarSolarConverter.SolarToLunar(today).lunarYear;
		long days = dayNumber(thisYearLunar(birth, year)) - dayNumber(today);
		if (days < 0) {
			days = dayNumber(thisYearLunar(birth, year + 1)) - dayNumber(today);
		}
		return (int) days;
	}

	/**
	 * 到今天已满的周岁（今天生日也算满）
	 */
	public static int getAgeByBirthday(String date) {
		Solar birth = toSolar(date);
		Solar today = toSolar(Calendar.getInstance());
		int age = today.solarYear - birth.solarYear;
		// Subtracts one while this year's birthday is still ahead, so someone born 2000-6-15 gets
		// 23 on 2024-6-14.
		if (today.solarMonth < birth.solarMonth
				|| (today.solarMonth == birth.solarMonth && today.solarDay < birth.solarDay)) {
			age--;
		}
		return age;
	}

	/**
	 * 今天之后下一个农历生日的岁数（今天生日时返回再下一个的岁数，与 getAgeByBirthday + 1 相同）
	 */
	public static int getAgeLunar(String date) {
		Lunar birth = toLunar(date);
		Solar today = toSolar(Calendar.getInstance());
		int year = LunarSolarConverter.SolarToLunar(today).lunarYear;
		int age = year - birth.lunarYear;
		// Adds one once this lunar year's birthday, converted to a Gregorian date, is today or
		// already past. For a birth year of lunar 1990, in lunar year 2024 after the birthday, the
		// result is 34 + 1 = 35.
		if (dayNumber(thisYearLunar(birth, year)) <= dayNumber(today)) {
			age++;
		}
		return age;
	}

	/**
	 * 公历生日那天是星期几
	 */
	public static String getWeekSolar(String date) {
		Solar solar = toSolar(date);
		return getWeek(new GregorianCalendar(solar.solarYear, solar.solarMonth - 1, solar.solarDay).getTime());
	}

	/**
	 * 农历生日那天（换成公历）是星期几
	 */
	public static String getWeekLunar(String date) {
		Solar solar = LunarSolarConverter.LunarToSolar(toLunar(date));
		return getWeek(new GregorianCalendar(solar.solarYear, solar.solarMonth - 1, solar.solarDay).getTime());
	}

	/**
	 * 农历 "yyyy-M-d" 显示为 "1990年五月初十"
	 */
	public static String FormatToLunarCalendar(String date) {
		return toLunar(date).lunarYear + "年" + FormatToLunarCalendar1(date);
	}

	/**
	 * 农历 "yyyy-M-d" 显示为 "五月初十"
	 */
	public static String FormatToLunarCalendar1(String date) {
		Lunar lunar = toLunar(date);
		return ChinaDate.MONTH_NAMES[lunar.lunarMonth - 1] + "月" + ChinaDate.getChinaDate(lunar.lunarDay);
	}

	/**
	 * Calendar.MONTH is 0-based, while Solar months here are 1-based.
	 */
	private static Solar toSolar(Calendar c) {
		Solar solar = new Solar();
		solar.solarYear = c.get(Calendar.YEAR);
		solar.solarMonth = c.get(Calendar.MONTH) + 1;
		solar.solarDay = c.get(Calendar.DAY_OF_MONTH);
		return solar;
	}

	private static Solar thisYearSolar(Solar birth, int year) {
		Solar solar = new Solar();
		solar.solarYear = year;
		solar.solarMonth = birth.solarMonth;
		solar.solarDay = birth.solarDay;
		if (birth.solarMonth == 2 && birth.solarDay == 29
				&& !new GregorianCalendar().isLeapYear(year)) {
			solar.solarDay = 28;
		}
		return solar;
	}

	private static Solar thisYearLunar(Lunar birth, int lunarYear) {
		Lunar lunar = new Lunar();
		lunar.lunarYear = lunarYear;
		lunar.lunarMonth = birth.lunarMonth;
		lunar.lunarDay = birth.lunarDay;
		return LunarSolarConverter.LunarToSolar(lunar);
	}

	/**
	 * Reads the local calendar date and then recounts it in UTC, which drops the time of day.
	 */
	private static long dayNumber(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return dayNumber(toSolar(c));
	}

	private static long dayNumber(Solar solar) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear zeroes the time fields, so the value is exactly midnight UTC and the division
		// leaves no remainder; 1970-01-02 gives 1.
		c.clear();
		c.set(solar.solarYear, solar.solarMonth - 1, solar.solarDay);
		return c.getTimeInMillis() / 86400000L;
	}
}
