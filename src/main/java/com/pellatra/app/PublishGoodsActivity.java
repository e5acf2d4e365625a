/*
 * Runs a form screen for listing an auction item, with title, description, category, one main
 * image, up to six detail images, prices, freight, reserve, invoice, TT and return-type choices.
 * onCreate finds the views, empties the detail list, draws both image areas, requests the return
 * types and wires the click handlers. Picked or captured images come back through
 * onActivityResult, which shrinks large ones, stores them in mainImageList or publishImageList and
 * redraws the grid. publishOnClick validates the form, resets mainPic and detailPic and starts the
 * image uploads. httpCallBack collects each upload result in those fields and calls doPublish once
 * every needed upload has reported; the "publish" reply then finishes the screen with RESULT_OK.
 */
package com.pellatra.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pellatra.app.view.PellaTraEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishGoodsActivity extends HeaderBar implements HttpRequestCallBack{
	
	protected static final String TAG = "PublishGoods";
	/**
	 * Inflated category layout; the fallback branch of httpCallBack passes it to popShow together
	 * with the received category list.
	 */
	private View view;
	private PopupWindow pop;
 	/**
 	 * Filled from the "list" array of any response whose tag matches none of the named branches in
 	 * httpCallBack.
 	 */
 	private JSONArray categories;
 	private LinearLayout type_linear;
 	private TextView publishTitle, type_val, price_guarantee_val, have_invoice, no_invoice, do_tt, free_price_reserve, 
	free_freight, no_tt;
	private PellaTraEditText et_title;
	private EditText etText,price_start_val,price_range_val,max_price_val,freight_val,price_reserve_val;
	private RelativeLayout main_imgs,layout_publish_imgs;
	private Button button_publish;
	/**
	 * File name of the current main image. An empty value makes mainLoadImage draw the add button
	 * instead of a thumbnail, and delete resets it to empty.
	 */
	private String mainPicName = "";	
	/**
	 * Holds at most one file, because onActivityResult replaces index 0 when an entry already
	 * exists.
	 */
	private List<File> mainImageList = new ArrayList<File>();
	/**
	 * Detail images in display order. loadArtWorksImages shows at most six, and grid positions
	 * index straight into this list.
	 */
	private List<File> publishImageList = new ArrayList<File>();	
	/**
	 * mainPic and detailPic hold upload results and are reset before each upload round.
	 * returnsType starts at "1", so a server item with that code is highlighted first.
	 */
	private String mainPic = "",detailPic = "", returnsType = "1";	 
	/**
	 * 0/1 flags set by the invoice and TT toggle buttons and sent unchanged in doPublish.
	 */
	private int bill = 0,isJoin = 0;
	private LinearLayout refunds_type_list; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_goods);
		
		init();
	    leftAreaSetShow("true");
	
	    publishTitle = findViewById(R.id.title);        
	    etText = findViewById(R.id.et_text);	    
	    et_title=findViewById(R.id.et_title);
	    et_title.publishSkill();
	    publishTitle.setText("发布拍品");  
	    
	    view = LayoutInflater.from(this).inflate(R.layout.view_works_type, null);
	    pop = new PopupWindow(view,
	    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				true); 
	    
	    pop.setFocusable(true);// 使其聚集
		pop.setOutsideTouchable(true);// 设置允许在外点击消失
		
		main_imgs = findViewById(R.id.main_imgs);
		layout_publish_imgs = findViewById(R.id.layout_publish_imgs);
		
		// The detail images are discarded before the first render, so the grid starts with only
		// the add button.
		deletePublishImageFile();
		publishImageList.clear();
		loadArtWorksImages();
		mainLoadImage();
		type_linear = findViewById(R.id.type_linear);
		type_val = findViewById(R.id.type_val);
		price_start_val = findViewById(R.id.price_start_val);
		price_range_val = findViewById(R.id.price_range_val);
		price_guarantee_val = findViewById(R.id.price_guarantee_val);
		max_price_val = findViewById(R.id.max_price_val);
		button_publish = findViewById(R.id.button_publish);
		free_freight = findViewById(R.id.free_freight);
		freight_val = findViewById(R.id.freight_val);
		free_price_reserve = findViewById(R.id.free_price_reserve);
		price_reserve_val = findViewById(R.id.price_reserve_val);
		have_invoice  = findViewById(R.id.have_invoice);
		no_invoice = findViewById(R.id.no_invoice);
		do_tt = findViewById(R.id.do_tt);
		no_tt = findViewById(R.id.no_tt);
		refunds_type_list = findViewById(R.id.refunds_type_list);
		
		// 获取退款类型
		WebUtils web = new WebUtils(this,"returnsType");
		// The reply comes back through httpCallBack under the "returnsType" tag, and
		// initReturnsType turns it into selectable chips.
		web.execute("http://app.gallery.example/ajaxGoodsReturnsType.htm" , "GET");
			
		// 需求
		demandClickEvent();
	}
	
	/**
	 * The checks run in order, and the first one that fails shows an alert and stops. Uploads
	 * start only when every check passes.
	 */
	public void publishOnClick(){
		String title = et_title.getText().toString();
	    String des = etText.getText().toString();
	    String price_start_val = this.price_start_val.getText().toString();
	    String price_range_val = this.price_range_val.getText().toString();
	    String price_guarantee_val =  this.price_guarantee_val.getText().toString();
	    String max_price_val =  this.max_price_val.getText().toString();
	    String freight =  freight_val.getText().toString();
	    String price_reserve_val =  this.price_reserve_val.getText().toString();
	    // Matches digits only, including the empty string, so blank input is rejected by the
	    // separate isBlank tests. Signs, spaces and decimal points fail the match.
	    Pattern pattern  = Pattern.compile("[0-9]*");	    
	    if(StringUtils.isBlank(title)){
			alert("请输入拍品名称");
		}else if(title.length() > 25){
		    alert("拍品名称在25字以内");
		}else if(StringUtils.isBlank(des)){
			alert("请输入描述");
		}else if(des.length() > 300){
			alert("描述在300个字以内");
		}else if(StringUtils.isBlank(categorySelectedCode) || "null".equals(categorySelectedCode.toLowerCase(Locale.CHINA))){
			alert("请选择分类");
		}else if(publishImageList.size() == 0){
			alert("请上传图片");
		}else if(StringUtils.isBlank(price_start_val) || !pattern.matcher(price_start_val).matches()){ 
			alert("起拍价不能为空");
		}else if(price_start_val.length() > 9){
		   alert("起拍价不能超过999999999");
		}else if(StringUtils.isBlank(price_range_val) || !pattern.matcher(price_range_val).matches() || (price_range_val.length() <= 9 && Integer.parseInt(price_range_val) < 1)){ 
		   alert("加价幅度必须大于0");
		}else if(price_range_val.length() > 9){
		   alert("加价幅度不能超过999999999");
		}else if(StringUtils.isBlank(price_guarantee_val) || !pattern.matcher(price_guarantee_val).matches() || (price_guarantee_val.length() <= 9 && Integer.parseInt(price_guarantee_val) < 1)){ 
		   alert("请选择参拍保证金");
		}else if(price_guarantee_val.length() > 9){
		   alert("保证金不能超过999999999");
		}else if(!StringUtils.isBlank(freight) && (!pattern.matcher(freight).matches() || (freight.length() <= 9 && Integer.parseInt(freight) < 0))){ 
		    alert("请输入正确的运费");
		}else if(freight.length() > 9){
			alert("运费不能超过999999999");
		}else if(!StringUtils.isBlank(price_reserve_val) && (!pattern.matcher(price_reserve_val).matches() || (price_reserve_val.length() <= 9 && Integer.parseInt(price_reserve_val) < 0))){ 
			alert("请输入正确的保留价");
		}else if(price_reserve_val.length() > 9){
			alert("保留价不能超过999999999");
		}else if(!StringUtils.isBlank(max_price_val) && (!pattern.matcher(max_price_val).matches() || (max_price_val.length() <= 9 && Integer.parseInt(max_price_val) < 0))){ 
			alert("请输入正确的一口价");
		}else if(max_price_val.length() > 9){
			alert("一口价不能超过999999999");	
		}else if(!StringUtils.isBlank(max_price_val) && (Integer.parseInt(max_price_val) < Integer.parseInt(price_start_val))){ 
			alert("一口价不能小于起拍价");
		}else{
			 // Both results are cleared so that httpCallBack can tell which uploads have come back
			 // in this round.
			 mainPic = detailPic = "";
			 // The main upload runs only when a main image was chosen. The detail upload always
			 // runs here, because an empty publishImageList was already rejected above.
			 if(mainImageList.size() > 0){
				  UploadImageUtils mainUtils = new UploadImageUtils(this,"mainPic"); // 主图片
			      mainUtils.execute(mainImageList);
			 }
			 if(publishImageList.size() > 0){
				  UploadImageUtils uploadUtils = new UploadImageUtils(this,"detailPic"); // 详情图片
			      uploadUtils.execute(publishImageList);
			 }
			 showProcess();
		}
	}
	
	@Override
	public void httpCallBack(String result,String whichRequest){
		try {
			if("publish".equals(whichRequest)){
				JsonResponse<String> response = JsonUtils.stringToJson(result, null);
				// On success the temporary detail files are removed before RESULT_OK is set and
				// the screen closes. On failure only the progress indicator is dismissed, so the
				// user can retry.
				if(response.isSuccess()){
					ToastUtils.show(this, "拍品发布成功 ");
					deletePublishImageFile();
					publishImageList.clear();
					setResult(RESULT_OK);
					finish();
				}else{
					ToastUtils.show(this, "拍品发布失败 ," + response.getErrorMessage() );
					dismiss();
				}
			}else if("mainPic".equals(whichRequest)){
				mainPic = result;
				// Each upload branch checks whether the other has finished. For example, if the
				// main upload returns first while detailPic is still "", this branch returns; the
				// later detail callback sees a non-blank mainPic and publishes. Only the second
				// arrival calls doPublish.
				if(publishImageList.size() > 0){
					if(StringUtils.isBlank(detailPic)){
					   return;
					}else{
					   doPublish();
					}
				}else{
					doPublish();
				}
			}else if("detailPic".equals(whichRequest)){ 
			    detailPic = result;
			    if(mainImageList.size() == 0 || !StringUtils.isBlank(mainPic)){
			       doPublish();
			    }
			}else if("returnsType".equals(whichRequest)){ 
			    initReturnsType(result);
			}
			else {
				// Any other tag is treated as a category response, whose "list" is shown through
				// popShow with an offset of -110.
				JSONObject json = new JSONObject(result);
				categories = json.getJSONArray("list");
				popShow(view, categories,true, -110, null, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		String retData;
		// Results from the web pages carry retData as "label#code". Request 301 fills the deposit
		// field from the label, and any other request code sets the category label and code. For
		// example, "Oil#A01" shows "Oil" and stores "A01". This path returns whatever the
		// resultCode is.
		if(data != null){
			retData = data.getStringExtra("retData");
			if(!StringUtils.isBlank(retData)){
			   String[] arr = retData.split("#");
			   if (requestCode == 301) {
				   price_guarantee_val.setText(arr[0]);
			   }else{
				   type_val.setText(arr[0]);
				   categorySelectedCode = arr[1];
			   }
			   return;
			}
		}
		// Beyond this point, only successful results from request codes other than 120 are
		// handled.
		if(!(resultCode == RESULT_OK && requestCode!=120)){
			return;
		}
		// Request 140 comes from the image pager. A "delete" result removes the file from
		// publishImageList by path equality and redraws the detail grid.
		if (requestCode == 140) {
			String type =  data.getStringExtra("optType");
		    if("delete".equals(type)){
		       String deleteFileName = data.getStringExtra("deleteFileName");
		       publishImageList.remove(new File(deleteFileName));
		       loadArtWorksImages();
		    }
			return;
		}
			
		Log.d("InfoActivity", " requestCode=" + requestCode + " , resultCode=" + resultCode + " , data=" + data + ", whereOpenCamera=" + whereOpenCamera());
		
		//create the file if not exist
		if(!currentFile.exists()){
		    BitmapUtils.copyFileByUri(data, getApplicationContext(), currentFile);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode reads the dimensions without allocating pixels. A value of -1 means
		// the file could not be decoded, and the user is told the image may be damaged.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(currentFile.getAbsolutePath(),opts);
		int height = opts.outHeight;
		int width = opts.outWidth;
		if(height == -1 || width == -1){
		   ToastUtils.show(PublishGoodsActivity.this, "不能打开该图片,图片可能损坏");
		   return;
		}
		// RGB_565 uses two bytes per pixel and has no alpha, which halves memory compared with
		// ARGB_8888.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		int Max = 1500;
		if (height > Max || width > Max) {			
				// The larger of the two ratios is used, so both sides end up at most 1500. For
				// example, a 4000×2000 image gives hSample 3 and wSample 2, so inSampleSize is 3
				// and the decode is about 1333×666.
				int hSample = height / Max + 1;
				int wSample = width / Max + 1;
				if(hSample > wSample){
					opts.inSampleSize = hSample; 
				}else{
					opts.inSampleSize = wSample; 
				}
			   Log.d("gallery-android", "图片宽*高=" + width + "*"+ height + "," +  opts.inSampleSize);
			   opts.inJustDecodeBounds = false;
			   Bitmap bm = BitmapFactory.decodeFile(currentFile.getAbsolutePath(),opts);
				
				try {
					// Overwrites the original file with the downsampled JPEG at quality 100.
					// Images already within 1500 on both sides keep their original file.
					FileOutputStream out= new FileOutputStream(currentFile, false);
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
			
			if(currentFile.exists()){
				// A currentFileType of 1 marks a main-image pick; every other value is added to
				// the detail list.
				if(currentFileType == 1) // 主图片
				{
					if(mainImageList.size()==0)
						mainImageList.add(currentFile); // 添加主图片
					else
						mainImageList.set(0, currentFile);
					// Keeps only the part after the last "/", the bare file name that
					// mainLoadImage and isHaveMainPic test against.
					mainPicName = currentFile.toString().substring(currentFile.toString().lastIndexOf("/")+1);
					mainLoadImage();
				}else{
					publishImageList.add(currentFile); // 添加详情图片
					loadArtWorksImages();				 
				}
			}
	}
	 
	/**
	 * Opens the pager on the detail images at the given position. Request 140 routes a pager
	 * delete back to onActivityResult.
	 */
	public void startBrowseActivity(int index){
		  String[] urls = getAllUrls();
		  if (urls.length == 0) {
		      return;
		  }
		  Intent intent = new Intent(this, ImagePagerActivity.class);
		  intent.putExtra("image_urls", urls);
		  intent.putExtra("image_index", index);
		  intent.putExtra("showOptionBtn", "2");
		  startActivityForResult(intent,140);
	}

	public void startBrowseMainActivity(int index){
		  String[] urls = getMainUrls();
		  if (urls.length == 0) {
		      return;
		  }
		  Intent intent = new Intent(this, ImagePagerActivity.class);
		  intent.putExtra("image_urls", urls);
		  intent.putExtra("image_index", index);
		  intent.putExtra("showOptionBtn", "2");
		  startActivityForResult(intent,140);
	}

	public String[] getAllUrls(){
		  String[] urls = new String[publishImageList.size()];
		 for(int i=0; i<publishImageList.size();i++){
			  urls[i]="file:///"+publishImageList.get(i).getAbsolutePath();
		 }
		 return urls;
	}
	
	public String[] getMainUrls(){
		  String[] urls = new String[mainImageList.size()];
		  for(int i=0; i<mainImageList.size();i++){
			  urls[i]="file:///"+mainImageList.get(i).getAbsolutePath();
		  }
		return urls;
	}
	
	// 加载主图片
	public void mainLoadImage(){		
		main_imgs.removeAllViews();
		DisplayMetrics dm = getResources().getDisplayMetrics();  
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Tile size comes from the screen. For example, 1080×1920 gives 293×330. The container is
		// 30 px larger on each side so the delete icon can sit in its top-right corner.
		int width = (screenWidth-200)/3;
		int height = (screenHeight-600)/4;
		try{
				final ArtWorkImageView img = new ArtWorkImageView(this,width,height,1);
				RelativeLayout relativeLayout = new RelativeLayout(this);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width+30,height+30);
				RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(width,height);
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);   
				imgParams.leftMargin=10;
				imgParams.topMargin=10;
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.leftMargin=15;
				lp.topMargin=15;
				
				img.setLayoutParams(imgParams);
				relativeLayout.setLayoutParams(lp);
				relativeLayout.setId(1);
			    // With no main image, the tile is an add button that opens the camera or picker
			    // tagged "publish_main". Otherwise it shows a thumbnail that opens the pager, plus
			    // a delete icon that calls delete(0,1).
			    if(mainPicName.equals("")){ //加载按钮
					img.setImageResource(R.drawable.addworks);
					relativeLayout.addView(img);
					img.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							openCamera(img,"publish_main");
						}});
				}else{
					img.setOnClickListener(new OnClickListener(){ // 浏览图片
						@Override
						public void onClick(View arg0) {
							startBrowseMainActivity(0);
						}});
					img.setBackgroundResource(R.drawable.artworks_bg);
					Uri uri = Uri.fromFile(mainImageList.get(0));
					// openInputStream throws a checked FileNotFoundException; the catch below only
					// logs it and leaves the area empty.
					Bitmap image = BitmapUtils.compressBitmap(getContentResolver().openInputStream(uri),200);
					img.setImageBitmap(image);
					ImageView deleteView = new ImageView(this);	// 删除
					RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(60,60);
					deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					deleteParams.rightMargin=5;
					deleteParams.topMargin=5;			
					deleteView.setImageResource(R.drawable.delete);				
					deleteView.setLayoutParams(deleteParams);
					deleteView.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {							
							delete(0,1);	
						}});
					relativeLayout.addView(img);
					relativeLayout.addView(deleteView);
					}
			    main_imgs.addView(relativeLayout);
			}catch (Exception e){
				e.printStackTrace();
			}
	} 
	
	/*
	 * 加载拍品详情图片
	 */
	public void loadArtWorksImages(){ 
		layout_publish_imgs.removeAllViews();
		DisplayMetrics dm = getResources().getDisplayMetrics();  
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int width = (screenWidth-200)/3;
		int height = (screenHeight-600)/4;
		// The file names are followed by a "btn" marker while there are fewer than six images.
		// With three images, for example, four tiles are drawn and the add button sits at position
		// 3, first in the second row.
		final List<String> fileNames = new ArrayList<String>(); // 加载按钮
		for(File file:publishImageList){
			fileNames.add(file.getName());
		}
		if(fileNames.size() < 6){
		   	fileNames.add("btn");
		} 
		try{
			// Capped at six tiles. Because the marker comes last, each image position i matches
			// publishImageList.get(i).
			for(int i=0;i<fileNames.size()&&i<=5;i++){
				final int position = i;
				final ArtWorkImageView img = new ArtWorkImageView(this,width,height,2);
				if(!fileNames.get(i).equals("btn")){
					img.setOnClickListener(new OnClickListener(){ // 浏览
						@Override
						public void onClick(View arg0) {
							  startBrowseActivity(position);
						}});
				}else{
					img.setOnClickListener(new OnClickListener(){ // 按钮，拍照或选择图片
						@Override
						public void onClick(View arg0) {
							openCamera(img,"publish");
						}});
				}
				RelativeLayout relativeLayout = new RelativeLayout(this);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width+30,height+30);
				RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(width,height);
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);   
				imgParams.leftMargin=10;
				imgParams.topMargin=10;
				// The column comes from i%3: left, centre, then right.
				if(i%3==0){
				   lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}else if(i%3==1){
				   lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				}else if(i%3==2){
				   lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				if(i<3){ //加载第一行
				   lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}else{// 第二行放在第一行下方
				   // Second-row tiles sit below the tile in the same column. That tile is child
				   // i%3 with id i%3+1, already added because tiles are appended in order.
				   lp.addRule(RelativeLayout.BELOW,layout_publish_imgs.getChildAt(i%3).getId());
				}
				lp.leftMargin=10;
				lp.topMargin=10;
				img.setLayoutParams(imgParams);
				relativeLayout.setLayoutParams(lp);
				// Ids start at 1 so that the BELOW rule above can refer to first-row tiles.
				relativeLayout.setId(i+1);
				if(fileNames.get(i).equals("btn")){
					img.setImageResource(R.drawable.addworks);
					relativeLayout.addView(img);
				}else{
					img.setBackgroundResource(R.drawable.artworks_bg);   
					Uri uri = Uri.fromFile(publishImageList.get(i));
					Bitmap image = BitmapUtils.compressBitmap(getContentResolver().openInputStream(uri),200);
					img.setImageBitmap(image);
					ImageView deleteView = new ImageView(this);	// 删除
					RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(60,60);
					deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					deleteParams.rightMargin=5;
					deleteParams.topMargin=5;			
					deleteView.setImageResource(R.drawable.delete);				
					deleteView.setLayoutParams(deleteParams);
					deleteView.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {							
							delete(position,2);	
						}});
					relativeLayout.addView(img);
					relativeLayout.addView(deleteView);
				}
				layout_publish_imgs.addView(relativeLayout);
			}
		}catch (Exception e){
			e.printStackTrace();
		}		 
	} 
	
	/**
	 * Returns true when some detail image path contains the current main image name as a
	 * substring. A blank name always gives false.
	 */
	public boolean isHaveMainPic(){
		boolean flag = false;
	    for(int i = 0; i < publishImageList.size();i++){
	    	if(publishImageList.get(i).getAbsolutePath().contains(mainPicName) && StringUtils.isNotBlank(mainPicName)){
	    		flag = true;
	    		break;
	    	}
	    }
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the progress indicator if one was created, so it is not left showing after the
		// screen is destroyed.
		if(progress!=null){
		  dismiss();
		}
	} 	
	
	/*需求事件*/
	private void demandClickEvent(){
		price_guarantee_val.setOnClickListener(new OnClickListener(){
		    @Override
			public void onClick(View view) {
		    	// The deposit choice comes from a web page; its retData result is handled in
		    	// onActivityResult under request 301.
		    	Intent i = new Intent(view.getContext(),NewWebView.class);
		    	i.putExtra("SourceUrl", "http://app.gallery.example/auction/loadTemplateImage.htm?type=3");
				startActivityForResult(i,301);
			}
		});
		backLayout.setOnClickListener(new OnClickListener() { 	// 退出
			@Override
			public void onClick(View arg0) { finish(); }});
		 
		type_linear.setOnClickListener(new OnClickListener() {		// 类型
			@Override
			public void onClick(View v) {
		         Intent intent = new Intent();
	             intent.setClass(PublishGoodsActivity.this, NewWebView.class);
	                 // When a category is already chosen, its code is passed in the query so the
	                 // page can open on that selection.
	                 if(categorySelectedCode == null){
	                	intent.putExtra("SourceUrl","http://app.gallery.example/category.htm");
	                 }else{
	                    intent.putExtra("SourceUrl","http://app.gallery.example/category.htm?categoryCode="+categorySelectedCode);
	                 }
	                 startActivityForResult(intent,1);
			}
		});
		
		button_publish.setOnClickListener(new OnClickListener() {    // 发布按钮
			@Override
			public void onClick(View v) {
				publishOnClick();
			}
		});
		
		free_freight.setOnClickListener(new OnClickListener() {   // 运费
			@Override
			public void onClick(View v) { 
				free_freight.setBackgroundResource(R.drawable.check_demand_button);
				free_freight.setTextColor(getResources().getColor(R.color.white));
				freight_val.setText("");
				// Clearing focus runs the focus listener's lost-focus branch. Since the field is
				// now empty, the "free" button stays highlighted.
				freight_val.clearFocus(); // 重点 
			}
		});
		
		// Gaining focus un-highlights the "free freight" button. Losing focus highlights it again
		// when the field is empty or holds zero, and the length guard keeps that parse within int
		// range.
		freight_val.setOnFocusChangeListener(new OnFocusChangeListener() {@Override
			public void onFocusChange(View v, boolean hasFocus) {
			      if(hasFocus){
			    	  free_freight.setBackgroundResource(R.drawable.no_check_demand_button);
					  free_freight.setTextColor(getResources().getColor(R.color.transparent1));
			      }else{
			    	if(String.valueOf(freight_val.getText()).equals("") || (freight_val.length() <= 9 && Integer.parseInt(freight_val.getText().toString())<=0)){
			    		free_freight.setBackgroundResource(R.drawable.check_demand_button);
				        free_freight.setTextColor(getResources().getColor(R.color.white));
			    	}
			      	
			      }
			}
		});
		
		// The invoice buttons act as a two-way toggle: each highlights itself, clears the other
		// and sets bill.
		have_invoice.setOnClickListener(new OnClickListener() {  // 有发票
			@Override
			public void onClick(View v) { 
				have_invoice.setBackgroundResource(R.drawable.check_demand_button);
				have_invoice.setTextColor(getResources().getColor(R.color.white));
				no_invoice.setBackgroundResource(R.drawable.no_check_demand_button);
				no_invoice.setTextColor(getResources().getColor(R.color.transparent1));
				bill = 1;
			}
		});
		no_invoice.setOnClickListener(new OnClickListener() { // 无发票
			@Override
			public void onClick(View v) { 
				have_invoice.setBackgroundResource(R.drawable.no_check_demand_button);
				have_invoice.setTextColor(getResources().getColor(R.color.transparent1));
				no_invoice.setBackgroundResource(R.drawable.check_demand_button);
				no_invoice.setTextColor(getResources().getColor(R.color.white));
				bill = 0;
			}
		});
		
		// The TT buttons work the same way, setting isJoin to 1 or 0.
		do_tt.setOnClickListener(new OnClickListener() {  // TT拍
			@Override
			public void onClick(View v) {
				do_tt.setBackgroundResource(R.drawable.check_demand_button);
				do_tt.setTextColor(getResources().getColor(R.color.white));
				
				no_tt.setBackgroundResource(R.drawable.no_check_demand_button);
				no_tt.setTextColor(getResources().getColor(R.color.transparent1));
				isJoin = 1;
			}
		});
		
		no_tt.setOnClickListener(new OnClickListener() {  // 不做 TT拍
			@Override
			public void onClick(View v) {
				do_tt.setBackgroundResource(R.drawable.no_check_demand_button);
				do_tt.setTextColor(getResources().getColor(R.color.transparent1));
				no_tt.setBackgroundResource(R.drawable.check_demand_button);
				no_tt.setTextColor(getResources().getColor(R.color.white));
			    isJoin = 0;
			}
		});
		
		// Same pattern as freight. Clearing the reserve price and dropping focus leaves the "no
		// reserve" button highlighted.
		free_price_reserve.setOnClickListener(new OnClickListener() {  // 保留价
			@Override
			public void onClick(View v) {
				free_price_reserve.setBackgroundResource(R.drawable.check_demand_button);
				free_price_reserve.setTextColor(getResources().getColor(R.color.white));
				price_reserve_val.setText("");
				price_reserve_val.clearFocus(); // 重点
			}
		});
		
		price_reserve_val.setOnFocusChangeListener(new OnFocusChangeListener() {@Override
			public void onFocusChange(View v, boolean hasFocus) {
			      if(hasFocus){
			    	  free_price_reserve.setBackgroundResource(R.drawable.no_check_demand_button);
			    	  free_price_reserve.setTextColor(getResources().getColor(R.color.transparent1));
			      }else{
			      	 if(String.valueOf(price_reserve_val.getText()).equals("") || (price_reserve_val.length() <= 9 && Integer.parseInt(price_reserve_val.getText().toString())<=0)){
				    	 free_price_reserve.setBackgroundResource(R.drawable.check_demand_button);
				    	 free_price_reserve.setTextColor(getResources().getColor(R.color.white));
				     }
			      }
			}
	    });
	} 
	
	// 提交拍品信息
	private void doPublish(){
		// Rereads the form at send time and relies on publishOnClick's validation for the required
		// numeric fields. Blank optional fields are sent as 0.
		String title = et_title.getText().toString();
	    String des = etText.getText().toString();
	    WebUtils webUtils=new WebUtils(this,"publish");
	    int price_start_val=Integer.parseInt(this.price_start_val.getText().toString());
	    int price_range_val=Integer.parseInt(this.price_range_val.getText().toString());
	    int price_guarantee_val=Integer.parseInt(this.price_guarantee_val.getText().toString());
	    int freight = 0;
	    if(!StringUtils.isBlank(freight_val.getText().toString())){ // 运费
	      freight = Integer.parseInt(freight_val.getText().toString());
	    }
	    int price_reserve_val=0;
	    if(!StringUtils.isBlank(this.price_reserve_val.getText().toString())){ // 保留价
	       price_reserve_val=Integer.parseInt(this.price_reserve_val.getText().toString());
	    }
	    int max_price_val=0;
	    if(!StringUtils.isBlank(this.max_price_val.getText().toString())){ // 一口价
	        max_price_val = Integer.parseInt(this.max_price_val.getText().toString());
	    }
	    
	    // Text values are URL-encoded through encodeParam, while numbers and the 0/1 flags are
	    // added as plain digits.
	    String params="name="+encodeParam(title)+"&des="+encodeParam(des)+"&category="+encodeParam(categorySelectedCode)+"&priceStart="
	      +price_start_val+"&priceRange="+price_range_val+"&priceGuarantee="+price_guarantee_val
	      +"&maxPrice="+max_price_val+"&mainPic="+encodeParam(mainPic)+"&detailPics="+encodeParam(detailPic)+"&freight="+freight+"&priceReserve="
	      +price_reserve_val+"&returnsType="+encodeParam(returnsType)+"&bill="+bill+"&isJoin="+isJoin;
	    webUtils.execute("http://app.gallery.example/auctionGoods/doPublishGoods.htm","POST",params);
	}
	
	/**
	 * A null value becomes the literal text "null". UTF-8 is always available on Java platforms,
	 * so the catch fallback is not expected to run.
	 */
	private static String encodeParam(String value){
		if(value == null){
			return "null";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	private void delete(final int index,final int type){ // 删除
		confirm("您确认要删除?",new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(type == 1){ // 主图片
					  String[] urls = getMainUrls();
					  String deleteFileName = urls[index].replace("file:///", "");
					  // Clearing the name makes mainLoadImage draw the add button again.
					  mainPicName = "";
					  mainImageList.remove(new File(deleteFileName));
					  mainLoadImage();
				}else{
					  String[] urls = getAllUrls();
					  String deleteFileName = urls[index].replace("file:///", "");
					  publishImageList.remove(new File(deleteFileName));
					  loadArtWorksImages();
				}
				dialog.dismiss();
			}});
	}
	
	 /**
	  * Builds one horizontal row of chips from the response's "list", using each item's "name" as
	  * the label and its "code" as the value stored in returnsType. Each call appends a new row to
	  * refunds_type_list.
	  */
	 public void initReturnsType(String result) throws JSONException{
	        JSONObject json = new JSONObject(result);
		    JSONArray jsonArray = json.getJSONArray("list"); 
		    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE); 
		    final int length = jsonArray.length();
		    LinearLayout layout = new LinearLayout(this); 
		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(lp);
			layout.setBackgroundResource(R.color.white);
			layout.setGravity(Gravity.CENTER_VERTICAL);
		for(int i=0; i< length; i++){   
			    final JSONObject returnsItem=(JSONObject)jsonArray.get(i);
			    final TextView textView=new TextView(this);
			    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			    itemParams.setMargins(0, 0, (int)getRawSize(10), 0);
			    textView.setLayoutParams(itemParams);
			    // Each chip is at most a third of the display width and is cut with an ellipsis on
			    // a single line.
			    textView.setMaxWidth(wm.getDefaultDisplay().getWidth()/3);
				textView.setSingleLine(true);  
				textView.setEllipsize(TextUtils.TruncateAt.END);  
			    textView.setPadding((int)getRawSize(5),(int)getRawSize(5),(int)getRawSize(5),(int)getRawSize(5));
				textView.setText(returnsItem.getString("name"));
			  if (returnsItem.getString("code").equals(returnsType)) {
				  textView.setTextColor(getResources().getColor(R.color.white));
				  textView.setBackgroundResource(R.drawable.check_demand_button);
			  }else{
				  textView.setTextColor(getResources().getColor(R.color.transparent1));
				  textView.setBackgroundResource(R.drawable.no_check_demand_button);
			  }
			  // The ids 10+i let the click handler find sibling chips by id. With three items, for
			  // example, the ids are 10, 11 and 12, and clicking 11 resets 10 and 12.
			  textView.setId(10+i);
			  textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					    for(int j=0; j< length; j++){
					    	if(textView.getId() !=10+j){
					    	    TextView view = findViewById(10+j);
			    	        	view.setBackgroundResource(R.drawable.no_check_demand_button);
			    	        	view.setTextColor(getResources().getColor(R.color.transparent1));
					    	}
					    }
					   try {
						    // If the code cannot be read, the exception is only logged and the
						    // earlier returnsType is kept, though the chip is still highlighted.
						    returnsType = returnsItem.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   textView.setTextColor(getResources().getColor(R.color.white));
					   textView.setBackgroundResource(R.drawable.check_demand_button);
					}
				});
			  layout.addView(textView);
		 }
		 refunds_type_list.addView(layout);
	}
}
