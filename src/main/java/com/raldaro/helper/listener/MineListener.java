/*
 * Collects fragments implementing OnMineListener in a static list and triggers notifyMine on all
 * of them through notifyAllMine. setListener and removeListener add and remove entries. Calls
 * follow registration order.
 */
package com.raldaro.helper.listener;

import android.support.v4.app.Fragment;

import com.raldaro.helper.utils.AbLogUtils;

import java.util.ArrayList;
import java.util.List;

public class MineListener {

	public static List<OnMineListener> listeners = new ArrayList<MineListener.OnMineListener>();

	public interface OnMineListener {

		void notifyMine();

	}

	public static void setListener(Fragment fragment) {

		// A fragment without OnMineListener makes this cast throw ClassCastException.
		OnMineListener listener = (OnMineListener) fragment;
		listeners.add(listener);

	}

	public static void removeListener(Fragment fragment) {
		Fragment mFragment = null;
		for (OnMineListener listener : listeners) {
			if (fragment.equals(listener)) {
				AbLogUtils.i("OnOrderLocalRefreshListener", "removeListener:"
						+ fragment.getClass().getName());
				mFragment = fragment;
			}
		}
		if (mFragment != null) {
			// List.remove takes out only the first match, so a duplicate registration leaves one
			// copy behind.
			listeners.remove(mFragment);
		}
	}

	public static void notifyAllMine() {

		for (OnMineListener listener : listeners) {
			listener.notifyMine();
		}
	}

}
