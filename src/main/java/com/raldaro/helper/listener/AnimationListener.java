/*
 * A callback base class whose click hook does nothing until a subclass overrides it.
 */
package com.raldaro.helper.listener;

public class AnimationListener {

	/** 点击 */
	public void ClickListener(boolean ischeck) {

	}

}
