/*
 * Fragments implementing OnContactListener are kept in a static list that outlives any single
 * screen. notifyAllData calls each of them in order. setListener adds a fragment and
 * removeListener takes one out. A fragment that is never removed stays referenced by the static
 * field.
 */
package com.raldaro.helper.listener;

import android.support.v4.app.Fragment;

import com.raldaro.helper.utils.AbLogUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactListener {

	public static List<OnContactListener> listeners = new ArrayList<ContactListener.OnContactListener>();

	public interface OnContactListener {

		void notifyData();

	}

	public static void setListener(Fragment fragment) {

		OnContactListener listener = (OnContactListener) fragment;
		listeners.add(listener);

	}

	public static void removeListener(Fragment fragment) {
		Fragment mFragment = null;
		for (OnContactListener listener : listeners) {
			// The fragment is compared with the listener, which works because each entry is the
			// fragment that was cast in setListener.
			if (fragment.equals(listener)) {
				AbLogUtils.i("OnContactListener", "removeListener:"
						+ fragment.getClass().getName());
				mFragment = fragment;
			}
		}
		if (mFragment != null) {
			listeners.remove(mFragment);
		}
	}

	public static void notifyAllData() {

		for (OnContactListener listener : listeners) {
			listener.notifyData();
		}
	}

}
