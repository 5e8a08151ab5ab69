/*
 * Pushes a list of MyOrderBean objects to every fragment in a static list of
 * OnPerformanceRefreshListener implementers. Fragments join with setListener and leave with
 * removeListener. notifyAllRefresh hands them the list in the order they registered.
 */
package com.raldaro.helper.listener;

import android.support.v4.app.Fragment;

import com.raldaro.helper.bean.MyOrderBean;
import com.raldaro.helper.utils.AbLogUtils;

import java.util.ArrayList;
import java.util.List;

public class PerformanceRefreshListener {

	public static List<OnPerformanceRefreshListener> listeners = new ArrayList<PerformanceRefreshListener.OnPerformanceRefreshListener>();

	public interface OnPerformanceRefreshListener {

		void notifyRefresh(List<MyOrderBean> state);

	}

	public static void setListener(Fragment fragment) {

		// Throws ClassCastException if the fragment does not implement
		// OnPerformanceRefreshListener.
		OnPerformanceRefreshListener listener = (OnPerformanceRefreshListener) fragment;
		listeners.add(listener);

	}

	public static void removeListener(Fragment fragment) {
		Fragment mFragment = null;
		for (OnPerformanceRefreshListener listener : listeners) {

			if (fragment.equals(listener)) {
				AbLogUtils.i("OnPerformanceRefreshListener", "removeListener:"
						+ fragment.getClass().getName());
				mFragment = fragment;
			}
		}
		if (mFragment != null) {
			// List.remove deletes only the first equal entry after the scan has finished.
			listeners.remove(mFragment);
		}
	}

	public static void notifyAllRefresh(List<MyOrderBean> list) {

		for (OnPerformanceRefreshListener listener : listeners) {
			// Every listener receives the same list reference, so a change one callback makes to
			// it is seen by the callbacks after it.
			listener.notifyRefresh(list);
		}
	}

}
