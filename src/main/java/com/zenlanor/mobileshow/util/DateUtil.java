/*
 * Formats a date for display with a caller-supplied SimpleDateFormat pattern under the Chinese
 * locale, and gives an empty string when the date is null.
 */
package com.zenlanor.mobileshow.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 按格式输出日期，如 "yyyy-MM-dd HH:mm"；日期为空时返回空串
	 */
	public static String dateToString(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
