package com.pellatra.app.utils;

/**
 * 请求回调
 */
public interface HttpRequestCallBack {

    /**
     * Called with the result text. type lets an implementer with several requests tell them apart.
     */
    public void httpCallBack(String type, String result);
}
