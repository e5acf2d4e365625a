/*
 * Callback for image upload results; it receives a type string and the result text.
 */
package com.pellatra.app.utils;

/**
 * 请求上传图片回调
 */
public interface HttpRequestUploadPicCallBack {

    public void httpUploadCallBack(String type, String result);
}
