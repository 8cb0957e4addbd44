/*
 * Forwards to Log.e and Log.d only while BuildConfig.DEBUG is true; release builds write nothing.
 */
package hr.zalnoza.widget.vijesti.util;

import android.util.Log;

import hr.zalnoza.widget.vijesti.BuildConfig;

/**
 * Logs only in debug builds.
 */
public class LogS {

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
