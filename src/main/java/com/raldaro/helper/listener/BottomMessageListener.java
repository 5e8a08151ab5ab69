/*
 * Broadcasts an int state to every activity in a static, process-wide list of
 * OnBottomMessageListener implementers. Activities register through setListener and leave through
 * removeListener. notifyAllRefresh walks the list in registration order.
 */
package com.raldaro.helper.listener;

import android.app.Activity;

import com.raldaro.helper.utils.AbLogUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomMessageListener {

	public static List<OnBottomMessageListener> listeners = new ArrayList<BottomMessageListener.OnBottomMessageListener>();

	public interface OnBottomMessageListener {

		void notifyRefresh(int state);

	}

	public static void setListener(Activity activity) {

		// An activity that lacks the interface fails here with ClassCastException.
		OnBottomMessageListener listener = (OnBottomMessageListener) activity;
		listeners.add(listener);

	}

	public static void removeListener(Activity activity) {
		Activity mActivity = null;
		for (OnBottomMessageListener listener : listeners) {

			if (activity.equals(listener)) {
				AbLogUtils.i("OnBottomMessageListener", "removeListener:"
						+ activity.getClass().getName());
				mActivity = activity;
			}
		}
		if (mActivity != null) {
			// List.remove drops only the first equal entry, so an activity registered twice still
			// gets one more callback after this.
			listeners.remove(mActivity);
		}
	}

	public static void notifyAllRefresh(int state) {

		for (OnBottomMessageListener listener : listeners) {
			listener.notifyRefresh(state);
		}
	}

}
