/*
 * Checks that CharacterParser spells Chinese names as lowercase toneless pinyin, passes ASCII
 * through, and returns "" for null. It also checks that PinyinComparator sorts contacts by letter
 * key, with the "#" group after Z.
 */
package com.raldaro.helper.adapter;

import static org.junit.Assert.assertEquals;

import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.utils.CharacterParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通讯录按拼音首字母排序（issue 4），分组方式同 PhoneFragment.filledData
 */
public class PinyinComparatorTest {

	@Test
	public void sellingIsLowerCaseWithoutTones() {
		CharacterParser parser = CharacterParser.getInstance();
		assertEquals("zhangsan", parser.getSelling("张三"));
		assertEquals("lvxiaoming", parser.getSelling("吕小明"));
		assertEquals("anna1", parser.getSelling("anna1"));
		assertEquals("", parser.getSelling(null));
	}

	@Test
	public void contactsSortByFirstLetter() {
		List<SystemContactBean> beans = new ArrayList<SystemContactBean>();
		for (String name : new String[] { "赵六", "110", "王五", "安娜", "Bob", "120" }) {
			SystemContactBean bean = new SystemContactBean();
			bean.setDesplayName(name);
			// The key is the upper-cased first letter of the spelling; names that start with a
			// digit get "#".
			String sortString = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
			bean.setPinyin(sortString.matches("[A-Z]") ? sortString : "#");
			beans.add(bean);
		}
		Collections.sort(beans, new PinyinComparator());
		String order = "";
		for (SystemContactBean bean : beans) {
			order += bean.getPinyin() + bean.getDesplayName() + " ";
		}
		// Collections.sort is stable, so 110 and 120, which share the "#" key, keep their
		// insertion order.
		assertEquals("A安娜 BBob W王五 Z赵六 #110 #120 ", order);
	}
}
