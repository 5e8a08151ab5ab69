/*
 * Fans a confirmed order id out to the fragments held in a static list of
 * OnOrderServerConfirmListener implementers. setListener adds a fragment, removeListener takes it
 * out, and notifyAllConfirm calls notifyConfirm on each one in registration order.
 */
package com.raldaro.helper.listener;

import android.support.v4.app.Fragment;

import com.raldaro.helper.utils.AbLogUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderServerConfirmListener {

	public static List<OnOrderServerConfirmListener> listeners = new ArrayList<OrderServerConfirmListener.OnOrderServerConfirmListener>();

	public interface OnOrderServerConfirmListener {

		void notifyConfirm(String orderid);

	}

	public static void setListener(Fragment fragment) {

		// A fragment that does not implement OnOrderServerConfirmListener causes a
		// ClassCastException here.
		OnOrderServerConfirmListener listener = (OnOrderServerConfirmListener) fragment;
		listeners.add(listener);

	}

	public static void removeListener(Fragment fragment) {
		Fragment mFragment = null;
		for (OnOrderServerConfirmListener listener : listeners) {

			if (fragment.equals(listener)) {
				AbLogUtils
						.i("OnOrderServerConfirmListener", "removeListener:"
								+ fragment.getClass().getName());
				mFragment = fragment;
			}
		}
		if (mFragment != null) {
			// Only the first equal entry is removed, so a fragment registered twice stays in the
			// list once.
			listeners.remove(mFragment);
		}
	}

	public static void notifyAllConfirm(String orderid) {

		// Listeners must not register or unregister inside this loop, since that would throw
		// ConcurrentModificationException.
		for (OnOrderServerConfirmListener listener : listeners) {
			listener.notifyConfirm(orderid);
		}
	}

}
