package com.zenlanor.mobileshow.util;

/**
 * 日志辅助类
 * 
 * 
 */
public class L {
	/**
	 * log 输出级别控制
	 */
	private static final int LOG_TYPE_DEBUG = 1;
	private static final int LOG_TYPE_INFO = 2;
	private static final int LOG_TYPE_ERROR = 4;
	/**
	 * 7 is 1 + 2 + 4, the sum of the three type values.
	 */
	private static final int LOG_LEVEL = 7;
	public static final String TAG = "17173show";

	/**
	 * Debug
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
	}

	/**
	 * Every method here has an empty body, so messages are discarded, though callers still build
	 * their argument strings.
	 */
	public static void d(String msg) {
	}

	/**
	 * Information
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) {
	}

	public static void i(String msg) {
	}

	/**
	 * Error
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
	}

	public static void e(String msg) {
	}
}
