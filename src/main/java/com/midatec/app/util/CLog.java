/*
 * The app's log: each call writes its argument's text to the Android log under one tag.
 */
package com.midatec.app.util;

import android.util.Log;

public final class CLog {
	private static final String TAG = "pujia";

	public static void d(Object message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void i(Object message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void e(Object message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void ee(Object message) {
		Log.e(TAG, String.valueOf(message));
	}
}
