/*
 * Activities implementing OnCloudToLocalListener sit in one static, process-wide list and are
 * refreshed together by notifyAllCloudToLocalRefresh, in the order they joined. setListener adds
 * an activity and removeListener removes it.
 */
package com.raldaro.helper.listener;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class CloudToLocalListener {

	public static List<OnCloudToLocalListener> listeners = new ArrayList<CloudToLocalListener.OnCloudToLocalListener>();

	public interface OnCloudToLocalListener {

		void notifyCloudToLocalRefresh();

	}

	public static void setListener(Activity activity) {

		OnCloudToLocalListener listener = (OnCloudToLocalListener) activity;
		listeners.add(listener);

	}

	public static void removeListener(Activity activity) {
		Activity mActivity = null;
		for (OnCloudToLocalListener listener : listeners) {

			if (activity.equals(listener)) {
				mActivity = activity;
			}
		}
		if (mActivity != null) {
			listeners.remove(mActivity);
		}
	}

	public static void notifyAllCloudToLocalRefresh() {

		for (OnCloudToLocalListener listener : listeners) {
			listener.notifyCloudToLocalRefresh();
		}
	}

}
