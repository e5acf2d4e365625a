/*
 * Downloads a single image on an AsyncTask, scales it through BitmapUtils.compressBitmap with 800
 * and puts it into the given ImageView. The whole body is buffered in memory before decoding. On
 * any failure doInBackground returns null and onPostExecute only logs, leaving the view unchanged.
 */
package com.pellatra.app.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片下载类
 */
public class ImageDownloadUtils extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;
    private byte[] imageBuffer;
    private String urldisplay;

    public ImageDownloadUtils(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        InputStream in = null;
        BufferedInputStream bi = null;
        ByteArrayOutputStream outStream = null;
        try {
            // Only the first string in params is read, and it must already be a full URL; no host
            // or size suffix is added here.
            urldisplay = params[0];
            URL url = new URL(urldisplay);
            in = url.openStream();
            bi = new BufferedInputStream(in);
            outStream = new ByteArrayOutputStream();
            int count = -1;
            byte[] buffer = new byte[512];
            while ((count = bi.read(buffer)) != -1) {
                outStream.write(buffer, 0, count);
            }
            outStream.flush();
            imageBuffer = outStream.toByteArray();

            Bitmap bitmap = BitmapUtils.compressBitmap(imageBuffer, 800);

            // 关闭流
            in.close();
            bi.close();
            outStream.close();

            return bitmap;
        } catch (Exception e) {
            try {
                e.printStackTrace();
                // On the failure path only the raw stream is closed; the buffered wrapper reads
                // from that same stream, and closing a ByteArrayOutputStream has no effect.
                if (in != null) {
                    in.close();
                }
                return null;
            } catch (Exception ex) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result == null) {
            Log.i("GalleryApp", "下载不到图片");
        } else {
            imageView.setImageBitmap(result);
            imageView.setBackgroundColor(0x000fff);
        }
    }
}
