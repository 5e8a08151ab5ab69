/*
 * Fragments implementing OnOrderLocalRefreshListener register in a static list through setListener
 * and are asked to refresh all together by notifyRefresh. removeListener drops a fragment again.
 * Entries stay in the list until they are removed, and callbacks fire in the order the fragments
 * were added.
 */
package com.raldaro.helper.listener;

import android.support.v4.app.Fragment;

import com.raldaro.helper.utils.AbLogUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderLocalRefreshListener {

	public static List<OnOrderLocalRefreshListener> listeners = new ArrayList<OrderLocalRefreshListener.OnOrderLocalRefreshListener>();

	public interface OnOrderLocalRefreshListener {

		void notifyRefresh();

	}

	public static void setListener(Fragment fragment) {

		// The cast fails with ClassCastException for a fragment that lacks the interface.
		OnOrderLocalRefreshListener listener = (OnOrderLocalRefreshListener) fragment;
		listeners.add(listener);

	}

	public static void removeListener(Fragment fragment) {
		Fragment mFragment = null;
		for (OnOrderLocalRefreshListener listener : listeners) {

			// This equality holds because each stored listener is the same object as the fragment
			// that registered it.
			if (fragment.equals(listener)) {
				AbLogUtils.i("OnOrderLocalRefreshListener", "removeListener:"
						+ fragment.getClass().getName());
				mFragment = fragment;
			}
		}
		if (mFragment != null) {
			listeners.remove(mFragment);
		}
	}

	public static void notifyRefresh() {

		for (OnOrderLocalRefreshListener listener : listeners) {
			listener.notifyRefresh();
		}
	}

}
