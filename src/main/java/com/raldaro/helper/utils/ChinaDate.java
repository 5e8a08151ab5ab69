/*
 * Names lunar months and days, zodiac animals and Western star signs. Gregorian dates go through
 * toLunar, which wraps LunarSolarConverter, before the tables here are indexed. MONTH_NAMES and
 * toLunar are package-visible so that ChinaDate2, Lauar and DateUtils can reuse them.
 */
package com.raldaro.helper.utils;

import com.raldaro.helper.bean.Lunar;
import com.raldaro.helper.bean.Solar;
import com.raldaro.helper.view.LunarSolarConverter;

/**
 * 农历名称：月名、日名、生肖、星座，农历数据来自 LunarSolarConverter
 */
public class ChinaDate {

	/**
	 * 农历月名，与 MyDatePicker.monthNong 相同
	 */
	static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七",
			"八", "九", "十", "冬", "腊" };

	private static final String NUMBERS = "十一二三四五六七八九";

	private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";

	/**
	 * 每月星座开始的日子，1 月 20 日起为水瓶座
	 */
	private static final int[] CONSTELLATION_DAYS = { 20, 19, 21, 20, 21, 22,
			23, 23, 23, 24, 23, 22 };

	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座",
			"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座",
			"射手座", "摩羯座" };

	static Lunar toLunar(int sy, int sm, int sd) {
		Solar solar = new Solar();
		solar.solarYear = sy;
		solar.solarMonth = sm;
		solar.solarDay = sd;
		return LunarSolarConverter.SolarToLunar(solar);
	}

	/**
	 * 生肖
	 */
	public static String AnimalsYear(int year) {
		// The offset 4 lines up year 4 with 鼠. For 2023, (2023 - 4) % 12 = 3, which gives 兔.
		return String.valueOf(ANIMALS.charAt((year - 4) % 12));
	}

	/**
	 * 星座
	 */
	public static String getConstellation(int month, int day) {
		// Before the month's start day the sign is the one that began last month, and from that
		// day on it is the next one; index 12 repeats 摩羯座 for late December. For 3-10, 10 is
		// before 21, so index 2 gives 双鱼座.
		return CONSTELLATIONS[day < CONSTELLATION_DAYS[month - 1] ? month - 1 : month];
	}

	/**
	 * 公历日期对应的农历月名，不带“月”和“闰”，如“正”
	 */
	public static String getMonth(int sy, int sm, int sd) {
		return MONTH_NAMES[toLunar(sy, sm, sd).lunarMonth - 1];
	}

	/**
	 * 公历日期对应的农历日名，如“初五”
	 */
	public static String getDay(int sy, int sm, int sd) {
		return getChinaDate(toLunar(sy, sm, sd).lunarDay);
	}

	/**
	 * 农历某年某月（非闰月）的天数
	 */
	public static int monthDays(int lunarYear, int lunarMonth) {
		return LunarSolarConverter.monthDays(lunarYear, lunarMonth, false);
	}

	/**
	 * 农历日名：初一…初十，十一…二十，廿一…三十
	 */
	public static String getChinaDate(int day) {
		if (day == 10) {
			return "初十";
		} else if (day == 20) {
			return "二十";
		} else if (day == 30) {
			return "三十";
		}
		// The first character comes from day / 10 and the second from day % 10, so 15 gives 十五 and
		// 23 gives 廿三. Multiples of ten are handled above because day % 10 would be 0 for them.
		return "初十廿三".charAt(day / 10) + "" + NUMBERS.charAt(day % 10);
	}
}
