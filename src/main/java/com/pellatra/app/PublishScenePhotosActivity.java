/*
 * Collects up to five on-site photos plus an optional description of up to 200 characters and
 * publishes them against the informationId passed in the intent. New photos arrive in
 * onActivityResult; oversized ones are downscaled in place and then appended to publishImageList,
 * and loadArtWorksImages redraws a three-column grid from it. Publishing is two-step:
 * publishOnClick uploads the images under the tag "publishUploadPic", httpCallBack then sends the
 * form with the upload result, and the "publish" reply finishes the activity with RESULT_OK or
 * dismisses progress on failure.
 */
package com.pellatra.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.browse.ImagePagerActivity;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.BitmapUtils;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.UploadImageUtils;
import com.pellatra.app.utils.WebUtils;
import com.pellatra.app.view.ArtWorkImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布现场照片页面
 */
public class PublishScenePhotosActivity extends HeaderBar implements HttpRequestCallBack {

	private EditText etTitle;
	/**
	 * Order matters: grid positions, getAllUrls indexes and list indexes all address the same
	 * photo.
	 */
	private List<File> publishImageList = new ArrayList<File>(); //发布图片列表
	 private RelativeLayout layout_publish_imgs; 

	private TextView publishTitle;
	private Button publishBtn;
	private JSONArray jsonArray;
	/**
	 * Defaults to 0 when the intent has no "informationId" extra.
	 */
	private int informationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_scene_photos);
		informationId = getIntent().getIntExtra("informationId", 0);
		init();
		leftAreaSetShow("true"); 
		rightAreaSetShow("false");
		publishTitle = findViewById(R.id.title);
		publishTitle.setText("发布现场照片");

		etTitle = findViewById(R.id.et_text);
		publishBtn = findViewById(R.id.button_publish);

		// num is shared with textChangedListener, which enforces the same 200-character limit that
		// publishOnClick checks again.
		num = 200;//限制输入200字符
		textChangedListener(etTitle, num);
			
		/** 加载图片 */
		layout_publish_imgs = findViewById(R.id.layout_publish_imgs);
		
		publishBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				publishOnClick();
			}
		});
		
		/** 发布的图片集合 */
		deletePublishImageFile();
		// The screen opens with an empty list, so the first render shows only the add tile.
		publishImageList.clear();
		loadArtWorksImages();
		
		backLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {  
            	PublishScenePhotosActivity.this.finish();
            }    
        });

	}

	/**
	 * Rejects descriptions over 200 characters and an empty photo list; an empty description is
	 * allowed. Only after these checks does the upload start, and the form itself is sent later
	 * from httpCallBack.
	 */
	public void publishOnClick(){
		String des = etTitle.getText().toString();
		if(des.length() > 0 && des.length() > 200){
			alert("发布内容不能操作200字");
			return;
		}
		if(publishImageList.size() == 0){
			alert("请上传现场图片");
			return;
		}
		//先上传图片再提交内容
		UploadImageUtils utils = new UploadImageUtils(this,"publishUploadPic");
		utils.execute(publishImageList);
		showProcess();
	}

	@Override
	public void httpCallBack(String result, String whichRequest) {
		try { 
			if("publish".equals(whichRequest)){
				JsonResponse<String> response = JsonUtils.stringToJson(result, null);
				if(response.isSuccess()){
					ToastUtils.show(this, "现场照片发布成功 ");
					//delete all images
					deletePublishImageFile();
					// Files are removed only after the server reports success, so a failed publish
					// can be retried with the same photos.
					publishImageList.clear();
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
					this.setResult(RESULT_OK);
					finish();
				}else{
					ToastUtils.show(this, "现场照片发布失败 ,"+response.getErrorMessage());
					dismiss();
				}
			}else if("publishUploadPic".equals(whichRequest)){
				// The description is read again at upload-completion time, so edits made during
				// the upload are the ones sent.
				String des = etTitle.getText().toString();
				WebUtils webUtils = new WebUtils(this,"publish");
				// The description is URL-encoded; informationId and the upload result are appended
				// as they are.
				String param = "des="+encodeParam(des)+"&informationId="+informationId+"&picS="+result;
				webUtils.execute(new String[]{"http://app.gallery.example/information/publishScenePhotos.htm","POST",""+param});
			}else{
				JSONObject jsonObject = new JSONObject(result);
				jsonArray = jsonObject.getJSONArray("list");
				popShow(view,jsonArray,true,-110,null, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}  
	}

	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and request code 120 are ignored; code 140 comes from the image
		// browser, and all other results are new photos.
		if(resultCode != Activity.RESULT_OK || requestCode == 120) return;
		if(requestCode == 140){//删除图片
			String type =  data.getStringExtra("optType");
			if("delete".equals(type)){
				String deleteFileName = data.getStringExtra("deleteFileName");
				publishImageList.remove(new File(deleteFileName));
				loadArtWorksImages();
			}else if("setMainPic".equals(type)){
				// The browser's "setMainPic" option only triggers a redraw here; the list order is
				// left unchanged.
				loadArtWorksImages();
			}
			return ;
		}
		Log.d("InfoActivity", " requestCode="+requestCode+" , resultCode="+resultCode+" , data="+data+", whereOpenCamera="+this.whereOpenCamera());

		// A picked image that is not yet stored at currentFile is copied there from the result's
		// URI.
		if(!currentFile.exists()) BitmapUtils.copyFileByUri(data, this.getApplicationContext(), currentFile);
		//压缩
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);
		int photoHeight = options.outHeight;
		int photoWidth = options.outWidth;

		// -1 dimensions from the bounds-only decode mean the file could not be read as an image.
		if (photoHeight == -1 || photoWidth == -1) {
			ToastUtils.show(this, "不能打开该图片,图片可能损坏");
			return ;			
		} 
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Sample size is one more than the longer side divided by 1500. For example, 3000×2000
		// gives widthRatio 3 and heightRatio 2, so the image is decoded at 1/3 scale and written
		// back over the same file.
		if (photoHeight > 1500 || photoWidth > 1500) {
			final int heightRatio = photoHeight/1500 + 1;
			final int widthRatio = photoWidth/1500 + 1;
			if (heightRatio > widthRatio) {
				options.inSampleSize = heightRatio;
			} else {
				options.inSampleSize = widthRatio;
			}
			Log.d("gallery-android", "图片宽*高="+photoWidth+"*"+photoHeight+","+options.inSampleSize);
			options.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);
			try {
				FileOutputStream out = new FileOutputStream(currentFile, false);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				Log.i("gallery-android", "压缩图片,并保存到本地");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		// Photos already within 1500 px are added without re-encoding.
		if (currentFile.exists()) {
			publishImageList.add(currentFile);
			loadArtWorksImages();
		}
	}

	/**
	 *  从本地加载作品发布图片
	 */
	public void loadArtWorksImages(){
		layout_publish_imgs.removeAllViews();
		int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
		int width = (screenWidth-200)/3;
		int height = (screenHeight-600)/4;//图片的预设长宽 
		List<String> fileNames = new ArrayList<String>();
		for(File file : publishImageList){
			String fileName = file.getName();
			fileNames.add(fileName);
		}
		// The add tile is appended only while there are fewer than five photos, so five photos
		// fill the grid with no button.
		if (fileNames.size() < 5) fileNames.add("btn");
		try {
			// Two rows of three cells at most; the "btn" marker is always last, which keeps photo
			// indexes aligned with the list.
			for (int i=0;i<fileNames.size() && i <= 5; i++) {
				final int position=i;
				final ArtWorkImageView img = new ArtWorkImageView(this,width,height,2);
				if(!(fileNames.get(i)).equals("btn")){
					img.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							startBrowseActivity(position);
						}
					});
				}else{//添加按钮单独处理
					img.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							openCamera(img, "publish");
						}
					});
				}
				// 布局
				RelativeLayout relativeLayout = new RelativeLayout(this);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width+30,height+30); 
				RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(width,height);
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				imgParams.leftMargin = 15;
				imgParams.topMargin  = 15;
				if (i % 3 == 0) { // 对齐第一列
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else if (i % 3 == 1) {// 对齐第二列
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				} else if (i % 3 == 2) {// 对齐第三列
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				if (i < 3) { // 本行在第一行
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				} else { // 本行的上一行是以idx-3作id的那一行
					// For i = 3 to 5, child i % 3 is the first-row cell above, whose id is its
					// index plus one.
					lp.addRule(RelativeLayout.BELOW, layout_publish_imgs.getChildAt(i % 3).getId());
				}
				lp.leftMargin = 15;
				lp.topMargin  = 15;

				img.setLayoutParams(imgParams);
				relativeLayout.setLayoutParams(lp);
				// Ids start at 1 so the BELOW rule has a non-zero sibling id to refer to.
				relativeLayout.setId(i + 1);// 设置布局id

				if(fileNames.get(i).equals("btn")){
					img.setImageResource(R.drawable.addworks);
					relativeLayout.addView(img);
				}else{
					img.setBackgroundResource(R.drawable.artworks_bg);
					Uri uri = Uri.fromFile(publishImageList.get(i));
					// 直接显示的的是作品详情（缩略图）
					Bitmap image = BitmapUtils.compressBitmap(this.getContentResolver().openInputStream(uri), 200);
					img.setImageBitmap(image);

					ImageView deleteView = new ImageView(this);  
					RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(60,60); 
					deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					deleteParams.rightMargin = 5;
					deleteParams.topMargin  = 5;

					deleteView.setImageResource(R.drawable.delete);
					deleteView.setLayoutParams(deleteParams);
					deleteView.setOnClickListener(new OnClickListener() {  
						@Override  
						public void onClick(View v) {//删除
							delete(position);
						}  
					}); 

					relativeLayout.addView(img);
					relativeLayout.addView(deleteView);
				}
				layout_publish_imgs.addView(relativeLayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	
	
	/**
	 * 跳转大图浏览页面
	 * @param index
	 */
	public void startBrowseActivity(final int index){
		String[] urls=getAllUrls();//取得所有url
		// With no photos there is nothing to browse; otherwise results return under request code
		// 140.
		if(urls.length==0) return;
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", index);//第几张
		intent.putExtra("showOptionBtn", "2");
		startActivityForResult(intent, 140);
	}
	/**
	 * 所有图片Url
	 * @return
	 */
	public String[] getAllUrls(){
		String[] urls=new String[publishImageList.size()];
		for (int i=0; i<publishImageList.size(); i++) urls[i]="file:///"+publishImageList.get(i).getAbsolutePath();
		return urls;
	}

	private static String encodeParam(String value) {
		// Null becomes empty, and UTF-8 is always available, so the wrapped exception is not
		// expected in practice.
		if (value == null) return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void delete(final int index) {
		confirm("您确认要删除?", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String[] urls = getAllUrls();//取得所有url
				// The index maps to the path through getAllUrls. Removal relies on File path
				// equality, after which the grid is rebuilt and the dialog closed.
				String deleteFileName = urls[index].replace("file:///", ""); //获取要删除的file path
				publishImageList.remove(new File(deleteFileName));
				loadArtWorksImages();
				dialog.dismiss();
			}
		});  
	}
}
