/*
 * Converts a Gregorian date with ChinaDate.toLunar, then joins an optional leap marker, the month
 * name plus 月, and the day name from ChinaDate.getChinaDate.
 */
package com.raldaro.helper.utils;

import com.raldaro.helper.bean.Lunar;

/**
 * 公历日期的农历描述
 */
public class ChinaDate2 {

	/**
	 * 如“闰五月十一”、“正月初五”；调用处取最后两个字作农历日名，所以结尾不带“日”
	 */
	public static String oneDay(int y, int m, int d) {
		Lunar lunar = ChinaDate.toLunar(y, m, d);
		return (lunar.isleap ? "闰" : "") + ChinaDate.MONTH_NAMES[lunar.lunarMonth - 1] + "月"
				+ ChinaDate.getChinaDate(lunar.lunarDay);
	}
}
