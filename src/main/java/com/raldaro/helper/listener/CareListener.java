/*
 * Keeps a static list of fragments that implement OnOnCareListener and calls notifyData on each
 * one. Registration goes through setListener, and removeListener takes a fragment out again.
 * Callbacks run in the order the fragments were added.
 */
package com.raldaro.helper.listener;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class CareListener {

	public static List<OnOnCareListener> listeners = new ArrayList<CareListener.OnOnCareListener>();

	public interface OnOnCareListener {

		void notifyData();

	}

	public static void setListener(Fragment fragment) {

		OnOnCareListener listener = (OnOnCareListener) fragment;
		listeners.add(listener);

	}

	public static void removeListener(Fragment fragment) {
		Fragment mFragment = null;
		for (OnOnCareListener listener : listeners) {
			// This matches because the stored listener is the fragment object itself, cast to the
			// interface.
			if (fragment.equals(listener)) {
				mFragment = fragment;
			}
		}
		if (mFragment != null) {
			listeners.remove(mFragment);
		}
	}

	public static void notifyAllData() {

		for (OnOnCareListener listener : listeners) {
			listener.notifyData();
		}
	}

}
