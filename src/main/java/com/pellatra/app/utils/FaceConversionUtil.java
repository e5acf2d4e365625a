/*
 * Loads the emoji list from an asset text file into two parallel lists, drawable ids and codes,
 * held by a lazily created singleton. A caller must call getFileText with a Context before the
 * getters return anything, and later calls return at once. The getters hand out the live lists, so
 * index i of one list matches index i of the other.
 */
package com.pellatra.app.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情数据，从assets/emoji.txt加载，每行"emoji_N.png,[code]"
 */
public class FaceConversionUtil {

	private static final String TAG = "FaceConversionUtil";

	private static final String EMOJI_FILE = "emoji.txt";

	private static FaceConversionUtil instance;

	/** 表情资源id，与emojiCodes一一对应 */
	private final List<Integer> emojiIds = new ArrayList<Integer>();

	/** 表情文字，如[e0] */
	private final List<String> emojiCodes = new ArrayList<String>();

	/**
	 * Set only after the whole file has been read without an IOException.
	 */
	private boolean loaded;

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/**
	 * 读取表情列表，只加载一次；多个线程同时调用时其余线程等待第一次加载结束。
	 * 找不到图片资源的行被跳过。
	 */
	public synchronized void getFileText(Context context) {
		// A null context returns without setting loaded, so a later call that has a context still
		// loads the file.
		if (loaded || context == null) {
			return;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					context.getResources().getAssets().open(EMOJI_FILE), "UTF-8"));
			String packageName = context.getPackageName();
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int comma = line.indexOf(',');
				// Skips lines with no comma, a leading comma or a trailing comma. For example,
				// "emoji_1.png,[e1]" passes, with its comma at index 11.
				if (comma <= 0 || comma == line.length() - 1) {
					continue;
				}
				String fileName = line.substring(0, comma).trim();
				String code = line.substring(comma + 1).trim();
				int dot = fileName.lastIndexOf('.');
				// Drops the extension, so "emoji_1.png" becomes "emoji_1", the drawable name
				// looked up next. A name with no dot, or whose only dot is at index 0, is used
				// whole.
				String imageName = dot > 0 ? fileName.substring(0, dot) : fileName;
				int resId = context.getResources().getIdentifier(imageName, "drawable", packageName);
				// getIdentifier gives 0 when there is no match, so a line with an unknown image
				// adds to neither list, and the two lists keep the same length.
				if (resId != 0) {
					emojiIds.add(resId);
					emojiCodes.add(code);
				}
			}
			loaded = true;
		} catch (IOException e) {
			Log.e(TAG, "load " + EMOJI_FILE + " failed", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/** 表情图片资源id（评论栏的表情格） */
	public List<Integer> getEmojiIds() {
		return emojiIds;
	}

	/** 与 getEmojiIds 同序的表情文字 */
	public List<String> getEmojiCodes() {
		return emojiCodes;
	}
}
