/*
 * Declares an empty public class with no fields or methods.
 */
package com.pellatra.app.view;

public class X5WebViewDataBase {
	
}
