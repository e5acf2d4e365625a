/*
 * Sums up and deletes the app's internal and external cache directories, touching the external one
 * only while external storage is mounted. Sizes come from a recursive walk over every file, and
 * the total is formatted with units that step by 1024.
 */
package com.pellatra.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 计算和清除应用缓存（内部cache目录和外部cache目录）
 */
public class DataCleanManager {

	/**
	 * 缓存总大小，如"1.2MB"
	 */
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		if (isExternalMounted()) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (isExternalMounted()) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/**
	 * 文件或目录的字节数，不存在时为0
	 */
	public static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// listFiles gives null for a directory it cannot read, and such a directory counts as 0.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	/**
	 * 删除目录下的内容，目录本身保留
	 */
	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Subdirectories are emptied first, because File.delete cannot remove a directory that
			// still has contents.
			if (f.isDirectory()) {
				deleteDir(f);
			}
			f.delete();
		}
	}

	private static boolean isExternalMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static String getFormatSize(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		// The value is divided by 1024 until it drops below 1024 or reaches TB. For example,
		// 1258291 bytes → 1228.8 KB → 1.2 MB gives "1.2MB", while sizes under 1024 stay whole, as
		// in "512B".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		if (unit == 0) {
			return size + "B";
		}
		return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}
}
