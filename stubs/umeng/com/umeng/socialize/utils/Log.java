// Stand-in of the Umeng social SDK's log helper for this app: writes to android.util.Log.
package com.umeng.socialize.utils;

public class Log {
	private static final String TAG = "umengsocial";

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}
}
