package cn.m4399.recharge.utils.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FtnnTimeUtils {

	/**
	 * The date of a Unix time given in seconds, as yyyy-MM-dd.
	 */
	public static String formatDate(int seconds) {
		// 1000L keeps the product long; in int it overflows past about 24.8 days.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000L));
	}

}
