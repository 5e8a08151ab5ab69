/*
 * Sends a deleted order id to every fragment in a static list of OnOrderServerDeleteListener
 * implementers. Fragments are added with setListener and removed with removeListener. They are
 * notified in the order they were added.
 */
package com.raldaro.helper.listener;

import android.support.v4.app.Fragment;

import com.raldaro.helper.utils.AbLogUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderServerDeleteListener {

	public static List<OnOrderServerDeleteListener> listeners = new ArrayList<OrderServerDeleteListener.OnOrderServerDeleteListener>();

	public interface OnOrderServerDeleteListener {

		void notifyDelete(String orderid);

	}

	public static void setListener(Fragment fragment) {

		// Throws ClassCastException if the fragment lacks OnOrderServerDeleteListener.
		OnOrderServerDeleteListener listener = (OnOrderServerDeleteListener) fragment;
		listeners.add(listener);

	}

	public static void removeListener(Fragment fragment) {
		Fragment mFragment = null;
		for (OnOrderServerDeleteListener listener : listeners) {

			if (fragment.equals(listener)) {
				AbLogUtils.i("OrderServerDeleteListener",
						"OrderServerDeleteListener:"
								+ fragment.getClass().getName());
				mFragment = fragment;
			}
		}
		if (mFragment != null) {
			// The removal comes after the loop so that the for-each never sees the list change
			// underneath it.
			listeners.remove(mFragment);
		}
	}

	/**
	 * The String parameter makes this an overload of Object.notifyAll(), not a clash with it.
	 */
	public static void notifyAll(String orderid) {

		for (OnOrderServerDeleteListener listener : listeners) {
			listener.notifyDelete(orderid);
		}
	}

}
