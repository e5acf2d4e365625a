/*
 * Formats a Date as text with a caller-supplied SimpleDateFormat pattern in the device's default
 * locale.
 */
package com.pellatra.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * 按pattern格式化日期，date为null时返回空串
	 */
	public static String dateToStr(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new formatter is built on each call, so no SimpleDateFormat instance is ever shared
		// between threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
