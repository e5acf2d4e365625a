/*
 * Downloads a batch of images on an AsyncTask background thread and hands the bitmaps, with the
 * URLs actually fetched, to the screen that hosts the given view. Each path is made absolute and
 * turned into a sized URL, then loaded through BitmapUtils.compressBitmap with 200. onPostExecute
 * takes the Context of the supplied view and picks a callback by the type code; each branch casts
 * that Context to one activity class, so the type must match the activity hosting the view or the
 * cast throws ClassCastException. The bitmap list and urlList grow in step, so position i in one
 * matches position i in the other.
 */
package com.pellatra.app.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pellatra.app.EachInfoActivity;
import com.pellatra.app.EditOrgAuthInfo;
import com.pellatra.app.EditPersonAuthInfo;
import com.pellatra.app.EditPublishDemand;
import com.pellatra.app.EditPublishGoods;
import com.pellatra.app.EditPublishWorks;
import com.pellatra.app.LevyToGoodsActivity;
import com.pellatra.app.RefundInfoActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于上传作品下载图片
 */
public class ArtWorksImageDownloadUtils extends AsyncTask<String[], Void, List<Bitmap>> {

    /**
     * The default 0 matches no numbered branch, so it falls through to
     * EditPublishWorks.imagesLoadCallback or, for any other screen, EditPublishDemand's.
     */
    private int type = 0; // 决定下载完成后回调哪个界面，见onPostExecute
    /**
     * Read only by the type 2 callback; every other branch ignores it.
     */
    private int index = 0;
    private GridView gridView;
    private ListView listView;
    private RelativeLayout layout;
    /**
     * Filled on the background thread in the same order as the bitmaps and read in onPostExecute,
     * which runs after doInBackground has returned.
     */
    private List<String> urlList = new ArrayList<String>();

    public ArtWorksImageDownloadUtils(GridView gridView, int type, int index) {
        this.gridView = gridView;
        this.type = type;
        this.index = index;
    }

    public ArtWorksImageDownloadUtils(ListView listView, int type, int index) {
        this.listView = listView;
        this.type = type;
        this.index = index;
    }

    /**
     * Leaves type at 0, so onPostExecute takes one of the two fallback branches.
     */
    public ArtWorksImageDownloadUtils(RelativeLayout layout) {
        this.layout = layout;
    }

    public ArtWorksImageDownloadUtils(RelativeLayout layout, int type) {
        this.layout = layout;
        this.type = type;
    }

    @Override
    protected List<Bitmap> doInBackground(String[]... params) {
        List<Bitmap> list = new ArrayList<Bitmap>();
        try {
            String[] urls = params[0];
            for (String urlpath : urls) {
                if (StringUtils.isBlank(urlpath)) {
                    continue;
                }
                // Paths without a host are treated as relative and get the image host prepended.
                if (!urlpath.startsWith("http://")) {
                    urlpath = "http://img.gallery.example" + urlpath;
                }
                if (!urlpath.contains("@")) {
                    urlpath = thumbnailUrl(urlpath);
                }
                URL url = new URL(urlpath);
                InputStream in = url.openStream();
                Bitmap bm = BitmapUtils.compressBitmap(in, 200);
                in.close();
                list.add(bm);
                // Added only after its bitmap, so a failure on this entry adds to neither list and
                // the two stay the same length.
                urlList.add(urlpath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<Bitmap> result) {
        // Each constructor sets exactly one of the three views, so this picks the one that was
        // supplied and uses its Context.
        View view = layout != null ? layout : listView != null ? listView : gridView;
        if (type == 1) { // 1表示编辑求购
            EditPublishDemand editPublishDemand = (EditPublishDemand) view.getContext();
            editPublishDemand.mainImgLoadCallback(result, urlList);
        } else if (type == 2) { // 2表示编辑作品
            EachInfoActivity eachInfoActivity = (EachInfoActivity) view.getContext();
            eachInfoActivity.imagesLoadCallback(result, index, urlList);
        } else if (type == -3) { // -3表示不回调
            
        } else if (type == 4) { // 4表示退款截图
            RefundInfoActivity refundInfoActivity = (RefundInfoActivity) view.getContext();
            refundInfoActivity.imagesLoadCallback(result, urlList);
        } else if (type == 5) { // 5表示编辑个人认证正面照
            EditPersonAuthInfo editPersonAuthInfo = (EditPersonAuthInfo) view.getContext();
            // Types 5 to 7 call the same method and differ only in the last argument, 1, 2 or 3,
            // one per photo named in the branch comments.
            editPersonAuthInfo.mainImgLoadCallback(result, urlList, 1);
        } else if (type == 6) { // 6表示编辑个人认证反面照
            EditPersonAuthInfo editPersonAuthInfo = (EditPersonAuthInfo) view.getContext();
            editPersonAuthInfo.mainImgLoadCallback(result, urlList, 2);
        } else if (type == 7) { // 7表示编辑个人认证手持照
            EditPersonAuthInfo editPersonAuthInfo = (EditPersonAuthInfo) view.getContext();
            editPersonAuthInfo.mainImgLoadCallback(result, urlList, 3);
        } else if (type == 8) { // 8表示编辑团队认证正面照
            EditOrgAuthInfo editOrgAuthInfo = (EditOrgAuthInfo) view.getContext();
            editOrgAuthInfo.mainImgLoadCallback(result, urlList, 1);
        } else if (type == 9) { // 9表示编辑团队认证反面照
            EditOrgAuthInfo editOrgAuthInfo = (EditOrgAuthInfo) view.getContext();
            editOrgAuthInfo.mainImgLoadCallback(result, urlList, 2);
        } else if (type == 10) { // 10表示编辑服务的主图
            EditPublishGoods editPublishGoods = (EditPublishGoods) view.getContext();
            editPublishGoods.mainImgLoadCallback(result, urlList);
        } else if (type == 11) { // 11表示编辑服务的普通图
            EditPublishGoods editPublishGoods = (EditPublishGoods) view.getContext();
            editPublishGoods.imagesLoadCallback(result, urlList);
        } else if (type == 12) { // 12表示LevyToGoodsActivity的图片
            LevyToGoodsActivity levyToGoodsActivity = (LevyToGoodsActivity) view.getContext();
            levyToGoodsActivity.imagesLoadCallback(result, urlList);
        } else if (view.getContext() instanceof EditPublishWorks) { // 编辑作品的图片
            ((EditPublishWorks) view.getContext()).imagesLoadCallback(result, urlList);
        } else { // 默认是创建需求的图片
            EditPublishDemand editPublishDemand = (EditPublishDemand) view.getContext();
            editPublishDemand.imagesLoadCallback(result, urlList);
        }
    }

    /*
     * 压缩尺寸200*200
     */
    private String thumbnailUrl(String url) {
        // Inserts the suffix before the last dot. A URL with no dot makes lastIndexOf return -1,
        // so substring throws, and doInBackground's catch ends the batch.
        return new StringBuilder(url.substring(0, url.lastIndexOf("."))).append("@200_200").append(url.substring(url.lastIndexOf(".")))
                .toString();
    }
}
