package cn.m4399.operate.device;

import android.os.Build;

public class DeviceInfoHolder {

	private static final DeviceInfoHolder instance = new DeviceInfoHolder();

	public static DeviceInfoHolder getInstance() {
		return instance;
	}

	/**
	 * Names this device: maker, model and Android version.
	 */
	public String getDevice() {
		// Never empty, even if Build fields are empty: " Android " is fixed text.
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

}
