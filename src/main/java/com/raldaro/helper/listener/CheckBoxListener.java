/*
 * A base class whose select-all hook receives the selection map and does nothing by default.
 */
package com.raldaro.helper.listener;

import java.util.HashMap;

public class CheckBoxListener {

	/** 全选时点击 */
	public void AllClickListener(HashMap<Integer, Boolean> isSelected) {

	}

}
