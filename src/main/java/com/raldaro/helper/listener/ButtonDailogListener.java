/*
 * A dialog callback base class with three empty hooks for subclasses to override.
 */
package com.raldaro.helper.listener;

public class ButtonDailogListener {

	/** 第一个按钮点击 */
	public void FirstClickListener() {

	}

	/** 第二个按钮点击 */
	public void TwoClickListener() {

	}

	/** 取消 */
	public void CancelListener() {

	}

}
