/*
 * Activities implementing OnPartyRefreshListener are held in a static list and have notifyData
 * called on each of them by notifyAllData. setListener registers an activity and removeListener
 * unregisters it. Order of calls follows order of registration.
 */
package com.raldaro.helper.listener;

import android.app.Activity;

import com.raldaro.helper.utils.AbLogUtils;

import java.util.ArrayList;
import java.util.List;

public class PartyRefreshListener {

	public static List<OnPartyRefreshListener> listeners = new ArrayList<PartyRefreshListener.OnPartyRefreshListener>();

	public interface OnPartyRefreshListener {

		void notifyData();

	}

	public static void setListener(Activity activity) {

		// The cast raises ClassCastException for an activity without OnPartyRefreshListener.
		OnPartyRefreshListener listener = (OnPartyRefreshListener) activity;
		listeners.add(listener);

	}

	public static void removeListener(Activity activity) {
		Activity mActivity = null;
		for (OnPartyRefreshListener listener : listeners) {
			// Matches because the list entry is the registering activity itself, cast to the
			// interface.
			if (activity.equals(listener)) {
				AbLogUtils.i("OnPartyRefreshListener", "removeListener:"
						+ activity.getClass().getName());
				mActivity = activity;
			}
		}
		if (mActivity != null) {
			listeners.remove(mActivity);
		}
	}

	public static void notifyAllData() {

		for (OnPartyRefreshListener listener : listeners) {
			listener.notifyData();
		}
	}

}
