/*
 * Lets the user re-edit a published artwork. onCreate fetches the work by the "workId" intent
 * extra, httpCallBack routes each response by its request name, and init fills the title,
 * description, category and picture grid. publishList is the shared picture state: server images
 * are held as http URLs and newly picked images as local paths, and mainPicName must name one
 * entry. Deleting, choosing the main picture or adding a photo comes back through
 * onActivityResult, changes that state and redraws the grid with loadArtWorksImages. On submit,
 * local files go to PublishUtils when any exist; otherwise the update is posted directly.
 */
package com.pellatra.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pellatra.app.bean.ArtPicJSON;
import com.pellatra.app.bean.ArtWorks;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.browse.ImagePagerActivity;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.ArtWorksImageDownloadUtils;
import com.pellatra.app.utils.BitmapUtils;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.PublishUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.WebUtils;
import com.pellatra.app.view.ArtWorkImageView;
import com.pellatra.app.view.PellaTraEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重新编辑发布作品
 *
 */

public class EditPublishWorks extends HeaderBar implements HttpRequestCallBack {

    private TextView publishTitle;// 　头部类别标题
    private PopupWindow pop;// 　类别弹出窗口
    private EditText etText;// 　作品简介
    private PellaTraEditText et_title;// 作品标题
    private String mainPicName = "";// 主图片名称
    private RelativeLayout layout_publish_imgs;// 　附加图片控件
    private JSONArray categories;// 作品类别的json格式
    /**
     * Mixes server images (full http URLs) and local absolute paths; the "http" prefix is the only
     * thing that tells them apart in getHttpUrls, getLocalUrls and setNeedDeletePicList.
     */
    private List<String> publishList = new ArrayList<String>();// 发布的图片
    /**
     * Full http URLs of server images the user removed; sent as the deletePics parameter of the
     * update request.
     */
    private List<String> needDeleteFileList = new ArrayList<String>();// 要删除的图片

