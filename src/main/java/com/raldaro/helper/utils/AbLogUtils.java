/*
 * Forwards info and error messages to android.util.Log, but only in debug builds.
 */
package com.raldaro.helper.utils;

import android.util.Log;

import com.raldaro.helper.BuildConfig;

/**
 * 日志工具，只在调试版输出；消息可以为空
 */
public class AbLogUtils {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf prints a null msg as the text "null".
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
