/*
 * Turns HTML into plain text with three precompiled regexes applied one after another.
 */
package com.pellatra.app.utils;

import java.util.regex.Pattern;

public class HtmlUtils {

	private static final Pattern SCRIPT = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script\\s*>",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern STYLE = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style\\s*>",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern TAG = Pattern.compile("<[^>]+>");

	/**
	 * 去掉script、style块及所有html标签，首尾去空格；null返回空串
	 */
	public static String delHTMLTag(String html) {
		if (html == null) {
			return "";
		}
		// Script and style blocks are removed together with their content first, because the
		// generic tag pattern alone would strip only their tags and leave the code as text.
		String text = SCRIPT.matcher(html).replaceAll("");
		text = STYLE.matcher(text).replaceAll("");
		text = TAG.matcher(text).replaceAll("");
		return text.trim();
	}
}
