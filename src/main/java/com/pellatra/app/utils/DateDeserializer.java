/*
 * Gson deserializer: JSON null or blank text gives null, and a number or digits-only string is
 * read as epoch milliseconds. Any other string is parsed with the pattern in the default locale. A
 * non-primitive element or text that does not parse raises JsonParseException.
 */
package com.pellatra.app.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 解析Date：毫秒数，或"yyyy-MM-dd HH:mm:ss"格式的字符串
 */
public class DateDeserializer implements JsonDeserializer<Date> {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		if (!json.isJsonPrimitive()) {
			throw new JsonParseException("Unparseable date: " + json);
		}
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		String text = primitive.getAsString().trim();
		if (text.length() == 0) {
			return null;
		}
		// A quoted digits-only value such as "123" is also taken as milliseconds, giving new
		// Date(123), because getAsNumber parses the string.
		if (primitive.isNumber() || text.matches("-?\\d+")) {
			return new Date(primitive.getAsNumber().longValue());
		}
		try {
			// SimpleDateFormat不是线程安全的，每次新建
			return new SimpleDateFormat(PATTERN, Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			throw new JsonParseException("Unparseable date: " + text, e);
		}
	}
}
