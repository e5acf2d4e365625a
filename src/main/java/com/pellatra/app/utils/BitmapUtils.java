/*
 * Image helpers: decode a stream or byte array into a downscaled Bitmap, copy the content an
 * Intent's data Uri points at into a file, and insert a size suffix into an image URL. The stream
 * variant buffers every byte and hands off to the byte-array variant. That variant reads only the
 * bounds, asks sampleSize for a power-of-two factor, and then decodes.
 */
package com.pellatra.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

	private static final String TAG = "BitmapUtils";

	/**
	 * 读取整个流并按大小压缩解码。流读完后会被关闭。
	 *
	 * @param size 期望的最长边（像素），结果最长边在size到2*size之间，原图更小时不放大
	 */
	public static Bitmap compressBitmap(InputStream in, int size) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return compressBitmap(out.toByteArray(), size);
		} finally {
			in.close();
		}
	}

	/**
	 * 先只读尺寸，再以2的幂缩小采样解码，无法解码时返回null
	 */
	public static Bitmap compressBitmap(byte[] data, int size) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// If the bounds pass cannot read the image, the width and height are not positive, so
		// sampleSize returns 1 and the second decode returns null.
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, size);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static int sampleSize(int width, int height, int size) {
		int sample = 1;
		int longest = Math.max(width, height);
		// A non-positive size, or bounds that could not be read, means no downscaling.
		if (size <= 0 || longest <= 0) {
			return sample;
		}
		// The sample doubles while the reduced longest side still reaches size. For longest 3000
		// and size 1000: 3000/2 = 1500 ≥ 1000 gives 2, then 3000/4 = 750 < 1000 stops, so the
		// result is 1500 px.
		while (longest / (sample * 2) >= size) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * 把data.getData()指向的内容复制到target，data或其Uri为空时不做任何事
	 */
	public static void copyFileByUri(Intent data, Context context, File target) {
		if (data == null || data.getData() == null || target == null) {
			return;
		}
		Uri uri = data.getData();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// When the resolver gives no stream, target is neither created nor touched.
			if (in == null) {
				return;
			}
			File parent = target.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(target);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			// Read or write errors are logged, not thrown, and any bytes already written stay in
			// target.
			Log.e(TAG, "copy " + uri + " failed", e);
		} finally {
			// Both streams are closed even after an error, and failures while closing are ignored.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * 在图片地址的扩展名前插入尺寸后缀，如 a/b.jpg + "@1000_1000" 得到 a/b@1000_1000.jpg；
	 * 没有扩展名时直接加在末尾
	 */
	public static String compsize(String url, String size) {
		if (url == null || size == null) {
			return url;
		}
		int dot = url.lastIndexOf('.');
		// A dot before the last slash belongs to a directory name. For example, a.b/c becomes
		// a.b/c@1000_1000.
		if (dot < 0 || dot < url.lastIndexOf('/')) {
			return url + size;
		}
		return url.substring(0, dot) + size + url.substring(dot);
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
