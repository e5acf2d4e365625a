/*
 * Runs one HTTP request on a background thread and hands the response text to the context that
 * started it. A call to execute(url, method[, body]) reaches doInBackground, which checks the
 * argument count and calls doRequest. doRequest adds the stored session and login-id cookies,
 * writes the body for POST, reads the reply and saves a new session cookie through
 * SharedPreferencesUtils. onPostExecute runs on the UI thread. It shows a toast for a failed
 * connection or a body of "500", and otherwise passes the text and the request name to the context
 * if it implements HttpRequestCallBack.
 */
package com.pellatra.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用于完成网络连接和数据通信
 */
public class WebUtils extends AsyncTask<String, Void, String> {

	/**
	 * Used for the preferences store, for toasts, and as the callback target.
	 */
	private Context context;
	/**
	 * Passed back with each result, so one callback can tell requests apart.
	 */
	private String whichRequest;

	/**
	 * Returned when fewer than two arguments are given; onPostExecute then ignores the result.
	 */
	private static final String ERROR_ARGS = "ERROR_ARGS";// 参数
	/**
	 * Returned on ConnectException; onPostExecute shows a network toast for it.
	 */
	private static final String ERROR_NOTCONNECT = "ERROR_NOTCONNECT";// 网络不通
	public WebUtils(Context context, String name) {
		this.context = context;
		this.whichRequest = name;
	}

	/**
	 * 连接服务器完成请求
	 * 
	 * @param urlPath
	 *            请求地址
	 * @param type
	 *            请求类型
	 * @param params
	 *            参数
	 * @return 响应内容，失败时为错误标识或 null
	 */
	@SuppressLint("DefaultLocale") 
	public String doRequest(String urlPath, String type, String params) {
		// Stays null for any exception other than ConnectException, and onPostExecute then does
		// nothing.
		String result = null;
		try {

			
			// 使用URL连接
			HttpURLConnection connection = (HttpURLConnection) new URL(urlPath)
					.openConnection();

			connection.setRequestMethod(type);
			// Both timeouts are 10 seconds in milliseconds; a timeout throws
			// SocketTimeoutException, which is not a ConnectException, so the result is null.
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);

			// The same store is read for outgoing cookies here and written with a new session
			// cookie after a 200 reply.
			SharedPreferencesUtils share = new SharedPreferencesUtils(context);
			// ***************请求的时候添加cookie
			String sessionId = share.get("sessionid");
			// The stored value is the "name=value" part of an earlier Set-Cookie and is sent back
			// unchanged.
			if (StringUtils.isNotBlank(sessionId)){
				connection.setRequestProperty("Cookie", sessionId);
			}
			
			String id = share.get("login-user-id");
			// The login id and "ostype=android" are appended to the Cookie header set above (if any),
			// joined by semicolons.
			if (StringUtils.isNotBlank(id)){
				 String sessionCookie = connection.getRequestProperty("cookie");  	
                 // With a stored session "JSESSIONID=abc" and id 7 the header becomes
                 // "JSESSIONID=abc;cookie_login_id_app=7; ostype=android".
                 String cookies = new StringBuilder().append(sessionCookie == null ? "" : sessionCookie + ";").append("cookie_login_id_app").append("=").append(id).append("; ostype=android").toString(); 
				connection.setRequestProperty("cookie", cookies);
			}

			
			// 方法
			if ("POST".equals(type.toUpperCase())) {
				// Must be set before getOutputStream, which otherwise throws.
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(params.getBytes("utf-8"));// 将数据输入当前连接
				out.flush();
				out.close();
			}

			// Only 200 counts as success; any other code, other 2xx included, becomes "ERRORCODE"
			// plus the code.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				////*********************请求成功获取Headers中Cookie信息************************/
				String cookieval = connection.getHeaderField("set-cookie");
				String value = "";
				Log.d("WebUtils",value);
				if(cookieval != null){
					int end = cookieval.indexOf(";");
					// Keeps the text before the first semicolon, so "JSESSIONID=abc; Path=/"
					// becomes "JSESSIONID=abc".
					value = end >= 0 ? cookieval.substring(0, end) : cookieval;
					// The pair is stored only if it contains "session" in any letter case; other
					// cookies are not kept.
					if(value.toLowerCase().contains("session")){
						share.put("sessionid", value);
					}
				}
				
				// 响应信息
				InputStream is = connection.getInputStream();

				// The whole body is collected in memory, 1024 bytes at a time, until read returns
				// -1.
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// 定义缓冲区
				byte[] buffer = new byte[1024];
				// 临时，定义读取的长度
				int len;
				// 边读边保存
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				is.close();
				os.close();
				
				// Decodes with the platform default charset, which is UTF-8 on Android.
				result = new String(os.toByteArray());
				Log.d("WebUtils", result);
			} else {
				Log.e("WebUtils",
						"http responseCode" + connection.getResponseCode());
				// A 404, for example, gives "ERRORCODE404", which onPostExecute drops without a
				// toast.
				result = "ERRORCODE" + connection.getResponseCode();
			}

		}catch(ConnectException e){
			Log.e("pellatra-android", String.valueOf(e));
			result = ERROR_NOTCONNECT;
		} 
		catch (Exception e) {
			Log.e("pellatra-android", String.valueOf(e));
			// Malformed URLs, timeouts and other I/O errors all end here.
			result = null;
		}
		return result;
	}

	@Override
	protected String doInBackground(String... args) {
		String result;
		if (args.length < 2) {
			result = ERROR_ARGS;
		} else {
			String urlPath = args[0];
			String type = args[1];
			// A body is passed only when there are exactly three arguments; four or more send
			// null.
			if (args.length == 3) {
				String params = args[2];
				result = doRequest(urlPath, type, params);
			} else
				result = doRequest(urlPath, type, null);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (ERROR_NOTCONNECT.equals(result)){
			ToastUtils.show(context, "连接服务器失败，请检查您的网络");
			return;
		}
		if (ERROR_ARGS.equals(result)) {
			return;
		}
		// Null results and "ERRORCODE" results are dropped. A body that is exactly "500" shows the
		// system-error toast instead of reaching the callback.
		if (result != null && !result.startsWith("ERRORCODE")) {
			if (result.equals("500")){
				ToastUtils.show(context,"系统错误,请联系管理员");
			}else if (context instanceof HttpRequestCallBack) {
				((HttpRequestCallBack) context).httpCallBack(result, this.whichRequest);
			}
		}
	}
}
