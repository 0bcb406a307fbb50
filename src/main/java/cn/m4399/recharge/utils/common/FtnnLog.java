/*
 * Sends verbose messages to the Android log, under the FtnnLog tag when none is given.
 */
package cn.m4399.recharge.utils.common;

import android.util.Log;

public class FtnnLog {

	private static final String TAG = "FtnnLog";

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

}
