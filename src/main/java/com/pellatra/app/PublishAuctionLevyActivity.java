/*
 * Collects an auction item's name, description and size plus up to six photos, then submits them
 * in two network steps. Photos come back through onActivityResult, are shrunk on disk when any
 * side exceeds 1500 pixels, and are added to publishImageList. loadArtWorksImages redraws the
 * thumbnail grid from that list after every change. On publish, the images are uploaded first
 * under the "detailPic" tag, and httpCallBack then feeds that result to doPublish. doPublish posts
 * the form under the "publish" tag, and on success the activity finishes with RESULT_OK.
 */
package com.pellatra.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.browse.ImagePagerActivity;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.BitmapUtils;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.StringUtils;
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

public class PublishAuctionLevyActivity extends HeaderBar  implements HttpRequestCallBack{

	protected static final String TAG = "PublishGoods";
	private Button button_publish;
	private EditText etText;
	private TextView publishTitle;
	private JSONArray categories;
	private PopupWindow pop;

	private View view ;
	private EditText ppname;
	private EditText size_val;
	/**
	 * Source of truth for the photos to upload; the grid, the browse URLs and deletion all index
	 * into this list in the same order.
	 */
	private List<File> publishImageList = new ArrayList<File>();//上传的图片
	
	/**
	 * Filled from the upload callback's raw result and sent as the pics form field, so doPublish
	 * must run only after the upload returns.
	 */
	private String detailPic = "";
	private RelativeLayout	layout_publish_imgs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_auction_levy);
		init();
		rightAreaSet(1, "帮助");
		leftAreaSetShow("true");
		rightAreaSetShow("true");
		publishTitle = findViewById(R.id.title);
		etText = findViewById(R.id.et_text);
		
		publishTitle.setText("拍品录入");
		//--------上传图片部分
		pop = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		layout_publish_imgs = findViewById(R.id.layout_publish_imgs);
		//重新载入图片组
		deletePublishImageFile();
		publishImageList.clear();

		loadArtWorksImages();
		ppname = findViewById(R.id.ppname_val);
		size_val = findViewById(R.id.size_val);
		
		button_publish = findViewById(R.id.button_publish);
	
		caozuo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(PublishAuctionLevyActivity.this, NewWebView.class);
				i.putExtra("SourceUrl", "http://app.auction.example/helpCenter/auction_levy_help.htm");
				startActivityForResult(i, 0);
			}
		});
		
		goodsClickEvent();
	}
	
	/**
	 * Checks in order and reports only the first failure: blank name, name over 40 characters,
	 * description over 200, then no photos. Size is not checked. Publishing cannot proceed without
	 * at least one image, because the form post is triggered only by the upload callback.
	 */
	public void publishOnClick(){
		final String title = ppname.getText().toString();
		final String des = etText.getText().toString();
		if(StringUtils.isBlank(title)){
			alert("请输入拍品名称");
		}else if(title.length() > 40){
			alert("拍品名称在40字以内");
		}else if(des.length() > 200){
			alert("拍品说明在200个字以内");
		}else if(publishImageList.size() > 0){
			//上传拍品图片
			UploadImageUtils utils = new UploadImageUtils(PublishAuctionLevyActivity.this,
					"detailPic");
			utils.execute(publishImageList);
			this.showProcess();
		}else{
			alert("请插入图片");
		}
	}

	@Override
	public void httpCallBack(String result, String whichRequest) {
		try {
			if("publish".equals(whichRequest)){
				JsonResponse<String> response = JsonUtils.stringToJson(result, null);
				if(response.isSuccess()){
					ToastUtils.show(PublishAuctionLevyActivity.this,"拍品录入成功 "); 
					// Files and list are cleared only on success; on failure they are kept so the
					// user can retry without re-picking photos.
					deletePublishImageFile();
					publishImageList.clear();
					PublishAuctionLevyActivity.this.setResult(RESULT_OK);
					PublishAuctionLevyActivity.this.finish();
				}else{
					ToastUtils.show(PublishAuctionLevyActivity.this,"拍品录入失败 ," + response.getErrorMessage()); 
					dismiss();
				}
			}else if("detailPic".equals(whichRequest)){
				detailPic = result;
				doPublish();
			}else{
				JSONObject json = new JSONObject(result);
				categories = json.getJSONArray("list");
		    	 //create popupwindow	
				popShow( view , categories , true,-110, null, null);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	//-------------以下为上传图片模块----------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and request 120 are ignored. Request 140 comes from the image browser;
		// every other request code is treated as a new photo written to currentFile.
		if( resultCode != RESULT_OK || requestCode == 120)return ;
		if(requestCode == 140 ){//删除图片
			 String type = data.getStringExtra("optType");
			 if("delete".equals(type)){
				 String deleteFileName = data.getStringExtra("deleteFileName");
				 publishImageList.remove( new File(deleteFileName));
				 loadArtWorksImages();
			 }
			 return;
		} 
		Log.d("InfoActivity"," requestCode="+requestCode+" , resultCode="+resultCode+" , data="+ data + ", whereOpenCamera="+whereOpenCamera());
		// If the picker did not write currentFile directly, the chosen content is copied there
		// from the returned Uri.
		if(!currentFile.exists())
			BitmapUtils.copyFileByUri(data, this.getApplicationContext(), currentFile);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;               //设置为真,只解析图片边沿,获取宽高,并不把图片加载到内存中去了
		BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);
		int height = options.outHeight;                 //获得图片的高度 
		int width = options.outWidth;
		// With inJustDecodeBounds, a file that cannot be decoded reports -1 for its dimensions, so
		// the photo is rejected before it reaches the list.
		if(height == -1 || width == -1){//改文件无法打开
			ToastUtils.show(this, "不能打开该图片,图片可能损坏"); 
			return ;
		}
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		int maxImgLength = 1500;//图片的最大值
		// Each ratio is integer side/1500 + 1 and the larger one wins. For example, 3200x1000
		// gives widthRatio 3 and heightRatio 1, so inSampleSize is 3 and the decode is about
		// 1067x334. The result overwrites the same file as JPEG at quality 100.
		if(height > maxImgLength || width > maxImgLength ){//图片边长超过最大值时进行压缩
			int heightRatio = height / maxImgLength + 1;
			int widthRatio = width / maxImgLength + 1;
			if (heightRatio > widthRatio) {
				options.inSampleSize = heightRatio;
			} else {
				options.inSampleSize = widthRatio;
			}
			Log.d("pellatra-android","图片宽*高="+width+"*"+height+","+options.inSampleSize);
			options.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);  
			FileOutputStream out;
			try {
				out = new FileOutputStream(currentFile, false);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			    out.flush();  
			    out.close();
			    Log.i("pellatra-android","压缩图片,并保存到本地");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		// The file is added even when compression failed, as long as it still exists.
		if(currentFile.exists()){
			publishImageList.add( currentFile );
			loadArtWorksImages();
		} 
	}
	
	/**
	 * Opens the full-screen viewer at the tapped index; request 140 lets a delete chosen there
	 * come back through onActivityResult.
	 */
	public void startBrowseActivity(int index) {
		String[] urls = getAllUrls();
		if(urls.length == 0)return ;
		Intent intent = new Intent( this , ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", index);
		intent.putExtra("showOptionBtn", "2");
		startActivityForResult(intent, 140);
	}
	/**
	 * 获取所有待上传图片的本地地址
	 */
	public String[] getAllUrls() {
		String[] urls = new String[publishImageList.size()];
		for (int i = 0; i < publishImageList.size(); i++) {
			// The prefix is stripped again in delete to rebuild the File used for list removal.
			urls[i] = "file:///" + publishImageList.get(i).getAbsolutePath();
		}
		return urls;
	}
	/** 
	 * 载入用户提交的图片
	 */
	public void loadArtWorksImages() {
		layout_publish_imgs.removeAllViews();
		int screen_width = getResources().getDisplayMetrics().widthPixels;
		int screen_height = getResources().getDisplayMetrics().heightPixels;
		// On a 1080x1920 screen this gives tiles of 293x330 pixels.
		final int width =  (screen_width - 200) / 3;
		final int height = (screen_height - 600) / 4; 
		List<String> fileNames = new ArrayList<String>();
		for (File file : publishImageList) {
			fileNames.add(file.getName());
		}
		if(fileNames.size() < 6)fileNames.add("btn");
		try{
			for(int i = 0; i < fileNames.size()  && i <= 5; i ++){
				final int position = i  ;
				final ArtWorkImageView img = new ArtWorkImageView( this,width,height,2);
				if( !fileNames.get(i).equals("btn") ){
					img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							startBrowseActivity(position);
						}
					});
				}else{
					img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openCamera(img,"publish");
						}
					});
				}
				// Each tile is a wrapper 30 pixels larger than the image, so the image sits
				// bottom-aligned with a 10-pixel margin and leaves room for the delete badge.
				final RelativeLayout relativeLayout = new RelativeLayout(this);
				final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width + 30, 
						height + 30);
				final RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(width, height);
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				imgParams.leftMargin = 10;
				imgParams.topMargin = 10 ;
				// Column comes from i % 3: left, centered or right.
				if(i % 3  ==0){
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}else if(i % 3  == 1){
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				}else if(i % 3  == 2){
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				if(i < 3){
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}else{
					// Second-row tiles hang below the first-row child in the same column. This
					// relies on the first row already being added, with ids i + 1 set below; the
					// ids start at 1 because addRule treats 0 as no anchor.
					lp.addRule(RelativeLayout.BELOW, layout_publish_imgs.getChildAt(i % 3).getId());
				}
				lp.leftMargin = 10;
				lp.topMargin = 10 ; 
				img.setLayoutParams(imgParams);
				relativeLayout.setLayoutParams(lp);
				relativeLayout.setId(i + 1);
				if (fileNames.get(i).equals("btn") ) {
					img.setImageResource(R.drawable.addworks);
					relativeLayout.addView(img);
				} else {
					img.setBackgroundResource(R.drawable.artworks_bg);
					Uri uri = Uri
							.fromFile(publishImageList.get(position));
					// Thumbnails are decoded through BitmapUtils rather than from the full file. A
					// failure here is caught outside the loop, so the tiles after it are not
					// drawn.
					Bitmap image = BitmapUtils.compressBitmap(
							getContentResolver().openInputStream(uri), 200);
					img.setImageBitmap(image);
					ImageView deleteView = new ImageView(this);  
					RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(60, 60);
					deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					deleteParams.rightMargin = 5 ;
					deleteParams.topMargin = 5;
					deleteView.setImageResource(R.drawable.delete);
					deleteView.setLayoutParams(deleteParams);
					deleteView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							delete(position,2);
						}
					});
					relativeLayout.addView(img);
					relativeLayout.addView(deleteView);
				} 
				layout_publish_imgs.addView(relativeLayout);
			}
		}catch (Exception e) {
			e.printStackTrace(); 
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any progress shown by publishOnClick is dismissed so it does not outlive the activity.
		if(progress!=null )dismiss();
	}

	private void goodsClickEvent() {

		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		button_publish.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				publishOnClick();
			}
		});

	}
	
	/* 
	 * 提交拍品信息及已上传的图片
	 */
	private void doPublish() {
		
		final String title = ppname.getText().toString();
		final String des = etText.getText().toString();
		final String size = size_val.getText().toString();
		// Every user value is URL-encoded. userMobile is always sent empty, and WebUtils reports
		// back through httpCallBack with the "publish" tag.
		final String params = "name=" + formEncode(title) + "&remarks="+formEncode(des) + "&pics="+ formEncode(detailPic) + "&userMobile=&size="+formEncode(size);
		WebUtils webUtils = new WebUtils(PublishAuctionLevyActivity.this, "publish");
		webUtils.execute("http://app.auction.example/auctionLevy/doInsert.htm", "POST", params);
	}
	
	/**
	 * A null value becomes an empty field. UTF-8 is a charset every Java runtime must support, so
	 * the checked exception is rethrown unchecked.
	 */
	private static String formEncode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	//删除图片
	private void delete(final int index, final int type) {
		confirm("您确认要删除?",new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String[] urls = getAllUrls();
					String deleteFileName = urls[index].replace("file:///", "");
					publishImageList.remove(new File(deleteFileName));
					loadArtWorksImages();
					dialog.dismiss();
				}
		});
	}
	
}
