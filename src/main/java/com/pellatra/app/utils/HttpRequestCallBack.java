package com.pellatra.app.utils;

/**
 * 请求回调
 */
public interface HttpRequestCallBack {

    /**
     * Called with the result text. whichRequest lets an implementer with several requests tell them apart.
     */
    public void httpCallBack(String result, String whichRequest);
}
