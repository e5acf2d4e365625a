/*
 * Holds app-wide static state shared by reference with any code that uses it: a mutable list of
 * Activity objects and an int num that starts at 6.
 */
package com.pellatra.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一些常用变量
 */
public class PublicWay {

    public static List<Activity> activityList = new ArrayList<Activity>();
    public static int num = 6;
}
