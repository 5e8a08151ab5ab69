/*
 * A click callback base class whose only hook is empty.
 */
package com.raldaro.helper.listener;

public class DelListener {

	/** 点击 */
	public void ClickListener() {
	}

}
