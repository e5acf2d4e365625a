/*
 * Loads thumbnails for a GridView, with an in-memory LruCache in front of one AsyncTask per image.
 * Callers must set the list and the grid view before load, and each cell's ImageView must be
 * tagged with its item's getPicPath, because both the cache and the view lookup use that
 * unmodified path as the key. load(start, end) shows cached bitmaps at once and starts a task for
 * each miss; the task fetches a 200_200 URL, then finds the view by tag on the main thread, sets
 * the bitmap and caches it. Running tasks are kept in a set so stopAllTask can cancel them.
 */
package com.pellatra.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.GridView;
import android.widget.ImageView;

import com.pellatra.app.bean.InformationImg;

import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 异步加载图片
 * 
 */
public class ImageLoader {

    private GridView gridView;
    private List<InformationImg> list = null;
    /** 内存缓存，使用的是硬引用缓存 **/
    private LruCache<String, Bitmap> imageCache;
    /** 存储异步加载的task **/
    private Set<MyAsyncTask> tasks = new HashSet<MyAsyncTask>();

    public ImageLoader() {
        // 初始化
        // 获取内存中可用的最大值
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // 缓存使用最大内存的八分之一
        int cacheSize = maxMemory / 8;

        // Capacity is one eighth of Runtime.maxMemory in bytes, e.g. 64 MB gives 8 MB; sizeOf
        // counts each entry as row bytes times height, so the limit is in bitmap bytes, not in
        // entries.
        imageCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }

        };
    }

    /**
     * 往缓存中添加一张图片
     */
    public void addImageToCache(String key, Bitmap bitmap) {
        // Keeps the first bitmap stored under a key and skips null bitmaps, since LruCache.put
        // throws on a null value.
        if (imageCache.get(key) == null) {
            if (bitmap != null)
                imageCache.put(key, bitmap);
        }
    }

    /**
     * 设置为当前对象的imageList
     */
    public void setList(List<InformationImg> list) {
        this.list = list;
    }

    /**
     * 设置为当前对象的GridView
     */
    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    /**
     * 加载图片，缓存中有则直接显示，否则启动异步任务下载
     */
    public void load(int start, int end) {
        // start is inclusive and end exclusive; both must lie within the list, or get throws.
        for (int i = start; i < end; i++) {
            // 从缓存中取出该路径对应的图片
            if (imageCache.get(list.get(i).getPicPath()) != null) {
                ImageView iv = gridView.findViewWithTag(list.get(i).getPicPath());
                if (iv != null) {
                    iv.setImageBitmap(imageCache.get(list.get(i).getPicPath()));
                    Log.i("GalleryApp", "从缓冲中获取" + list.get(i).getPicPath());
                }
            } else {
                // A new task starts for every miss, even while another task for the same path is
                // still running.
                MyAsyncTask task = new MyAsyncTask(list.get(i).getPicPath());
                tasks.add(task);
                task.execute();
            }
        }
    }

    /**
     * 停止所有的task
     */
    public void stopAllTask() {
        Iterator<MyAsyncTask> iter = tasks.iterator();
        while (iter.hasNext()) {
            // cancel(false) lets a running download finish, but onCancelled then runs instead of
            // onPostExecute, so the bitmap is neither shown nor cached.
            iter.next().cancel(false);
        }
        tasks.clear();
    }

    private class MyAsyncTask extends AsyncTask<String, Void, Bitmap> {

        private String url;
        /**
         * url is rewritten with the host and size suffix. originalUrl keeps it as given, which is
         * the view tag and the cache key.
         */
        private String originalUrl;

        public MyAsyncTask(String url) {
            this.url = url;
            this.originalUrl = url;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            InputStream in = null;
            Bitmap bitmap = null;
            try {
                // A path is prefixed with the image host unless that host already appears anywhere
                // in it.
                if (!url.contains("http://img.gallery.example")) {
                    url = "http://img.gallery.example" + url;
                }
                if (!url.contains("@")) {
                    url = thumbnailUrl(url);
                }
                URL imageUrl = new URL(url);
                in = imageUrl.openStream();
                // Decoded with no further scaling; any exception leaves bitmap null, which is
                // still set on the view.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // 根据Tag找到相应的ImageView控件，将下载好的图片显示进去
            ImageView iv = gridView.findViewWithTag(originalUrl);
            if (iv != null) {
                if (iv.getTag().equals(originalUrl)) {
                    iv.setImageBitmap(bitmap);
                    addImageToCache(originalUrl, bitmap);
                }
                // A task leaves the set only when its view was found; otherwise it stays until
                // stopAllTask clears the set.
                tasks.remove(this);
            }
        }

    }

    /*
     * 压缩尺寸200*200
     */
    private String thumbnailUrl(String url) {
        return new StringBuilder(url.substring(0, url.lastIndexOf("."))).append("@200_200").append(url.substring(url.lastIndexOf(".")))
                .toString();
    }
}
