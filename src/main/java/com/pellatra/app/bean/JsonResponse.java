/*
 * A generic reply envelope filled by Gson, with a success flag, a message, an error message, one
 * result of type T, a list of T and a loose map. Which fields are set depends on the endpoint:
 * LoginActivity reads result, and the version check reads message.
 */
package com.pellatra.app.bean;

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

	private Map<String, Object> returnMap;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public T getResult() {
		return result;
	}

	public List<T> getList() {
		return list;
	}

	public Map<String, Object> getReturnMap() {
		return returnMap;
	}
}
