/*
 * Relays a cancelled order id to every fragment in a static list of OnOrderLocalCancelListener
 * implementers. Fragments join through setListener and leave through removeListener. notifyCancle
 * passes the same id string to each listener in registration order.
 */
package com.raldaro.helper.listener;

import android.support.v4.app.Fragment;

import com.raldaro.helper.utils.AbLogUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderLocalCancelListener {

	public static List<OnOrderLocalCancelListener> listeners = new ArrayList<OrderLocalCancelListener.OnOrderLocalCancelListener>();

	public interface OnOrderLocalCancelListener {

		void notifyCancel(String orderid);

	}

	public static void setListener(Fragment fragment) {

		// Throws ClassCastException if the fragment does not implement OnOrderLocalCancelListener.
		OnOrderLocalCancelListener listener = (OnOrderLocalCancelListener) fragment;
		listeners.add(listener);

	}

	public static void removeListener(Fragment fragment) {
		Fragment mFragment = null;
		for (OnOrderLocalCancelListener listener : listeners) {

			if (fragment.equals(listener)) {
				AbLogUtils.i("OnOrderLocalCancelListener", "removeListener:"
						+ fragment.getClass().getName());
				mFragment = fragment;
			}
		}
		if (mFragment != null) {
			// The entry is removed after the loop ends so that the for-each iterator never sees
			// the list change.
			listeners.remove(mFragment);
		}
	}

	public static void notifyCancle(String orderid) {

		// A callback must not add or remove listeners from inside this loop, or iteration fails
		// with ConcurrentModificationException.
		for (OnOrderLocalCancelListener listener : listeners) {
			listener.notifyCancel(orderid);
		}
	}

}
