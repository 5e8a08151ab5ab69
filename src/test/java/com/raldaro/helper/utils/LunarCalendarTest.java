/*
 * Pins the calendar code to known dates. It covers LunarSolarConverter in both directions,
 * including lunar new year and the leap months of 2023 and 2025. It also covers the labels
 * ChinaDate, ChinaDate2 and Lauar give for the date strip and picker, and the DateUtils figures
 * for birthday distance and age. The birthday checks build their dates relative to today, so they
 * hold on any day the test runs.
 */
package com.raldaro.helper.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldaro.helper.bean.Lunar;
import com.raldaro.helper.bean.Solar;
import com.raldaro.helper.view.LunarSolarConverter;

import org.junit.Test;

import java.util.Calendar;

/**
 * 公历农历互转与生日天数、岁数（jobs 9 日期条的农历、32、33、34 的日期部分）
 */
public class LunarCalendarTest {

	private static Solar solar(int y, int m, int d) {
		Solar solar = new Solar();
		solar.solarYear = y;
		solar.solarMonth = m;
		solar.solarDay = d;
		return solar;
	}

	private static Lunar lunar(int y, int m, int d, boolean leap) {
		Lunar lunar = new Lunar();
		lunar.lunarYear = y;
		lunar.lunarMonth = m;
		lunar.lunarDay = d;
		lunar.isleap = leap;
		return lunar;
	}

	private static String text(Solar s) {
		return s.solarYear + "-" + s.solarMonth + "-" + s.solarDay;
	}

	@Test
	public void newYearAndLeapMonthsBothWays() {
		// Lunar new year 2026 is 17 February and 2020's is 25 January; the day before, 24 January
		// 2020, still belongs to lunar year 2019.
		Lunar l = LunarSolarConverter.SolarToLunar(solar(2026, 2, 17));
		assertEquals("2026-1-1", l.lunarYear + "-" + l.lunarMonth + "-" + l.lunarDay);
		assertFalse(l.isleap);
		assertEquals("2026-2-17", text(LunarSolarConverter.LunarToSolar(lunar(2026, 1, 1, false))));
		assertEquals("2020-1-25", text(LunarSolarConverter.LunarToSolar(lunar(2020, 1, 1, false))));
		assertEquals(2019, LunarSolarConverter.SolarToLunar(solar(2020, 1, 24)).lunarYear);

		// 2025 闰六月：六月初一 2025-6-25，闰六月初一 2025-7-25
		assertEquals("2025-6-25", text(LunarSolarConverter.LunarToSolar(lunar(2025, 6, 1, false))));
		// Only the isleap flag differs from the line above, and it moves the result a month later.
		assertEquals("2025-7-25", text(LunarSolarConverter.LunarToSolar(lunar(2025, 6, 1, true))));
		l = LunarSolarConverter.SolarToLunar(solar(2025, 7, 25));
		assertTrue(l.isleap);
		assertEquals(6, l.lunarMonth);
		assertEquals("闰六月初一", ChinaDate2.oneDay(2025, 7, 25));
		// 2023 闰二月初一 2023-3-22
		assertEquals("闰二月初一", ChinaDate2.oneDay(2023, 3, 22));
		assertEquals("2023-3-22", text(LunarSolarConverter.LunarToSolar(lunar(2023, 2, 1, true))));
	}

	@Test
	public void labelsOfTheDateStripAndPicker() {
		// getLunar2 takes year, month and day as strings, with or without a leading zero, and
		// gives the year's stem-branch name, the lunar month number and the day label.
		assertArrayEquals(new String[] { "丙午", "1", "初一" }, Lauar.getLunar2("2026", "02", "17"));
		assertArrayEquals(new String[] { "乙巳", "6", "十五" }, Lauar.getLunar2("2025", "8", "8"));
		assertEquals("正", ChinaDate.getMonth(2026, 2, 17));
		assertEquals("廿二", ChinaDate.getDay(2026, 3, 10));
		// Multiples of ten are written 初十, 二十 and 三十.
		assertEquals("初十 二十 三十", ChinaDate.getChinaDate(10) + " " + ChinaDate.getChinaDate(20) + " " + ChinaDate.getChinaDate(30));
		assertEquals("马", ChinaDate.AnimalsYear(2026));
		assertEquals("双鱼座", ChinaDate.getConstellation(3, 20));
	}

	@Test
	public void birthdayFigures() {
		Calendar c = Calendar.getInstance();
		// Today's month and day twenty years back: 0 days to the birthday and age 20; Calendar
		// months count from 0, hence the + 1.
		String today = (c.get(Calendar.YEAR) - 20) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
		assertEquals(0, DateUtils.distanceDaysSolar(today));
		assertEquals(20, DateUtils.getAgeByBirthday(today));
		c.add(Calendar.DATE, 10);
		String inTenDays = (c.get(Calendar.YEAR) - 20) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
		assertEquals(10, DateUtils.distanceDaysSolar(inTenDays));
		// A birthday ten days ahead has not come yet this year, so the age is 19, not 20.
		assertEquals(19, DateUtils.getAgeByBirthday(inTenDays));

		// 农历生日：k 天后的农历日子（跳过闰月），20 年前出生
		c = Calendar.getInstance();
		c.add(Calendar.DATE, 10);
		int k = 10;
		Lunar l = LunarSolarConverter.SolarToLunar(solar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
		// A leap-month day is skipped, one day more on k each time, because a birthday string of
		// year-month-day carries no leap flag.
		while (l.isleap) {
			c.add(Calendar.DATE, 1);
			k++;
			l = LunarSolarConverter.SolarToLunar(solar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
		}
		String lunarBirthday = (l.lunarYear - 20) + "-" + l.lunarMonth + "-" + l.lunarDay;
		// That lunar day, twenty lunar years back, is k days away and gives a lunar age of 20.
		assertEquals(k, DateUtils.distanceDaysLunar(lunarBirthday));
		assertEquals(20, DateUtils.getAgeLunar(lunarBirthday));

		assertEquals("1990年五月初十", DateUtils.FormatToLunarCalendar("1990-5-10"));
		assertEquals("五月初十", DateUtils.FormatToLunarCalendar1("1990-5-10"));
		assertEquals("二", DateUtils.getWeekLunar("2026-1-1"));
		// getStringByFormat1 pads month and day to two digits.
		assertEquals("1990-06-05", DateUtils.getStringByFormat1("1990-6-5", "yyyy-MM-dd"));
	}
}
