/*
 * Stores and reads string settings in the private preferences file "pellatra-share", and tracks
 * login state through the "login-user-id" key. setLoginedState writes the id, setLogoutState
 * writes an empty string, and isLogined treats any non-blank value as logged in.
 */
package com.pellatra.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * share保存用户配置工具
 */
public class SharedPreferencesUtils {
	
	private Context context;
	
	public SharedPreferencesUtils(Context context){
		this.context = context;
	}

	public void put(String name, String value) {
		SharedPreferences share = context.getSharedPreferences("pellatra-share",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putString(name, value);
		// commit writes synchronously, so the value is saved when this returns.
		edit.commit();
	}

	public String get(String name) {
		SharedPreferences share = context.getSharedPreferences("pellatra-share",
				Context.MODE_PRIVATE);
		// A missing key yields "" rather than null.
		return share.getString(name, "");
	}
	
	public String getLoginUserId(){
		SharedPreferences share = context.getSharedPreferences("pellatra-share",
				Context.MODE_PRIVATE);
		String retValue = share.getString("login-user-id","0");
		if(StringUtils.isBlank(retValue)){
			// After logout the key holds "", which isBlank catches, so a missing key and a
			// logged-out state both return "0".
			retValue = "0";
		}
		return retValue;
	}
	
	public boolean isContainsKey(String key){
		SharedPreferences share = context.getSharedPreferences("pellatra-share",
				Context.MODE_PRIVATE);
		return 	share.contains(key);
	}
	
	/**
	 * 判断用户登录状态
	 * @return
	 */
	public boolean isLogined(){
		String userId = get("login-user-id");
		boolean result;
		// A stored "0" still counts as logged in, because only blank values give false.
		if(StringUtils.isNotBlank(userId))
			result = true;
		else
			result = false;
		return result;
	}
	
	/**
	 * 设置登录状态
	 */
	public void setLoginedState(int userId){
		put("login-user-id",String.valueOf(userId));
	}
	
	/**
	 * 设置注销状态
	 */
	public void setLogoutState(){
		put("login-user-id","");
	}

	
}
