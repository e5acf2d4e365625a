/*
 * Keeps one lazily created registry of Activities so that all of them can be finished with one
 * call. getInstance synchronizes on the class and the member methods synchronize on the instance.
 */
package com.pellatra.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity，退出时统一关闭
 */
public class ExitApplicationUtils {

	private static ExitApplicationUtils instance;

	private final List<Activity> activityList = new ArrayList<Activity>();

	private ExitApplicationUtils() {
	}

	public static synchronized ExitApplicationUtils getInstance() {
		if (instance == null) {
			instance = new ExitApplicationUtils();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// Null and duplicates are ignored, so each Activity is held at most once. An entry stays
		// in the list until exit() clears it.
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * finish所有已添加的Activity并清空列表
	 */
	public synchronized void exit() {
		for (Activity activity : activityList) {
			// Activities that are already finishing are skipped, so none is asked to finish twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
