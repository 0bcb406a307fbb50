package cn.m4399.operate;

import android.content.Context;

public class OperateCenterConfig {

	private static OperateCenterConfig config;
	private Context appContext;

	private OperateCenterConfig(Context context) {
		// Keeps the application context, not the one passed, so the static instance never holds a
		// short-lived Activity.
		appContext = context.getApplicationContext();
	}

	/**
	 * The host app calls this once with its Context; getConfig() returns what it made.
	 */
	public static OperateCenterConfig init(Context context) {
		// Each call replaces the instance; getConfig() returns null until init has run.
		config = new OperateCenterConfig(context);
		return config;
	}

	public static OperateCenterConfig getConfig() {
		return config;
	}

	public Context getAppContext() {
		return appContext;
	}

}
