package com.pellatra.app.bean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 后台统一返回的json格式，由Gson解析
 * {"success":..,"message":..,"errorMessage":..,"result":..,"list":[..],"returnMap":{..}}
 */
public class JsonResponse<T> {

	private boolean success;

	private String message;

	private String errorMessage;

	private T result;

	private List<T> list;

	/**
	 * Gson reads untyped numbers as Double; getReturnMap gives whole numbers back as Long so that
	 * e.g. a "size" of 3 prints as "3" rather than "3.0".
	 */
	private Map<String, Object> returnMap;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	/**
	 * Returns a copy, or null when the response had no returnMap.
	 */
	public Map<String, Object> getReturnMap() {
		if (returnMap == null) {
			return null;
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : returnMap.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Double) {
				double d = (Double) value;
				if (d == Math.rint(d) && Math.abs(d) < 9.0E15) {
					value = Long.valueOf((long) d);
				}
			}
			map.put(entry.getKey(), value);
		}
		return map;
	}

	public void setReturnMap(Map<String, Object> returnMap) {
		this.returnMap = returnMap;
	}
}
