/*
 * Uploads one image file as a multipart POST on a background thread, then sends the returned URL
 * to a second request through WebUtils tagged "userHeadUpdate". upload returns the raw response
 * body, or null on a non-200 status or on any exception. onPostExecute dismisses a HeaderBar
 * context first, then either shows a failure toast or reads "url" from the JSON reply. uploadType
 * is forwarded unchanged as a query parameter.
 */
package com.pellatra.app.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.pellatra.app.interfaces.HeaderBar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 
 * 安卓原生方式请求上传头像工具类
 */
public class UploadHeadImageUtils extends AsyncTask<File, Void, String> {

	private Context context;
	private int uploadType=0;
	private ImageView imageView;

	public UploadHeadImageUtils(Context context, int uploadType) {
		this.context = context;
		this.uploadType = uploadType;
	}

	public UploadHeadImageUtils(Context context, int uploadType,
			ImageView imageView) {
		this.context = context;
		this.uploadType = uploadType;
		this.imageView = imageView;
	}

	/**
	 * 上传图片
	 */
	public String upload(File file) {
		String result = null;
		String boundary = UUID.randomUUID().toString();
		String prefix = "--";
		String lineEnd = "\r\n";
		String CONTENT_TYPE = "multipart/form-data";

		try {
			URL url = new URL("http://dfs.artshop.example/image.htm");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setReadTimeout(5 * 1000);
			con.setConnectTimeout(5 * 1000);
			con.setDoInput(true);// 允许输入流
			con.setDoOutput(true);// 允许输出流
			con.setUseCaches(false);// 不允许使用缓存
			con.setRequestMethod("POST");// 请求方式
			con.setRequestProperty("Charset", "UTF-8");// 设置编码
			con.setRequestProperty("connection", "keep-alive");
			con.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/44.0.2403.130 Safari/537.36");
			con.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + boundary);

			/***
			 * 上传文件参数
			 */
			StringBuffer sb = new StringBuffer();
			// Request headers must be set before getOutputStream, which opens the connection.
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());

			sb.append(prefix);
			sb.append(boundary);
			sb.append(lineEnd);
			// The file's own name is not sent; every upload carries the same fixed part filename.
			sb.append("Content-Disposition: form-data; name=\"img\"; filename=\"pellatra-app.png"
					+ "\"" + lineEnd);
			sb.append("Content-Type: image/jpeg; charset=utf-8" + lineEnd);
			sb.append(lineEnd);
			dos.write(sb.toString().getBytes());

			// 读取上传图片
			InputStream is = new FileInputStream(file);
			// The whole image is held in memory before writing, so memory use grows with file
			// size.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] bytes = new byte[512];
			int len = 0;// 读取图片
			while ((len = is.read(bytes)) != -1) {
				bos.write(bytes, 0, len);
			}
			bos.flush();
			bos.close();
			is.close();

			byte[] img = bos.toByteArray();
			dos.write(img);
			dos.write(lineEnd.getBytes());
			// The closing delimiter is "--" + boundary + "--" + CRLF, which ends the multipart
			// body.
			byte[] end_data = (prefix + boundary + prefix + lineEnd)
					.getBytes();// 请求结束标志
			dos.write(end_data);
			dos.flush();

			/***
			 * 获取服务器上传后的url地址
			 */
			int res = con.getResponseCode();
			// Only status 200 gives a result; other codes leave result null, which onPostExecute
			// reports with the same toast as a connection failure.
			if (res == 200) {
				InputStream responseIn = con.getInputStream();
				ByteArrayOutputStream responseOut = new ByteArrayOutputStream();
				byte[] responseBuffer = new byte[1024];
				int responseLen = 0;// 读取url
				while ((responseLen = responseIn.read(responseBuffer)) != -1) {
					responseOut.write(responseBuffer, 0, responseLen);
				}
				responseOut.flush();
				responseIn.close();
				responseOut.close();
				dos.close();
				result = new String(responseOut.toByteArray());
				Log.d("WebUtils", result);
			} else {
				Log.e("WebUtils", "http responseCode" + con.getResponseCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any URL, I/O or timeout failure is turned into null for onPostExecute.
			result = null;
		}
		return result;
	}

	/**
	 * 上传图片
	 */
	@Override
	protected String doInBackground(File... params) {
		publishProgress();
		// Only the first file passed to execute is uploaded; with no files params[0] throws.
		File file = params[0];
		// 执行上传图片
		String result = upload(file);
		// 返回上传后的url图片地址
		return result;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * 请求服务器,更新用户头像地址
	 */
	@Override
	protected void onPostExecute(String result) {
		// The indicator is dismissed before the result check, so it closes on success and on
		// failure.
		if (context instanceof HeaderBar) {
			HeaderBar info = (HeaderBar) context;
			info.dismiss();
		}
		if (result == null) {
			ToastUtils.show(context, "上传失败,不能连接到上传服务器");
		} else {
			try {
				JSONObject json = new JSONObject(result);
				// A reply without "url" throws here and is only printed, so the user gets no toast
				// in that case.
				String url = json.getString("url");

				WebUtils webUtils = new WebUtils(context, "userHeadUpdate");
				// The URL is percent-encoded so its own "?" and "&" do not break this query
				// string; uploadType is appended as a decimal number.
				webUtils.execute("http://app.artshop.example/user/user/uploadCallback.htm?url=" + StringUtils.urlEncode(url) + "&uploadType=" + uploadType, "GET", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
