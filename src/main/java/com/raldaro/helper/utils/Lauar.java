/*
 * Gives the stem-branch name of a date's lunar year, plus its lunar month number and day name.
 */
package com.raldaro.helper.utils;

import com.raldaro.helper.bean.Lunar;

/**
 * 公历日期的农历干支年、月、日
 */
public class Lauar {

	private static final String GAN = "甲乙丙丁戊己庚辛壬癸";

	private static final String ZHI = "子丑寅卯辰巳午未申酉戌亥";

	/**
	 * 返回 {农历年干支如“癸卯”, 农历月数字“1”…“12”（闰月也不带“闰”）, 农历日名如“初五”}
	 */
	public static String[] getLunar2(String y, String m, String d) {
		Lunar lunar = ChinaDate.toLunar(Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d));
		// The offset 4 lines up year 4 with 甲子. For 2023, 2023 - 4 = 2019: 2019 % 10 = 9 gives 癸
		// and 2019 % 12 = 3 gives 卯.
		int year = lunar.lunarYear - 4;
		return new String[] { "" + GAN.charAt(year % 10) + ZHI.charAt(year % 12),
				String.valueOf(lunar.lunarMonth), ChinaDate.getChinaDate(lunar.lunarDay) };
	}
}