    // 重新发布作品的参数
    Intent requestIntent = null;
    String artWorksId = "";
    /**
     * Picture records the server still holds for this work, filled by init and trimmed on delete;
     * getUpdateImagesList merges them with newly uploaded records.
     */
    List<ArtPicJSON> updateList = new ArrayList<ArtPicJSON>();
    /**
     * Parallel to cachBitmapList: index i names the URL of bitmap i, so both must be added to and
     * removed from together.
     */
    List<String> cachNameList = new ArrayList<String>();
    List<Bitmap> cachBitmapList = new ArrayList<Bitmap>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish);
        init();
        leftAreaSetShow("true");
        rightAreaSetShow("true");
        rightAreaSet(1, R.string.complete);
        publishTitle = findViewById(R.id.title);
        etText = findViewById(R.id.et_text);
        et_title = findViewById(R.id.et_title);
        et_title.publishSkill();
        publishTitle.setText("全部");
        view = LayoutInflater.from(this).inflate(R.layout.view_works_type, null);
        pop = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        num = 400;// 设置最大输入字数
        textChangedListener(etText, 30);
        markCode = "publishTypeShow";
        titleSelect();
        //	设置默认的图片
        layout_publish_imgs = findViewById(R.id.layout_publish_imgs);
        caozuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                publishOnClick();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        //重新编辑发布,接收传过来的参数
        requestIntent = getIntent();
        artWorksId = requestIntent.getStringExtra("workId");
        WebUtils web = new WebUtils(this, "init");
        // The response comes back to httpCallBack under the name "init".
        web.execute(new String[]{"http://app.gallery.example/artworks/getArtWorksMessage.htm"+"?id="+artWorksId, "GET"});
    }

    /**
     * 发布事件
     */
    public void publishOnClick() {
        String title = et_title.getText().toString();
        String des = etText.getText().toString();
        // The "null" test catches init, where String.valueOf turns a missing materialTypeParent
        // into the text "null".
        if (StringUtils.isBlank(categorySelectedCode) || "null".equals(categorySelectedCode.toLowerCase(Locale.CHINA))) {
            alert("请先选择分类");
        } else if (StringUtils.isBlank(title)) {
            alert("请先输入作品标题");
        } else if (title.length() > 100) {
        	alert("作品标题在100字以内");
        } else if (StringUtils.isBlank(des)) {
            alert("请先输入作品简介");
        } else {
        	
            // 所有图片
            String[] local = getLocalUrls();
            // With local pictures present, they are handed to PublishUtils together with the main
            // picture name instead of posting the update here.
            if (local.length != 0) {
                isHaveMainPic();
                PublishUtils utils = new PublishUtils(this, mainPicName);
                List<File> list = new ArrayList<File>();
                for (int i = 0; i < local.length; i++) {
                    list.add(new File(local[i].replace("file:///", "")));
                }
                utils.execute(list);
            } else {
            	//	直接提交
            	WebUtils web = new WebUtils(this, "updateArtWorks");
                StringBuffer sb = new StringBuffer();
                // Only pictures already on the server are listed here, because no local file is
                // left to upload.
                String worksPic = JsonUtils.toJsonString(getUpdateImagesList(null));
                if (StringUtils.isBlank(categorySelectedCode) || "null".equals(categorySelectedCode.toLowerCase(Locale.CHINA))) {
                    alert("请先选择分类");
                    return;
                } else if(StringUtils.isBlank(worksPic) || worksPic.length() < 10){
                	alert("请至少上传一张作品图");
                	return;
                }
                isHaveMainPic();
				String deletePics = JsonUtils.toJsonString(needDeleteFileList);// 需要删除的作品图
                sb.append("id="+encodeParam(artWorksId)+"&title=" + encodeParam(title) + "&des=" + encodeParam(des) + "&worksPic=" + encodeParam(worksPic) + "&deletePics="+encodeParam(deletePics)+"&materialTypeParent=" + encodeParam(categorySelectedCode));
                web.execute(new String[]{"http://app.gallery.example/artworks/updateWorks.htm", "POST", sb.toString()});
            }
            // Runs after either branch, so the progress display stays up until the update response
            // calls dismiss or the activity finishes.
            showProcess();//显示进度
        }
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding; UTF-8 is always
     * available in Java, so the checked exception is only rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void httpCallBack(String result, String whichRequest) {
    	try {
    		// Responses are told apart only by the name given to WebUtils or PublishUtils; any
    		// name not matched below is treated as the category list.
    		if("init".equals(whichRequest)){
    		    @SuppressWarnings("unchecked")
				JsonResponse<ArtWorks> response = (JsonResponse<ArtWorks>) JsonUtils.stringToJson(result, new TypeToken<JsonResponse<ArtWorks>>(){}.getType());
    			if (response.isSuccess()) {
    				init(response.getResult());
    			}
    		}else{
    			if("updateArtWorks".equals(whichRequest)){
    				@SuppressWarnings("unchecked")
					JsonResponse<String> response =  (JsonResponse<String>) JsonUtils.stringToJson(result, null);
    				if (response.isSuccess()) {
    					ToastUtils.show(this, "作品更新成功 ");
    					//	要删除没有用的图片
    					deletePublishImageFile();
    					publishList.clear();
    					Intent intent = new Intent();
    					setResult(RESULT_OK, intent);
    					finish();
    				} else {
    					ToastUtils.show(this, "作品更新失败 ,"+response.getErrorMessage());
    					// On failure the screen stays open with the progress hidden so the user
    					// can edit and submit again.
    					dismiss();
    				}
    			}else if("publishUploadPic".equals(whichRequest)){
    				String title = et_title.getText().toString();
	                String des = etText.getText().toString();
					@SuppressWarnings("unchecked")
					List<ArtPicJSON> list = (List<ArtPicJSON>) JsonUtils.stringToJson(result, new TypeToken<List<ArtPicJSON>>(){}.getType());
	                // Joins the server's new records for the uploaded files with the existing
	                // updateList, then marks the main picture on all of them.
	                String worksPic = JsonUtils.toJsonString(getUpdateImagesList(list));// 获得所有的图片
	                String deletePics = JsonUtils.toJsonString(needDeleteFileList);// 需要删除的作品图
	                WebUtils webUtils = new WebUtils(this, "updateArtWorks");
	                StringBuffer sb = new StringBuffer();
	                sb.append("id="+encodeParam(artWorksId)+"&title=" + encodeParam(title) + "&des=" + encodeParam(des) + "&worksPic=" + encodeParam(worksPic) + "&deletePics="+encodeParam(deletePics)+"&materialTypeParent=" + encodeParam(categorySelectedCode));
	                webUtils.execute(new String[]{"http://app.gallery.example/artworks/updateWorks.htm", "POST", sb.toString()});
    			}else{
    				categories = new JSONObject(result).getJSONArray("list");
                    popShow(view, categories, true, -110, null, null);
    			}
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled result, from the browser or the camera, changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 120:
                return;
            // Result of the image browser opened by startBrowseActivity.
            case 140:
                String type = data.getStringExtra("optType");
                if ("delete".equals(type)) {
                    String deleteFileName = data.getStringExtra("deleteFileName");
                    publishList.remove(deleteFileName);
                    for (Iterator<ArtPicJSON> ite = updateList.iterator(); ite.hasNext();) {  
                        ArtPicJSON item = ite.next();  
                        // Server entries in publishList are the image host plus pic_path, so a
                        // containment test matches the record behind the deleted URL.
                        if (deleteFileName.contains(item.getPic_path())) {  
                            ite.remove();  
                        }  
                    }  
                    // The deleted name is passed to both calls; only http URLs are queued for
                    // server deletion, and the matching cached bitmap is dropped so the redraw
                    // does not show it.
                    setNeedDeletePicList(deleteFileName);// 需要删除
                    updateTempBitmaps(deleteFileName);
                    loadArtWorksImages();
                }
                if ("setMainPic".equals(type)) {
                	mainPicName = data.getStringExtra("mainFileName");
                	loadArtWorksImages();
                }
                return;
            default:
                break;
        }
        // Any other request code is handled as a newly picked or captured photo written to
        // currentFile.
        Log.d("InfoActivity", " requestCode=" + requestCode + " , resultCode=" + resultCode
                + " , data=" + data + ", whereOpenCamera=" + whereOpenCamera());
        // 保存图片文件
        if (!currentFile.exists()) {
            BitmapUtils.copyFileByUri(data, getApplicationContext(), currentFile);
        }
        // 压缩
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding only the bounds first reads the size without allocating pixels.
        options.inJustDecodeBounds = true; // 只获取图片的大小信息,而不是将整张图片载入在内存中,避免内存溢出
        BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);
        int height = options.outHeight;
        int width = options.outWidth;
        // 设置图片可选的像素大小
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int reqHeight = 1200;
        int reqWidth = 1200;
        // Images within 1200 by 1200 are kept as they are; larger ones are decoded at a reduced
        // sample size and rewritten over the same file.
        if (height > reqHeight || width > reqWidth) {
            // The larger ratio wins so both sides end up near or under the 1200 limit, e.g. 3000
            // wide by 4000 high gives heightRatio 4000/1200+1 = 4 and widthRatio 3000/1200+1 = 3,
            // so inSampleSize is 4.
            int heightRatio = height / reqHeight + 1;
            int widthRatio = width / reqWidth + 1;
            if (heightRatio > widthRatio) {
                options.inSampleSize = heightRatio;
            } else {
                options.inSampleSize = widthRatio;
            }
            Log.d("gallery-android", "图片宽*高=" + width + "*" + height + "," + options.inSampleSize);
            options.inJustDecodeBounds = false;
            Bitmap bm = BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);
            // 保存图片
            try {
                FileOutputStream fos = new FileOutputStream(currentFile, false);
                // Re-encoded as JPEG at quality 100, replacing the original file content, so the
                // saving comes from the sampled size.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

                Log.i("gallery-android", "压缩图片,并保存到本地");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The photo joins publishList as a local path and is uploaded only on the next submit.
        if (currentFile.exists()) {
            publishList.add(currentFile.getAbsolutePath());
            loadArtWorksImages();
        }
    }

    /**
     * 查看相册，使照片顺序不乱
     *
     * @param index
     *            图片浏览位置
     */
    public void startBrowseActivity(int index) {
        // URLs are ordered server images first, then local ones, the same order in which tiles are
        // placed, so a tile index points at its own picture.
        String[] urls = getAllUrls();
        if (urls.length == 0) {
            return;
        }
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", index);
        // 传入是否显示 “保存” “设为主图” 按钮的标识
        intent.putExtra("showOptionBtn", "1");
        // Request code 140 routes the browser's delete or set-main result back into
        // onActivityResult.
        startActivityForResult(intent, 140);
    }

    /**
     * 获得所有的图片url
     *
     * @return
     */
    public String[] getAllUrls() {
        // Sized to publishList because each entry is counted by exactly one of getHttpUrls or
        // getLocalUrls.
        String[] urls = new String[publishList.size()];
        String[] http = getHttpUrls();
        for (int i = 0; i < http.length; i++) {
            urls[i] = http[i];
        }
        String[] local = getLocalUrls();
        for (int i = 0; i < local.length; i++) {
            urls[i + http.length] = local[i];
        }
        return urls;
    }

    /**
     * 返回本地图片URL
     *
     * @return
     */
    public String[] getLocalUrls() {
        List<String> localList = new ArrayList<String>();
        for (int i = 0; i < publishList.size(); i++) {
            String item = publishList.get(i);
            if (!item.startsWith("http")) {
                // The prefix makes a URL from an absolute path; callers strip it again with
                // replace before opening the file.
                item = "file:///" + item;
                localList.add(item);
            }
        }
        return list2Array(localList);
    }

    /**
     * 返回网络图片URL
     *
     * @return
     */
    public String[] getHttpUrls() {
        List<String> httpList = new ArrayList<String>();
        for (int i = 0; i < publishList.size(); i++) {
            String item = publishList.get(i);
            if (item.startsWith("http")) {
                httpList.add(item);
            }
        }
        return list2Array(httpList);
    }

    /**
     * Counts tiles placed since the last redraw; putImgToLayout uses it for the browse index, the
     * view id and the grid position.
     */
    int tileCount = 0;//　点击图片的containerIndex
    /**
     * 读取设置本地图片
     *
     */
    public void loadArtWorksImages() {
        // 检查是否有主图,没有主图就默认选第一个,递归
        if (!isHaveMainPic() && publishList.size() != 0) {
        	// After this assignment isHaveMainPic is true, so the recursive call goes straight to
        	// drawing.
        	mainPicName = publishList.get(0);
        	loadArtWorksImages();
        	return;
        }
        tileCount = 0;
        layout_publish_imgs.removeAllViews();
        if (publishList.size() == 0) {
            putImgToLayout(null, null);
            return;
        }
        try {
            // With server images but no cached bitmaps, the download runs first and
            // imagesLoadCallback places the tiles, so later redraws use the cache instead of
            // downloading again.
            if (getHttpUrls().length != 0 && cachBitmapList.size() == 0) {
                ArtWorksImageDownloadUtils utils = new ArtWorksImageDownloadUtils(layout_publish_imgs);
                utils.execute(getHttpUrls());
            }else{

                // 1,显示已下载的图片
                for (int i = 0; i < cachBitmapList.size(); i++) {
                    String fileName = cachNameList.get(i);
                    Bitmap bitmap = cachBitmapList.get(i);
                    putImgToLayout(bitmap, fileName);
                }

                // 2,显示本地的图片
                String[] localUrls = getLocalUrls();
                for (int i = 0; i < localUrls.length; i++) {
                    String fileName = localUrls[i].replace("file:///", "");
                    File item = new File(fileName);
                    Uri uri = Uri.fromFile(item);
                    // Local files are decoded through BitmapUtils.compressBitmap with 200 before
                    // being shown as tiles.
                    Bitmap image = BitmapUtils.compressBitmap(getContentResolver().openInputStream(uri), 200);
                    putImgToLayout(image, fileName);
                }

                // 3,放置最后一个添加作品按钮
                if (cachBitmapList.size() < 6) {
                    putImgToLayout(null, null);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片下载的回调
     *
     * @param list
     */
    public void imagesLoadCallback(List<Bitmap> list, List<String> urlList) {
        String[] urls = getHttpUrls();
        for (int i = 0; i < list.size(); i++) {
            Bitmap bitmap = list.get(i);
            // Bitmap i is paired with the i-th http URL, which relies on the downloader returning
            // bitmaps in the order of the URLs passed to it.
            putImgToLayout(bitmap, urls[i]);
            cachBitmapList.add(bitmap);
            cachNameList.add(urls[i]);
        }
        if (list.size() < 6) {
            putImgToLayout(null, null);
        }
    }

    /**
     * 插入图片到layout中
     *
     * @param bitmap
     * @param filePath
     */
    private void putImgToLayout(Bitmap bitmap, String filePath) {
        // The index is captured before the increment, so the first tile browses picture 0 while
        // its id and grid counter start at 1.
        final int index = tileCount;
        tileCount++;
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        // Three columns and four rows share the screen after fixed margins, e.g. 1080 by 1920
        // pixels gives tiles 293 wide and 320 high.
        int width = (displayWidth - 200) / 3;
        int height = (displayHeight - 640) / 4;
        ArtWorkImageView img = new ArtWorkImageView(this, width, height, 2);
        // The main picture gets a different ArtWorkImageView style argument (1 instead of 2).
        if (mainPicName.equals(filePath)) {
            img = new ArtWorkImageView(this, width, height, 1);
        }
        if (bitmap != null) {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBrowseActivity(index);
                }
            });
        } else {
            final ArtWorkImageView imgView = img;
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCamera(imgView, "publish");
                }
            });
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        // Column follows the counter: 1, 4, 7 go left, 2, 5 center and 3, 6 right.
        if (tileCount % 3 == 1) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (tileCount % 3 == 2) {
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (tileCount % 3 == 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        if (tileCount < 4) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            // From the fourth tile on, each is anchored below an earlier child picked by tileCount
            // % 3, e.g. tile 4 below child 1, whose id is 2.
            lp.addRule(RelativeLayout.BELOW, layout_publish_imgs.getChildAt(tileCount % 3).getId());
        }

        lp.topMargin = 15;
        img.setLayoutParams(lp);
        img.setId(tileCount);
        if (bitmap != null) {
            img.setImageBitmap(bitmap);
            img.setBackgroundResource(R.drawable.artworks_bg);
        } else {
            img.setImageResource(R.drawable.addworks);
        }
        // An add tile that would land past the sixth slot is left out, so there is none when the
        // grid is full.
        if (bitmap != null || tileCount <= 6) {
            layout_publish_imgs.addView(img);// 实现动态加载
        }
    }

    /**
     * 初始化作品数据
     */
    public void init(ArtWorks art) {
        et_title.setText(art.getTitle());
        etText.setText(art.getDes());
        String json = art.getWorksPic();
        
        @SuppressWarnings("unchecked")
		List<ArtPicJSON> pics = (List<ArtPicJSON>) JsonUtils.stringToJson(json, new TypeToken<List<ArtPicJSON>>(){}.getType());
        // Keeps the server's picture records, which getUpdateImagesList later rewrites and sends
        // back.
        this.updateList = pics;
        for (int i = 0; i < pics.size(); i++) {
        	ArtPicJSON item = pics.get(i);
			// Paths in the record are relative, so the image host is prefixed; the pic_type "1"
			// record becomes the main picture.
			this.publishList.add("http://img.gallery.example" + item.getPic_path());
			if("1".equals(item.getPic_type())){
				mainPicName = "http://img.gallery.example" + item.getPic_path();
			}
		}
        
        //设置分类
        categorySelectedCode =  String.valueOf(art.getMaterialTypeParent()); 
        // This local list shadows the categories field; only the header title text is set from the
        // matching code.
        JSONArray categories = SystemParam.WORKS_TYPE_JSON;
        for (int i = 0; i < categories.length(); i++) {
            try {
                if (categorySelectedCode !=null && categorySelectedCode.equals(((JSONObject) categories.get(i)).getString("code"))) {
                    title.setText(((JSONObject)categories.get(i)).getString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        loadArtWorksImages();//加载图片
    }
    
    /*
	 *  重新封装图片的格式，防止修改图片，或者添加图片的时候理清地址
	 */
	public List<ArtPicJSON> getUpdateImagesList(List<ArtPicJSON> list){
    	List<ArtPicJSON> allList = new ArrayList<ArtPicJSON>();
    	allList.addAll(updateList);
    	if(list != null){
    		allList.addAll(list);
    	}
    	for (ArtPicJSON item : allList) {
			// mainPicName is either a server URL (host plus pic_path) or a local path that can
			// contain the uploaded file's original name; whichever matches marks the record as
			// main, type "1", and all others get "2".
			if(mainPicName.contains(item.getPic_path()) || (mainPicName.contains(item.getPic_original_name()) && StringUtils.isNotBlank(item.getPic_original_name()))){
    				item.setPic_type("1");
    			}else{
    				item.setPic_type("2");
    			}
		}
    	//万一出现，只有一张，没有主图的情况的时候
    	if(allList.size() == 1){
    		allList.get(0).setPic_type("1");
    	}
    	return allList;
    }
    
    /*
     * 设置需要删除的网络图片，并且只有是网络图片的时候才删除，因为网络图片的地址可能是一样的，要理清网络图片和本地图片
     */
    public void setNeedDeletePicList(String picPath){
         // Local paths were never on the server, so only http URLs are recorded for deletion.
         if(picPath.startsWith("http")){
        	 needDeleteFileList.add(picPath);
         }
    }
    
    /*
     * 从缓存中删除图片,防止picFlow出现定位不准确
     */
    private void updateTempBitmaps(String filePath){
    	  // Removes the pair at the same index from both lists so names and bitmaps stay aligned.
    	  for (int i = 0; i < cachNameList.size(); i++) {
        	  if(cachNameList.get(i).equals(filePath)){
        		  cachBitmapList.remove(i);
        		  cachNameList.remove(i);
        	  }
    	   }
    }
    
    /* 
     * 封装一个将List 转换为String[]的方法
     * @param  list it is list
     * @reutn String[]
     */
    public String[] list2Array(List<String> list){
    	String[] s = new String[list.size()];
    	for (int i = 0; i < list.size(); i++) {
			s[i] = list.get(i);
		}
    	return s;
    }

    /**
     * 检查publishList和mainPic,防止数据不完整引起流程混乱
     * @return
     */
	public boolean isHaveMainPic() {
		boolean flag = false;
		// 防止publishList和mainPic不一致情况发生
		if (publishList.contains(mainPicName)) {
			flag = true;
		}
		return flag;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress dialog may still be showing if the activity ends before a response arrives.
		if(progress != null){
			dismiss();
		}
	}
    
}
