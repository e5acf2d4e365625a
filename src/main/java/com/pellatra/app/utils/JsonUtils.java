/*
 * Wraps Gson: stringToJson parses text into a given type with Date adapters and a fixed date
 * pattern, and toJsonString writes a list out as JSON.
 */
package com.pellatra.app.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pellatra.app.bean.JsonResponse;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class JsonUtils {

	/**
	 * 将json字符串转成相应实体类
	 * 
	 * @param json
	 * @param type
	 *            默认null
	 * @param <T>
	 * @return
	 */
	public static <T> T stringToJson(String json, Type type) {
		T t = null;
		// A null type stands for the JsonResponse<String> wrapper type.
		if (type == null) {
			type = new TypeToken<JsonResponse<String>>() {
			}.getType();
		}
		try {
			Gson gson;
			GsonBuilder gb = new GsonBuilder();
			gb.registerTypeAdapter(Date.class, new DateSerializer())
					.setDateFormat(DateFormat.LONG);
			gb.registerTypeAdapter(Date.class, new DateDeserializer())
					.setDateFormat(DateFormat.LONG);
			// The pattern yyyy-MM-dd HH:mm:ss is set after the two style calls and is the pattern
			// this Gson is built with.
			gson = gb.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			// Any parse error is caught and logged, and null is returned.
			t = gson.fromJson(json, type);
			System.out.println(t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * Uses a plain Gson, without the Date adapters or date pattern that stringToJson sets up.
	 */
	public static String toJsonString(List<?> list) {
		Gson gson = new Gson();
		return gson.toJson(list);
	}

}
