/*
 * Holds the SDK version string that pay logs and StatApp reports.
 */
package com.zaltedex.paymax;

/**
 * 当前版本
 */
public class Version {
    public static final String VERSION = "1.2.6";
}
