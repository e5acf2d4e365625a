/*
 * A callback interface with one method that takes a string tag.
 */
package com.pellatra.app.view;

public interface WebViewJavaScriptFunction {
	
	void onJsFunctionCalled(String tag);
}
