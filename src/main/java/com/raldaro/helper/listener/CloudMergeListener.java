/*
 * A shared static list lets activities that implement OnCloudMergeListener be told to refresh.
 * setListener adds the activity, removeListener takes it out, and notifyAllCloudMergeRefresh
 * invokes each callback in registration order.
 */
package com.raldaro.helper.listener;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class CloudMergeListener {

	public static List<OnCloudMergeListener> listeners = new ArrayList<CloudMergeListener.OnCloudMergeListener>();

	public interface OnCloudMergeListener {

		void notifyCloudMergeRefresh();

	}

	public static void setListener(Activity activity) {

		// Throws ClassCastException when the activity does not implement OnCloudMergeListener.
		OnCloudMergeListener listener = (OnCloudMergeListener) activity;
		listeners.add(listener);

	}

	public static void removeListener(Activity activity) {
		Activity mActivity = null;
		for (OnCloudMergeListener listener : listeners) {

			if (activity.equals(listener)) {
				mActivity = activity;
			}
		}
		if (mActivity != null) {
			// The entry is removed after the loop so that the list is not modified while the loop
			// iterates over it.
			listeners.remove(mActivity);
		}
	}

	public static void notifyAllCloudMergeRefresh() {

		// A callback must not register or unregister while this loop runs, or the iterator throws
		// ConcurrentModificationException.
		for (OnCloudMergeListener listener : listeners) {
			listener.notifyCloudMergeRefresh();
		}
	}

}
