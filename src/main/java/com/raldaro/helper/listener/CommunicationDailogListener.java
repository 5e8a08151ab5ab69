/*
 * A dialog callback base class with an empty cancel hook and an empty save hook. The save hook is
 * overloaded for a type string or for a Lunar, Solar and int triple.
 */
package com.raldaro.helper.listener;

import com.raldaro.helper.bean.Lunar;
import com.raldaro.helper.bean.Solar;

public class CommunicationDailogListener {

	/** 保存 */
	public void SaveClickListener(String type) {

	}

	/**保存 */
	public void SaveClickListener(Lunar lunar, Solar sl,int type) {

	}
	
	
	/**取消 */
	public void CancelListener() {

	}

}
