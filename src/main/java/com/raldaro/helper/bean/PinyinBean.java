/*
 * GroupBean keyed by a pinyin initial. getPinyin returns the group name passed to the constructor.
 */
package com.raldaro.helper.bean;

import java.util.List;

/**
 * 按首字母分组的联系人：选中规则同 GroupBean
 */
public class PinyinBean extends GroupBean {

	public PinyinBean(String pinyin, boolean isChecked, List<SystemContactBean> contactBeans) {
		super(pinyin, isChecked, contactBeans);
	}

	public String getPinyin() {
		return getName();
	}
}
