/*
 * Gson serializer that writes a Date as its epoch milliseconds and null as JSON null, which is the
 * numeric form DateDeserializer reads back.
 */
package com.pellatra.app.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Date写成毫秒数
 */
public class DateSerializer implements JsonSerializer<Date> {

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		if (src == null) {
			return JsonNull.INSTANCE;
		}
		// getTime counts milliseconds from the UTC epoch, so the written value does not depend on
		// the time zone.
		return new JsonPrimitive(src.getTime());
	}
}
