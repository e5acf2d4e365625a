/*
 * Shows the personal-center page in the inherited web view and reloads it after other screens
 * return or a head-image upload finishes. isRefresh is public and static, so setting it makes the
 * next onResume reload the page once. onActivityResult handles only RESULT_OK and skips request
 * code 120. It reloads for codes 210 and 270; otherwise it crops a picked image or uploads a
 * camera file. httpCallBack reloads when the "userHeadUpdate" request reports back.
 */
package com.pellatra.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pellatra.app.utils.NetworkUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.UploadHeadImageUtils;

/**
 * 我
 */
public class UserInfoActivity extends MainActivity{
	public static boolean isRefresh = false;
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		if(!NetworkUtils.isNetwork(this)){
			ToastUtils.show(this, "连接服务器失败，请检查您的网络");
		}else{
			loadUrl("http://app.gallery.example/user/personalCenter/info.htm");
		} 
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(isRefresh){
			isRefresh = false;
			reloadWebView();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode != 120){
			if(requestCode == 210){
				reloadWebView();
			}else if(requestCode == 270){
				reloadWebView();
			}else{
				if(data!=null){
					Bundle extras = data.getExtras();
					if(extras != null){
						String retData = extras.getString("retData");
						// A returned "retData" containing "refresh" ends handling here, so no crop
						// or upload starts.
						if(retData != null && retData.contains("refresh"))
							return;
					}
				}
				
				// A returned URI whose last path segment lacks "head" is treated as a gallery
				// pick. It is cropped into the head-image file with sizes 200 by 200 for
				// "userHead" or 800 by 400 for "userHeadBg".
				if(data != null && data.getData() != null && !data.getData().getLastPathSegment().contains("head")){ //手机里照片
					if("userHead".equals(whereOpenCamera())){
						cropImageUri(data.getData(), Uri.fromFile(getHeadImageFilePath()), 200, 200);
					}
					if("userHeadBg".equals(whereOpenCamera())){
						cropImageUri(data.getData(), Uri.fromFile(getHeadImageFilePath()), 800, 400);
					}
				}else{ //照相机
					// Any other result is treated as a camera shot. Only "userHead" uploads the
					// head-image file, and showProcess runs after the upload task starts.
					try {
						if("userHead".equals(whereOpenCamera())){	
							UploadHeadImageUtils upload = new UploadHeadImageUtils(this, 1);
							upload.execute(getHeadImageFilePath());//参数是头像文件
							showProcess();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void reloadWebView(){
		// Without a network, the page is left unchanged and only a toast appears.
		if(NetworkUtils.isNetwork(this)){ 
			cookieSyn();
			webview.reload();
		}else{
			ToastUtils.show(this, "连接服务器失败，请检查您的网络");
		} 
	}

	@Override
	public void httpCallBack(String result, String whichRequest) {
		if("userHeadUpdate".equals(whichRequest)){
			reloadWebView();
		}
	}
}
