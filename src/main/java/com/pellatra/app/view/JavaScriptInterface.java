/*
 * Declares a documented marker annotation with no members, targeted at API 17.
 */
package com.pellatra.app.view;

import android.annotation.TargetApi;
import android.os.Build;

import java.lang.annotation.Documented;

@Documented
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) // API 17  
@JavaScriptInterface  
public @interface JavaScriptInterface{ 
	
}
