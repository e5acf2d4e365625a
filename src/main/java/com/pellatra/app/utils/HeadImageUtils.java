/*
 * Downloads one image, shows it in an ImageView, and keeps one cached copy per kind on external
 * storage. Type "1" shows it through a CircleImageDrawable and type "2" sets the bitmap directly;
 * any other type shows nothing but still saves the file. doInBackground keeps the raw bytes in
 * imageBuffer and the URL in urldisplay so onPostExecute can write the cache after display. Cache
 * files are named by a kind prefix plus the URL's last path segment, and saving deletes every
 * earlier file with that prefix, so getHeadImage finds an image only for the URL saved most
 * recently for that kind.
 */
package com.pellatra.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.pellatra.app.view.CircleImageDrawable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 头像缓存下载类
 */
public class HeadImageUtils extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;
    /**
     * Raw downloaded bytes, kept so the cache stores the original data rather than the scaled
     * bitmap.
     */
    private byte[] imageBuffer;
    private String type;// 1为头像，2为背景
    private String urldisplay;

    public HeadImageUtils(ImageView imageView, String type) {
        this.type = type;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        InputStream in = null;
        BufferedInputStream bi = null;
        ByteArrayOutputStream outStream = null;
        try {
            urldisplay = params[0];
            URL url = new URL(urldisplay);
            in = url.openStream();
            bi = new BufferedInputStream(in);
            outStream = new ByteArrayOutputStream();
            int count = -1;
            // Reads the whole body into memory in 512-byte chunks, because the same bytes are
            // needed both for decoding and for saving.
            byte[] buffer = new byte[512];
            while ((count = bi.read(buffer)) != -1) {
                outStream.write(buffer, 0, count);
            }
            outStream.flush();
            imageBuffer = outStream.toByteArray();

            // Only the display uses this scaled bitmap; the cache file gets imageBuffer unchanged.
            Bitmap bitmap = BitmapUtils.compressBitmap(imageBuffer, 800);

            // 关闭流
            in.close();
            bi.close();
            outStream.close();

            return bitmap;
        } catch (Exception e) {
            try {
                e.printStackTrace();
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
            Log.i("GalleryApp", "下载不到头像图片");
        } else {
            if ("1".equals(type)) {
                imageView.setImageDrawable(new CircleImageDrawable(result));
                imageView.setBackgroundColor(0x000fff);
            }
            if ("2".equals(type)) {
                imageView.setImageBitmap(result);
            }
            // Runs only on success, on the main thread, using the URL and bytes set in
            // doInBackground.
            saveFile(urldisplay, type, imageBuffer);
        }
    }

    /**
     * 通过图片url获取缓存的图片
     */
    public Bitmap getHeadImage(String url, String imageType) {
        // The key is the text after the last '/', so two URLs that end in the same file name share
        // one cache file.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if ("1".equals(imageType)) {
            fileName = "#head#" + fileName;
        }
        if ("2".equals(imageType)) {
            fileName = "#bj#" + fileName;
        }
        File file = getTempFilePath(fileName);
        // getTempFilePath returns null when external storage is not mounted, and that case is
        // treated as a cache miss.
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * 将下载的图片保存到缓存目录
     */
    public void saveFile(String url, String imageType, byte[] buffer) {
        try {
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            if ("1".equals(imageType)) {
                fileName = "#head#" + fileName;
                // Runs before the write, so the file saved next is the only one left with this
                // prefix; types other than "1" and "2" get no prefix and delete nothing.
                delete("#head#");
            }
            if ("2".equals(imageType)) {
                fileName = "#bj#" + fileName;
                delete("#bj#");
            }
            // If storage is not mounted the path is null and the FileOutputStream constructor
            // throws; the catch logs it and nothing is cached.
            FileOutputStream out = new FileOutputStream(getTempFilePath(fileName));
            out.write(buffer);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取文件缓存路径
     */
    public File getTempFilePath(String fileName) {
        File file = null;

        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
            // delete builds the same directory, but mkdirs runs only here, so delete finds nothing
            // until a path has been requested once.
            String path = sdDir + "/galleryapp/" + "headtemp";
            File appDir = new File(path);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            file = new File(appDir, fileName);
        }
        return file;
    }

    /**
     * 清除指定目录下开头的文件
     */
    public void delete(String nameStart) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
            String path = sdDir + "/galleryapp/" + "headtemp";
            File appDir = new File(path);
            if (appDir.exists()) {
                File[] tempFiles = appDir.listFiles();
                for (File file : tempFiles) {
                    String name = file.getName();
                    if (name.startsWith(nameStart)) {
                        file.delete();
                    }
                }
            }
        }
    }
}
