/*
 * Static string helpers for blank checks, first-letter case changes, joining, width-weighted
 * length, HTML escaping and stripping, URL encoding, number parsing with defaults and phone
 * masking. The only state is the cached versionNumber. Most helpers hand null input back as null.
 */
package com.pellatra.app.utils;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.Random;

@SuppressLint("DefaultLocale")
public class StringUtils {
	
	/**
	 * Cached on first call, so every later call in the same process returns the same value.
	 */
	private static String versionNumber = null;

	public final static String getVersionNumber() {
		if (versionNumber == null) {
			Random randomGenerator = new Random();
			// Modulo 900000 plus 100000 gives a six-digit number, e.g. 1234567 % 900000 = 334567,
			// then + 100000 = 434567.
			versionNumber = String.valueOf(Math.abs(randomGenerator.nextInt()) % 900000 + 100000);
		}
		return versionNumber;

	}

	public final static String capitalize(String name) {
		if (!isBlank(name)) {
			if (name.length() == 1) {
				name = name.toUpperCase();
			} else {
				name = String.valueOf(name.charAt(0)).toUpperCase()
						+ name.substring(1);
			}
		}
		return name;
	}

	public final static String initialLowercase(String name) {
		if (!isBlank(name)) {
			if (name.length() == 1) {
				name = name.toLowerCase();
			} else {
				name = String.valueOf(name.charAt(0)).toLowerCase()
						+ name.substring(1);
			}
		}
		return name;
	}

	public final static boolean isBlank(String value) {
		// Strings made only of whitespace count as blank.
		return value == null || value.trim().length() == 0;
	}

	public final static boolean isNotBlank(String value) {
		return value != null && value.trim().length() != 0;
	}

	/**
	 * A single element is returned untrimmed, unlike the multi-element path; a null element throws
	 * NullPointerException.
	 */
	public static String join(Object[] array, String separator) {
		if (array == null || array.length == 0)
			return null;
		if (array.length == 1)
			return array[0].toString();
		StringBuffer sb = new StringBuffer();
		for (Object value : array) {
			// A separator is added only once sb has content, so a leading element that trims to
			// empty adds none: ["", "a"] joins to "a".
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(value.toString().trim());
		}
		return sb.toString();
	}

	public static String join(Collection<?> array, String separator) {
		if (array == null || array.isEmpty())
			return null;
		StringBuffer sb = new StringBuffer();
		for (Object value:array) {
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(value.toString().trim());
		}
		return sb.toString();
	}

	public static String join(List<?> array, String separator) {
		if (array == null || array.isEmpty())
			return null;
		StringBuffer sb = new StringBuffer();
		for (Object value:array) {
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(value.toString().trim());
		}
		return sb.toString();
	}

	public static int length(String value) {
		if (value == null)
			return 0;
		// Each character outside 0x00–0xFF becomes two asterisks and counts as 2, so "ab中" has
		// length 4.
		return value.replaceAll("[^\\x00-\\xff]", "**").length();
	}

	public static String abbreviate(String value, int length) {
		// Only strings at least length long are cut; shorter strings and null come back unchanged.
		if (value != null && value.length() >= length) {
			value = value.substring(0, length);
		}
		return value;
	}

	public static String replace(String str, int start, int end,
			String replacement) {
		if (str != null) {
			// start and end follow substring rules; indexes outside the string throw
			// StringIndexOutOfBoundsException.
			str = str.substring(0, start) + replacement
					+ str.substring(end, str.length());
		}
		return str;
	}

	public static <T> String toString(List<T> list) {
		if (list != null) {
			StringBuffer buf = new StringBuffer("[");
			for (Object object : list) {
				// A buffer longer than "[" means an element was already added, so commas go only
				// between elements; an empty list gives "[]".
				if (buf.length() > 1)
					buf.append(",");
				buf.append(object);
			}
			buf.append("]");
			return buf.toString();
		}
		return "";
	}

	public static String escapeHtml(String html) {
		if (html == null)
			return null;
		return html.trim().replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	public static String html(String src) {
		if (src == null)
			return null;
		// "&amp;" is decoded after "&lt;" and "&gt;", so "&amp;lt;" becomes "&lt;", not "<"; the
		// greedy script pattern removes from the first matching tag to the last ">" on that line.
		return src.trim().replaceAll("&lt;", "<").replaceAll("&gt;", ">")
				.replaceAll("&amp;", "&").replaceAll("</*script.*>", "");
	}

	public static String filterHtml(String html) {
		if (html == null)
			return null;
		// The lazy pattern removes each tag separately; "." does not match a newline, so a tag
		// split across lines stays.
		return html.trim().replaceAll("<.+?>", "");
	}

	public static String filterLinebreak(String html) {
		if (html == null)
			return null;
		return html.replaceAll("\n", "");
	}

	public static String urlEncode(String url) {
		try {
			url = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		// If encoding fails, the input string is returned unchanged.
		return url;
	}

	public static int intConvert(String str, int def) {
		if (!isBlank(str)) {
			try {
				def = Integer.parseInt(str);
			} catch (Exception e) {
			}
		}
		// Unparsable or out-of-range text, e.g. "12a", leaves def as the result.
		return def;
	}

	public static long longConvert(String str, long def) {
		if (!isBlank(str)) {
			try {
				def = Long.parseLong(str);
			} catch (Exception e) {
			}
		}
		return def;
	}

	public static String null2Blank(String nullStr) {
		return nullStr == null ? "" : nullStr;
	}
	
	/**
	 * 手机号隐藏中间4位
	 */
	public static String hidePhone(String phone){
		String result = "";
		// Only 11-character input is masked: "13812345678" becomes "138****5678"; any other length
		// or null gives "".
		if(phone!=null && phone.length()==11){
			String start = phone.substring(0, 3);
			String end = phone.substring(7,  phone.length());
			result = start + "****" + end;
		}
		return result;
	}

}
