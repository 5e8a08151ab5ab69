/*
 * Keeps a process-wide static list of activities that implement OnAddTableListener and sends a
 * date string to each of them. An activity joins with setListener and leaves with removeListener.
 * notifyAllRefresh calls each registered callback in the order the activities were added.
 */
package com.raldaro.helper.listener;

import android.app.Activity;

import com.raldaro.helper.utils.AbLogUtils;

import java.util.ArrayList;
import java.util.List;

public class AddTableListener {

	public static List<OnAddTableListener> listeners = new ArrayList<AddTableListener.OnAddTableListener>();

	public interface OnAddTableListener {

		void notifyRefresh(String date);

	}

	public static void setListener(Activity activity) {

		// The cast throws ClassCastException if the activity does not implement
		// OnAddTableListener.
		OnAddTableListener listener = (OnAddTableListener) activity;
		listeners.add(listener);

	}

	public static void removeListener(Activity activity) {
		Activity mActivity = null;
		for (OnAddTableListener listener : listeners) {

			if (activity.equals(listener)) {
				AbLogUtils.i("OnAddTableListener", "removeListener:"
						+ activity.getClass().getName());
				mActivity = activity;
			}
		}
		if (mActivity != null) {
			// The removal waits until after the loop because changing the list while the for-each
			// iterates would throw ConcurrentModificationException.
			listeners.remove(mActivity);
		}
	}

	public static void notifyAllRefresh(String date) {

		for (OnAddTableListener listener : listeners) {
			listener.notifyRefresh(date);
		}
	}

}
