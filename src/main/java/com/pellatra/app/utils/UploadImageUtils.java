/*
 * Uploads a list of image files, one multipart POST each, on a background thread and sends the
 * URLs returned by the server back to the calling context as JSON. upload collects the raw body of
 * each HTTP 200 reply; onPostExecute keeps replies whose "error" is not 1, wraps each "url" in an
 * ImageBean and serializes the list. The whichRequest tag from the constructor is passed to
 * HttpRequestCallBack so one screen can tell several uploads apart. A failed file is skipped; only
 * when none succeed does the user see a toast and a HeaderBar context get dismissed.
 */
package com.pellatra.app.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pellatra.app.bean.ImageBean;
import com.pellatra.app.interfaces.HeaderBar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 上传图片工具类
 * 
 *
 */
public class UploadImageUtils extends AsyncTask<List<File>, Void, List<String>> {
	
	private Context context;
	/**
	 * Passed unchanged to httpCallBack as the request tag for this upload.
	 */
	private String whichRequest;
	
	
	public UploadImageUtils(Context context,String whichRequest){
		this.context = context;
		this.whichRequest = whichRequest;
	}
	
	
	
	/**
	 * 上传图片
	 */
	public List<String> upload(List<File> files){
		// One boundary string is shared by every file's request.
		String boundary = UUID.randomUUID().toString();
		String prefix="--";
		String lineEnd="\r\n";
		String CONTENT_TYPE="multipart/form-data";
		
		List<String> result = new ArrayList<String>();
		// Each file gets its own connection, and exceptions are caught per file so the loop goes
		// on; result grows only on HTTP 200, so its indexes need not match files.
		for (File file : files) {
			try{
				URL url=new URL("http://dfs.artshop.example/image.htm");
				HttpURLConnection con = (HttpURLConnection)url.openConnection();
				con.setReadTimeout(5*1000);
				con.setConnectTimeout(5*1000);
				con.setDoInput(true);//允许输入流
				con.setDoOutput(true);//允许输出流
				con.setUseCaches(false);//不允许使用缓存
				con.setRequestMethod("POST");//请求方式
				con.setRequestProperty("Charset", "UTF-8");//设置编码
				con.setRequestProperty("connection", "keep-alive");
				con.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/44.0.2403.130 Safari/537.36");
				con.setRequestProperty("Content-Type", CONTENT_TYPE+";boundary="+boundary);
				
				// Headers must already be set here, since getOutputStream opens the connection.
				DataOutputStream dos= new DataOutputStream(con.getOutputStream());
				/***
				 * 上传文件参数
				 */
				String filename = file.getName();
				StringBuffer sb = new StringBuffer();
				sb.append(prefix);
				sb.append(boundary);
				sb.append(lineEnd);
				sb.append("Content-Disposition: form-data; name=\"img\"; filename=\""
						+ filename + "\"" + lineEnd);
				sb.append("Content-Type: image/jpeg; charset=utf-8" + lineEnd);
				sb.append(lineEnd);
				dos.write(sb.toString().getBytes());
				
				//读取上传图片
				InputStream is = new FileInputStream(file);
				// The whole image is buffered in memory before it is written to the request.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] bytes = new byte[512];
				int len = 0;//读取图片
				while((len=is.read(bytes))!=-1){
					bos.write(bytes,0,len);
				}
				bos.flush();
				bos.close();
				is.close();
				
				byte[] img = bos.toByteArray();
				dos.write(img);
				dos.write(lineEnd.getBytes());
				// The boundary wrapped in "--" on both sides closes the multipart body.
				byte[] end_data = (prefix + boundary + prefix + lineEnd).getBytes();//请求结束标志
				dos.write(end_data);
				dos.flush();
				
				/***
				 * 获取服务器上传后的url地址
				 */
				int responseCode = con.getResponseCode();
				if(responseCode==HttpURLConnection.HTTP_OK){
					InputStream responseIn = con.getInputStream();
					ByteArrayOutputStream responseOut = new ByteArrayOutputStream();
					byte[] responseBuffer = new byte[1024];
					int responseLen = 0;//读取url
					while((responseLen=responseIn.read(responseBuffer))!=-1){
						responseOut.write(responseBuffer,0,responseLen);
					}
					responseOut.flush();
					responseIn.close();
					responseOut.close();
					dos.close();
					String response = new String(responseOut.toByteArray());
					result.add(response);
					Log.d("pellatra-android", response);
				}else{
					Log.e("pellatra-android", "http responseCode" + con.getResponseCode());
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * 上传图片
	 */
	@Override
	protected List<String> doInBackground(List<File>... params) {
		publishProgress();
		// Only the first list is used; an empty list makes upload return an empty result, which
		// onPostExecute reports as a failure.
		List<File> files = params[0];
		//执行上传图片
		List<String> result = upload(files);
		//返回上传后的url图片地址
		return result;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}
	
	/**
	 * 处理上传图片后返回的url
	 */
	@Override
	protected void onPostExecute(List<String> result) {
		super.onPostExecute(result);
		// Empty when no file got an HTTP 200 reply.
		if(result!=null && result.size()!=0){
			List<ImageBean> picJson = new ArrayList<ImageBean>();
			for (String str : result) {
				try {
					JSONObject json = new JSONObject(str);
					// getInt throws if "error" is missing or not numeric, and that reply is
					// skipped.
					int error = json.getInt("error");
					if(error==1){
						Log.d("pellatra-android", "上传失败,图片太大");
						continue;
					}
					String url = json.getString("url");
					ImageBean image = new ImageBean();
					image.setPic_path(url);
					picJson.add(image);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			//所有图片的路径生成json发回调用页面
			if(picJson.size()==0 ){
				ToastUtils.show(context, "发布作品失败,图片上传失败");
				if(context instanceof HeaderBar){
					((HeaderBar)context).dismiss();
				}
			}else{
				String json = JsonUtils.toJsonString(picJson);
				Log.d("pellatra-android", "作品图片上传返回json=" + json);
				// If the context does not implement HttpRequestCallBack, the JSON is only logged.
				if(context instanceof HttpRequestCallBack){
					((HttpRequestCallBack)context).httpCallBack(json,whichRequest);
				}
			}
		}else{
			ToastUtils.show(context, "作品图片上传失败");
			if(context instanceof HeaderBar){
				((HeaderBar)context).dismiss();
			}
		}
	}
}
