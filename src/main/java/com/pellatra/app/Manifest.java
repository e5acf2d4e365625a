/*
 * Holds the name string of a custom permission used in the manifest.
 */
package com.pellatra.app;

/** 仅用来记录在AndroidManifest.xml中用到的第三方自定义权限 **/
public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.pellatra.app.permission.JPUSH_MESSAGE";
	}
}
