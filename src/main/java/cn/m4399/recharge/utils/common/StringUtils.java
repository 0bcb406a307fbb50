/*
 * True for null or length zero; a string of spaces is not empty.
 */
package cn.m4399.recharge.utils.common;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

}
