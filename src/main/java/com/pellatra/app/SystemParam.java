/*
 * Holds category lists as static JSON arrays that start empty and are shared across the process;
 * SelectTypeActivity fills the artwork list on demand.
 */
package com.pellatra.app;

import org.json.JSONArray;

/**
 * 系统参数：类别
 * @ClassName SystemParam
 */
public class SystemParam {
	/**
	 * 作品类别
	 */
	public static JSONArray WORKS_TYPE_JSON  = new JSONArray();
	
	public static JSONArray KNOWLEDGE_TYPE_JSON = new JSONArray();
	
}
