/*
 * Loads an existing goods listing by id, fills an edit form with its name, description, price,
 * stock, freight, invoice flag, category and returns rule, and shows its cover and detail images
 * as tappable tiles. Image lists hold strings where entries starting with "http" are remote and
 * all others are local file paths. Picking, deleting or choosing a cover edits these lists and
 * redraws the tile layouts. On submit, publishOnClick validates the form and uploads local images
 * in up to two batches counted by uploadIndex, and doPublish posts the update once that count is
 * back to zero. Every network reply enters httpCallBack, which routes on the tag given to each
 * request.
 */
package com.pellatra.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pellatra.app.bean.ArtPicJSON;
import com.pellatra.app.bean.Goods;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.browse.ImagePagerActivity;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.ArtWorksImageDownloadUtils;
import com.pellatra.app.utils.BitmapUtils;
import com.pellatra.app.utils.HtmlUtils;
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
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑发布需求Activity
 * 
 */
public class EditPublishDemand extends HeaderBar implements HttpRequestCallBack {
	protected static final String TAG = "PublishDemand";
	private TextView publishTitle;//标题
	private LinearLayout type_linear; //分类布局
	private TextView type_val; // 分类值
	private EditText price_val; // 价格值
	private EditText mobile_val; // 手机号
	private TextView free_freight;
	private EditText freight_val;
	private Button button_publish; //发布需求
	private TextView have_invoice,no_invoice;	//是否开发票
	private EditText stock_val;			//库存
	private LinearLayout refunds_type_list;  //退款规则列表
	/**
	 * Full-screen popup around the inflated category view; httpCallBack shows it when an unrouted
	 * reply carries a category list.
	 */
	private PopupWindow pop;
	/**
	 * Category list, taken from the SystemParam cache or fetched by init when that cache is empty.
	 */
	private JSONArray categories;
	private EditText etText;
	
	private RelativeLayout layout_publish_imgs, main_imgs;
	/**
	 * Path or URL of the current cover; an empty value makes the cover tile show the add picture
	 * instead of an image with a delete button.
	 */
	private String mainPicName = ""; // 存放上传的封面图片
	/**
	 * Cover images; onActivityResult replaces entry 0 instead of appending when a cover already
	 * exists.
	 */
	private List<String> mainImageList = new ArrayList<String>();
	private List<File> publishImageList = new ArrayList<File>();
	/**
	 * JSON array sent as mainPic; init builds it from the server path so an unchanged cover is
	 * resent as is, and a cover upload reply replaces it.
	 */
	private String mainPic = "";
	/**
	 * Upload reply for new detail images, cleared before each publish so a previous upload is not
	 * sent again.
	 */
	private String detailPic = "";
	private PellaTraEditText et_title;
	/**
	 * Detail images, remote URLs and local paths mixed; getAllUrls orders them remote first for
	 * tile indexes.
	 */
	private List<String> publishList = new ArrayList<String>();
	/**
	 * Remote URLs of removed detail images, sent to the server as deleteImageArr.
	 */
	private List<String> needDeleteFileList = new ArrayList<String>();
	/**
	 * Running number of detail tiles; putImgToLayout uses it for each tile's index, grid column
	 * and view id, so loadDemandImages resets it before redrawing.
	 */
	int tileCount = 0;
	Intent requestIntent = null;
	/**
	 * Id of the listing being edited, sent with the load request and the update.
	 */
	String demandId = "";
	private View view;
	/**
	 * Server records of detail images still kept; an entry is dropped when its pic_path appears in
	 * a deleted name.
	 */
	List<ArtPicJSON> updateList = new ArrayList<ArtPicJSON>();
	/**
	 * Names of cached detail thumbnails, paired by index with cachBitmapList; both must change
	 * together.
	 */
	List<String> cachNameList = new ArrayList<String>();
	List<Bitmap> cachBitmapList = new ArrayList<Bitmap>();
	
	/**
	 * Cover cache, paired by index the same way as the detail cache.
	 */
	List<String> cachNameMainList = new ArrayList<String>();
	List<Bitmap> cachBitmapMainList = new ArrayList<Bitmap>();
	/**
	 * Pending upload batches, 0 to 2; each upload reply decrements it and the last one starts
	 * doPublish.
	 */
	private int uploadIndex = 0; //上传图片的线程数量
	/**
	 * Selected returns rule code; a blank value blocks publishing.
	 */
	private String returnsType = "";
	private int bill = 0; //0：不需要发票  1：需要
	
	
	/**
	 * Binds the form views, wires the click handlers, then requests the listing so its reply can
	 * fill the form through init.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_demand);
		init();
		leftAreaSetShow("true");
		publishTitle = findViewById(R.id.title);
		etText = findViewById(R.id.et_text);
		et_title = findViewById(R.id.et_title);
		et_title.publishSkill();
		publishTitle.setText("我要发布");
		main_imgs = findViewById(R.id.main_imgs);
		
		type_linear = findViewById(R.id.type_linear);
		type_val = findViewById(R.id.type_val);
		price_val = findViewById(R.id.price_val);
		mobile_val = findViewById(R.id.mobile_val);
		button_publish = findViewById(R.id.button_publish);
		stock_val = findViewById(R.id.stock_val);
		free_freight = findViewById(R.id.free_freight);
		freight_val = findViewById(R.id.freight_val);
		have_invoice = findViewById(R.id.have_invoice);
		no_invoice = findViewById(R.id.no_invoice);
		refunds_type_list = findViewById(R.id.refunds_type_list);
		// The popup is focusable and closes on outside touches.
		view = LayoutInflater.from(this).inflate(R.layout.view_works_type, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
		pop.setFocusable(true); 
		pop.setOutsideTouchable(true); 
		layout_publish_imgs = findViewById(R.id.layout_publish_imgs);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		demandClickEvent();
		
		// The launching intent must carry a bundle extra named "bundle"; without it getBundleExtra
		// returns null and this line throws.
		requestIntent = getIntent();
		demandId = requestIntent.getBundleExtra("bundle").getString("demandId");
		WebUtils web = new WebUtils(this, "init");
		// The "init" tag sends the reply to init(Goods).
		web.execute(new String[]{"http://app.artshop.example/demand/getGoodsMessage.htm?id="+demandId,"GET"});
	};
	
	/**
	 * Checks fields in a fixed order and stops at the first failure with an alert; only a fully
	 * valid form reaches the upload step.
	 */
	public void publishOnClick() {
		String title = et_title.getText().toString();
		String des = etText.getText().toString();
		String price = price_val.getText().toString();
		String mobile = mobile_val.getText().toString();
		String stock = stock_val.getText().toString();
		String freight = freight_val.getText().toString();
		// Matches digits only, and also the empty string, so blank checks must come first.
		Pattern p = Pattern.compile("[0-9]*"); 
		if(StringUtils.isBlank(title)) {
			alert("请输入商品名称");
			return;
		}
		if(title.length() > 25) {
			alert("商品名称在25字以内");
			return;
		}
		if(StringUtils.isBlank(des)) {
			alert("请输入描述");
			return;
		}
		if(des.length() > 300) {
			alert("描述在300个字以内");
			return;
		}
		if(mainImageList.size() == 0){
			alert("必须上传封面图");
			return;
		}
		// A price passes as whole digits or digits.digits, then must be above zero: "12.5" passes,
		// "12." and ".5" fail, "0" fails the zero test.
		if(StringUtils.isBlank(price) || (!price.matches("[\\d]+\\.[\\d]+") && !p.matcher(price).matches()) || Double.parseDouble(price) <= 0) {
			alert("请输入正确价格");
			return;
		} else if (StringUtils.isNotBlank(price) && Double.parseDouble(price) > 999999999) {
			alert("价格不能超过999999999");
			return;
		}
		// Mobile is optional; when given it must be eleven digits with one of the listed two-digit
		// starts.
		if(StringUtils.isNotBlank(mobile) && !mobile.matches("^(13|15|18|14|17)[0-9]{9}$")) {
			alert("手机号格式错误");
			return;
		}
		if(StringUtils.isBlank(returnsType)){
			alert("请选择退换货");
			return;
		}
		
		// The length test before parseInt keeps values over nine digits from overflowing int;
		// those skip parsing and fall to the limit branch. "0" fails with the zero message.
		if(StringUtils.isBlank(stock)||!p.matcher(stock).matches()||(stock.length()<=9&&Integer.parseInt(stock)<1)){
			alert("库存不能为0");
			return;
		} else if (stock.length() > 9) {
			alert("库存不能超过999999999");
			return;
		}
		// Freight is optional; blank text skips both branches and doPublish then sends 0.
		if(StringUtils.isNotBlank(freight)&&(!p.matcher(freight).matches()||(freight.length()<=9&&Integer.parseInt(freight)<0))){
			alert("请输入正确的运费");
			return;
		} else if (freight.length() > 9) {
			alert("运费不能超过999999999");
			return;
		}
		// Also rejects the text "null", which init's string concatenation yields when the listing
		// has no category.
		if(StringUtils.isBlank(categorySelectedCode) || "null".equals(categorySelectedCode.toLowerCase(Locale.CHINA))) {
			alert("请选择分类");
			return;
		}
		// Both counters are reset so an earlier aborted attempt leaves nothing behind.
		uploadIndex = 0;
		detailPic = "";
		String[] mainLocal = getLocalUrls(mainImageList);
		if(mainLocal.length>0){
			UploadImageUtils mainUpload = new UploadImageUtils(EditPublishDemand.this,"mainPic");
			List<File> list = new ArrayList<File>();
			for(int i=0; i<mainLocal.length; i++){
				list.add(new File(mainLocal[i].replace("file:///", "")));
			}
			mainUpload.execute(list);
			uploadIndex++;
		}
		String[] local = getLocalUrls(publishList);
		if(local.length>0){
			UploadImageUtils detailUpload = new UploadImageUtils(EditPublishDemand.this,"detailPic");
			List<File> list = new ArrayList<File>();
			for(int i=0; i<local.length; i++){
				list.add(new File(local[i].replace("file:///", "")));
			}
			detailUpload.execute(list);
			uploadIndex++;
		}
		// With nothing to upload the update posts at once; otherwise the upload replies in
		// httpCallBack start it.
		if (uploadIndex == 0) {
			doPublish(); //不用上传图片
		}else{
			showProcess(); //显示滚动条
		}
	}
	
	/**
	 * Handles three kinds of result: the category page, the image pager (request 140) and a new
	 * photo from camera or gallery.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 分类选择页返回的结果
		if (data!=null) {
			String retData = data.getStringExtra("retData");
			if (StringUtils.isNotBlank(retData)) {
				// Any result with non-blank retData is treated as a category pick, whatever the
				// request code: "A#7" shows A and stores code 7.
				String[] arr = retData.split("#");
				type_val.setText(arr[0]);
				categorySelectedCode = arr[1];
				return;
			}
		}
		
		// Request 120 results are ignored here.
		if (resultCode == RESULT_OK && requestCode != 120) {
			if(requestCode==140){
				String type = data.getStringExtra("optType");
				// 删除封面或详细图片
				if("delete".equals(type))	{
					String deleteFileName = data.getStringExtra("deleteFileName");
					// remove returns true only when the name was the cover, so the detail cleanup
					// below is skipped for covers.
					if(mainImageList.remove(deleteFileName)){ // 封面图片
						mainPicName = "";
						loadDemandMainImage();
						return;
					}
					publishList.remove(deleteFileName);
					Iterator<ArtPicJSON> ite = updateList.iterator();
					while(ite.hasNext()){
						ArtPicJSON item = ite.next();
						if(deleteFileName.contains(item.getPic_path())){
							ite.remove();
						}
					}
					setNeedDeletePicList(deleteFileName);
					// Remote images are cached under their thumbnail name, so a URL is converted
					// before lookup while local paths are used directly.
					updateTempBitmaps(deleteFileName.contains("http") ? thumbnailUrl(deleteFileName) : deleteFileName);
					loadDemandImages();
				}
				// 设置封面图片
				if ("setMainPic".equals(type)) { 
					// Only the cover name changes; the detail grid is redrawn.
					mainPicName = data.getStringExtra("mainFileName");
					loadDemandImages();
				}
			} else {/** 从本地选择了新图片(拍摄照或是本地相册) */
				Log.d("InfoActivity", " requestCode=" + requestCode + " , resultCode=" + resultCode
						+ " , data=" + data + ", whereOpenCamera=" + whereOpenCamera());
				// When the picker did not write the target file itself, its content is copied from
				// the returned uri.
				if (!currentFile.exists()) { // 拷贝文件
					BitmapUtils.copyFileByUri(data, getApplicationContext(), currentFile);
				}
				// 读取本地图片的尺寸，宽或高超过1200的图片按比例缩小
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Bounds-only decode reads the size without loading pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);
				int height = options.outHeight;
				int width = options.outWidth;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				int size = 1200;
				if (height > size || width > size) {
					// 开始压缩图片，宽和高大于size的才压缩
					int h = height/size + 1;
					int w = width/size + 1;
					if (h > w)
						options.inSampleSize = h;
					else
						options.inSampleSize = w;
					Log.d("artshop-android", "图片宽*高=" + width + "*" + height + ","
							+ options.inSampleSize);
					options.inJustDecodeBounds = false;
					
					Bitmap bm = BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);
					try {
						// The smaller JPEG overwrites the picked file, so later thumbnails and
						// uploads read the reduced image.
						FileOutputStream out = new FileOutputStream(currentFile, false);
						bm.compress(CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
						Log.i("artshop-android", "压缩图片,并保存到本地");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (currentFile.exists()) {
					// File type 1 means a cover pick, which replaces the existing cover; any other
					// type appends a detail image.
					if(currentFileType==1){
						if(mainImageList.size() == 0){
							mainImageList.add(currentFile.getAbsolutePath());
						}else {
							mainImageList.set(0, currentFile.getAbsolutePath());
						}
						mainPicName = currentFile.getAbsolutePath();
						loadDemandMainImage();
					}else{
						publishList.add(currentFile.getAbsolutePath());
						loadDemandImages();
					}
				}
			}
		}
	}
	
	/** 点击显示更多图片 */
	public void startBrowseActivity(int index){ 
		// Opens the pager on all detail images with request 140, so delete or set-cover results
		// come back to onActivityResult; index follows getAllUrls order.
		String[] urls = getAllUrls();
		if(urls.length==0) return;
		Intent intent = new Intent(this,ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", index);
		intent.putExtra("showOptionBtn", "2");
		startActivityForResult(intent, 140);
	}
	
	/** 点击显示主图图片 */
	public void startBrowseMainActivity(int index){ 
		// Same as startBrowseActivity but for the cover list.
		String[] urls = getMainUrls();
		if(urls.length==0) return;
		Intent intent = new Intent(this,ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", index);
		intent.putExtra("showOptionBtn", "2");
		startActivityForResult(intent, 140);
	}
	
	/** 获取所有的url */
	public String[] getAllUrls(){
		String[] urls = new String[publishList.size()];
		String[] http = getHttpUrls(publishList);
		for(int i=0; i<http.length; i++){
			urls[i] = http[i];
		}
		String[] local = getLocalUrls(publishList);
		for(int i=0; i<local.length; i++){
			urls[http.length+i] = local[i];
		}
		return urls;
	}
	
	/**
	 * Cover counterpart of getAllUrls, with the same remote-first order.
	 */
	public String[] getMainUrls(){
		String[] urls = new String[mainImageList.size()];
		String[] http = getHttpUrls(mainImageList);
		for(int i=0; i<http.length; i++){
			urls[i] = http[i];
		}
		String[] local = getLocalUrls(mainImageList);
		for(int i=0; i<local.length; i++){
			urls[http.length+i] = local[i];
		}
		return urls;
	}
	
	/** 获取所有不是http开头的url，并加上本地文件前缀 */
	public String[] getLocalUrls(List<String> publishList){
		// The parameter shadows the field of the same name, so any list can be split.
		List<String> list = new ArrayList<String>();
		for(int i=0; i<publishList.size(); i++){
			String item = publishList.get(i);
			if(!item.startsWith("http")){
				list.add("file:///"+item);
			}
		}
		return list2Array(list);
	}
	
	/** 获取所有http开头的url */
	public String[] getHttpUrls(List<String> publishList){
		// Remote entries only, kept in list order.
		List<String> list = new ArrayList<String>();
		for(int i=0; i<publishList.size(); i++){
			String item = publishList.get(i);
			if(item.startsWith("http")){
				list.add(item);
			}
		}
		return list2Array(list);
	}
	
	/** 加载 封面图片  */
	@SuppressLint("SdCardPath")
	public void loadDemandMainImage(){
		// An empty cover list draws only the add tile; otherwise tiles come from cached bitmaps
		// and local files, or remote URLs go to the download utility.
		main_imgs.removeAllViews();
		
		if(mainImageList.size() == 0){
			putImgToLayout(null,null,1);
		}else {
			try {
				if(getHttpUrls(mainImageList).length == 0 || cachBitmapList.size()!=0){
					 int i;
					 for(i=0; i<cachBitmapMainList.size(); i++){
						String fileName = cachNameMainList.get(i);
						Bitmap bitmap = cachBitmapMainList.get(i);
						putImgToLayout(bitmap,fileName,1);
					}
					String[] localUrls = getLocalUrls(mainImageList);
					for(int j=0; j<localUrls.length; j++){
						String fileName = localUrls[j].replace("file:///", "");
						File localFile = new File(fileName);
						Uri uri = Uri.fromFile(localFile);
						// A missing local file throws here and the outer catch stops drawing the
						// remaining tiles.
						Bitmap image = BitmapUtils.compressBitmap(getContentResolver().openInputStream(uri),200);
						putImgToLayout(image,fileName,1);
					}
				}else{
					ArtWorksImageDownloadUtils utils = new ArtWorksImageDownloadUtils(main_imgs,1);
					// The download utility receives the cover layout with type 1.
					utils.execute(getHttpUrls(mainImageList));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/** 加载 照片信息  */
	@SuppressLint("SdCardPath")
	public void loadDemandImages() {
		// Cached remote bitmaps are drawn before local files so tile indexes match the getAllUrls
		// order used by browsing and delete.
		tileCount = 0;
		layout_publish_imgs.removeAllViews();
		if(publishList.size() == 0){
			putImgToLayout(null,null,2);
		}else {
			try {
				if(getHttpUrls(publishList).length == 0 || cachBitmapList.size()!=0) {
					int i;
					for(i=0; i<cachBitmapList.size(); i++){
						String fileName = cachNameList.get(i);
						Bitmap bitmap = cachBitmapList.get(i);
						putImgToLayout(bitmap,fileName,2);
					}
					String[] localUrls = getLocalUrls(publishList);
					for(int j=0; j<localUrls.length; j++){
						String fileName = localUrls[j].replace("file:///", "");
						File localFile = new File(fileName);
						Uri uri = Uri.fromFile(localFile);
						Bitmap image = BitmapUtils.compressBitmap(getContentResolver().openInputStream(uri),200);
						putImgToLayout(image,fileName,2);
					}
					// An add tile follows while fewer than five bitmaps are cached.
					if(cachBitmapList.size() < 5){
						putImgToLayout(null,null,2);
					}
				} else {
					ArtWorksImageDownloadUtils utils = new ArtWorksImageDownloadUtils(layout_publish_imgs);
					utils.execute(getHttpUrls(publishList));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Draws each downloaded detail bitmap as a tile and caches it with its name, so later redraws
	 * skip the download; bitmaps pair by position with the remote entries of publishList.
	 */
	public void imagesLoadCallback(List<Bitmap> list, List<String> urlList){
		String[] urls = getHttpUrls(publishList);
		for(int i=0; i<list.size(); i++){
			Bitmap bitmap = list.get(i);
			putImgToLayout(bitmap,urls[i],2);
			cachBitmapList.add(bitmap);
			cachNameList.add(urlList.get(i));
		}
		// Fewer than five downloads leaves room for an add tile.
		if(list.size() < 5){
			putImgToLayout(null,null,2);
		}
	}
	
	/**
	 * Cover version of imagesLoadCallback; it caches the bitmaps but adds no add tile.
	 */
	public void mainImgLoadCallback(List<Bitmap> list, List<String> urlList){
		String[] urls = getHttpUrls(mainImageList);
		for(int i=0; i<list.size(); i++){
			Bitmap bitmap = list.get(i);
			putImgToLayout(bitmap,urls[i],1);
			cachBitmapMainList.add(bitmap);
			cachNameMainList.add(urlList.get(i));
		}
	}
	
	/**
	 * Builds one tile: an image sized from the screen with a 30 px larger frame; bitmap tiles get
	 * a delete button and null bitmaps show the add picture. Type 1 goes to the cover layout, any
	 * other type to the detail grid.
	 */
	private void putImgToLayout(Bitmap bitmap,String filePath, int type){
		final int index = tileCount;
		tileCount++;
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// On a 1080x1920 screen: width (1080-200)/3=293, height (1920-640)/4=320.
		int width = (screenWidth-200)/3;//图片宽度
		int height = (screenHeight-640)/4;//图片高度
		ArtWorkImageView img = new ArtWorkImageView(this,width, height,2);
		RelativeLayout relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width+30,height+30);
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(width,height);
		imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		imgParams.leftMargin = 10;
		imgParams.topMargin = 10;
		// Cover tile: fixed id 1; with no cover set, tapping opens the camera for a cover,
		// otherwise it browses the cover and its delete button calls delete(0,1).
		if(type == 1) {
			img = new ArtWorkImageView(this,width,height,1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.leftMargin = 15;
			lp.topMargin = 15;
			
			img.setLayoutParams(imgParams);
			relativeLayout.setLayoutParams(lp);
			relativeLayout.setId(1);
			if(mainPicName.equals("")) {
				img.setImageResource(R.drawable.addworks);
				relativeLayout.addView(img);
				final ArtWorkImageView imgView = img;
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCamera(imgView,"publish_main");
					}
				});
			}else {
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startBrowseMainActivity(0);
					}
				});
					img.setImageBitmap(bitmap);
					img.setBackgroundResource(R.drawable.artworks_bg);
					ImageView deleteView = new ImageView(EditPublishDemand.this);
					RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(60,60);
					deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					deleteParams.rightMargin = 5;
					deleteParams.topMargin = 5;
					deleteView.setImageResource(R.drawable.delete);
					deleteView.setLayoutParams(deleteParams);
					deleteView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						delete(0,1);
						}
					});
					relativeLayout.addView(img);
					relativeLayout.addView(deleteView);
				}
			main_imgs.addView(relativeLayout);
			// Cover tiles undo the increment so they do not shift detail tile numbering.
			tileCount--;
		}else {
			// The index was captured before the increment, so the first detail tile browses or
			// deletes entry 0.
			if(bitmap!=null){
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startBrowseActivity(index);
					}
				});
			}else{
				final ArtWorkImageView imgView = img;
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCamera(imgView,"publish");
					}
				});
			}
			// tileCount is now 1-based: 1, 4, 7 go left, 2, 5 centre, 3, 6 right.
			if (tileCount%3 == 1){
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}else if(tileCount%3 == 2){
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			}else if(tileCount%3 == 0){
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			// Tiles 1 to 3 form the top row; a later tile is placed below the child at
			// tileCount%3, so tile 4 goes below child 1.
			if(tileCount < 4){
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}else{
				lp.addRule(RelativeLayout.BELOW, layout_publish_imgs.getChildAt(tileCount%3).getId());
			}
			lp.leftMargin = 15;
			lp.topMargin = 15;
				
			img.setLayoutParams(imgParams);
			relativeLayout.setLayoutParams(lp);
			// The id is what the BELOW rule of later tiles refers to.
			relativeLayout.setId(tileCount);
			if (bitmap != null){
				img.setImageBitmap(bitmap);
				img.setBackgroundResource(R.drawable.artworks_bg);
				ImageView deleteView = new ImageView(EditPublishDemand.this);
				RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(60,60);
				deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				deleteParams.rightMargin = 5;
				deleteParams.topMargin = 5;
				deleteView.setImageResource(R.drawable.delete);
				deleteView.setLayoutParams(deleteParams);
				deleteView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					delete(index,2);
					}
				});
				relativeLayout.addView(img);
				relativeLayout.addView(deleteView);
			}else{			
				img.setImageResource(R.drawable.addworks);
				relativeLayout.addView(img);
			}
			// An add tile is dropped once it would be past the fifth position, so a full grid
			// shows none.
			if (bitmap != null || tileCount <= 5){
				layout_publish_imgs.addView(relativeLayout);
			}
		}
	}
	
	/**
	 * Fills the form from the server listing; image paths from the server are relative and get the
	 * image host prefix.
	 */
	public void init(Goods demand) {
		et_title.setText(demand.getName());
		// Stored descriptions may hold HTML, so tags are stripped before editing.
		etText.setText(""+HtmlUtils.delHTMLTag(demand.getDes()));
		if(StringUtils.isNotBlank(demand.getMobile())) {
			mobile_val.setText(demand.getMobile());
		}
		String coverPic = demand.getMainPic();
		String detailPic = demand.getDetailPics();
		mainPicName = "http://img.artshop.example"+coverPic;
		mainPic = "[{\"pic_path\":\""+coverPic+"\"}]";
		mainImageList.add("http://img.artshop.example"+coverPic);
		if (StringUtils.isNotBlank(detailPic)) {
			// Detail pictures arrive as a JSON array; the records stay in updateList and their
			// full URLs go to publishList.
			List<ArtPicJSON> pics = (List<ArtPicJSON>) JsonUtils.stringToJson(detailPic, new TypeToken<List<ArtPicJSON>>() {}.getType());
			updateList = pics;
			for (int i=0; i<pics.size(); i++) {
				ArtPicJSON item = pics.get(i);
				publishList.add("http://img.artshop.example"+item.getPic_path());
			}
		}
		// A zero price leaves the field blank for input; ".00" is removed, so 120.00 shows as 120.
		if (demand.getPrice().compareTo(BigDecimal.ZERO) != 0) {
			price_val.setText(demand.getPrice().toString().replace(".00", "")+"");
		}
		loadDemandImages();
		loadDemandMainImage();
		// The category reply with tag "type_json" also fills the global cache for later screens.
		categorySelectedCode = demand.getCategory()+"";
		categories = SystemParam.WORKS_TYPE_JSON;
		if (categories == null || categories.length() == 0) {
			WebUtils web = new WebUtils(this, "type_json");
			web.execute(new String[]{"http://app.artshop.example/getArtCategory.htm","GET"});
		}
		type_val.setText(demand.getCategoryName());
		
		if(StringUtils.isNotBlank(demand.getMobile())) {
			mobile_val.setText(demand.getMobile());
		}
		
		// Stock and freight show only when positive; a positive freight unselects the
		// free-shipping button.
		if(demand.getStock()>0){
			stock_val.setText(demand.getStock()+"");
		}
		
		if(demand.getFreight()>0){
			free_freight.setBackgroundResource(R.drawable.no_check_demand_button);
			free_freight.setTextColor(getResources().getColor(R.color.transparent1));
			freight_val.setText(demand.getFreight()+"");
		}
		
		if(demand.getBill()==1){
			have_invoice.setBackgroundResource(R.drawable.check_demand_button);
			have_invoice.setTextColor(getResources().getColor(R.color.white));
			no_invoice.setBackgroundResource(R.drawable.no_check_demand_button);
			no_invoice.setTextColor(getResources().getColor(R.color.transparent1));
			bill = 1;
		}
			
		
		// The code is set before the returns list is fetched so initReturnsType can highlight it.
		returnsType = demand.getReturnsType();
		
		WebUtils web = new WebUtils(this, "returnsType");
		web.execute(new String[]{"http://app.artshop.example/ajaxGoodsReturnsType.htm","GET"});
	}
	
	/** 返回更新的所有图片 */
	public List<ArtPicJSON> getUpdateImagesList(List<ArtPicJSON> list){
		// Joins the kept server records with an optional new list and marks the one matching the
		// cover by path or non-blank original name as type "1", others "2"; a lone picture is
		// always marked as the cover.
		List<ArtPicJSON> all = new ArrayList<ArtPicJSON>();
		all.addAll(updateList);
		if(list!=null){
			all.addAll(list);
		}
		for(ArtPicJSON item:all){
			if(mainPicName.contains(item.getPic_path())
					||(mainPicName.contains(item.getPic_original_name())&&StringUtils.isNotBlank(item.getPic_original_name()))){
				item.setPic_type("1");
			}else{
				item.setPic_type("2");
			}
		}
		if(all.size() == 1){
			all.get(0).setPic_type("1");
		}
		return all;
	}
	
	/** 将 图片地址 添加 集合 */
	public void setNeedDeletePicList(String picPath){
		// Local files were never uploaded, so only remote URLs are recorded for server deletion.
		if(picPath.startsWith("http")){
			needDeleteFileList.add(picPath);
		}
	}
	
	/** 更新缓存图片  */
	private void updateTempBitmaps(String filePath){
		// Removes the name and bitmap at the same index to keep the two cache lists paired.
		for(int i=0; i<cachNameList.size(); i++){
			String item = cachNameList.get(i);
			if(item.equals(filePath)){
				cachBitmapList.remove(i);
				cachNameList.remove(i);
			}
		}
	}

	public String[] list2Array(List<String> list){
		String[] s = new String[list.size()];
		for(int i=0; i<list.size(); i++){
			s[i] = list.get(i);
		}
		return s;
	}
	
	/**检测是否含有主图*/
	public boolean isHaveMainPic(){
		// True when the cover name is also in the detail list.
		boolean flag = false;
		if(publishList.contains(mainPicName)){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Routes each reply by its request tag; JSON parse errors are printed and otherwise ignored.
	 */
	@Override
	public void httpCallBack(String result,String whichRequest) {
		try {
			if ("init".equals(whichRequest)) {
				JsonResponse<Goods> response = (JsonResponse<Goods>) JsonUtils.stringToJson(result, new TypeToken<JsonResponse<Goods>>(){}.getType());
				if (response.isSuccess()) {
					init(response.getResult());
				}
			} else if ("updateDemand".equals(whichRequest)) {
				JsonResponse<String> response = (JsonResponse<String>) JsonUtils.stringToJson(result,null);
				if(response.isSuccess()){
					ToastUtils.show(EditPublishDemand.this,"商品更新成功 ");
					// Local image files are removed and the caller gets RESULT_OK before the
					// screen closes.
					deletePublishImageFile();
					publishList.clear();
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ToastUtils.show(EditPublishDemand.this,"商品更新失败 ," + response.getErrorMessage());
					// On failure the progress view is closed so the user can change the form and
					// retry.
					dismiss();
				}
			} else if ("mainPic".equals(whichRequest)) {
				// Each upload stores its JSON reply and decrements the counter; only the last
				// reply starts doPublish, so both batches finish before the update is posted.
				mainPic = result;
				uploadIndex--;
				if(uploadIndex==0){
					doPublish();
				}
			} else if ("detailPic".equals(whichRequest)) {
				detailPic = result;
				uploadIndex--;
				if(uploadIndex==0){
					doPublish();
				}
			} else if ("type_json".equals(whichRequest)) {
				SystemParam.WORKS_TYPE_JSON = new JSONObject(result).getJSONArray("list");
				categories = SystemParam.WORKS_TYPE_JSON;
			} else if ("returnsType".equals(whichRequest)) {
				initReturnsType(result);
			} else {
				// Any other tag is read as a category list and shown in the popup.
				categories = new JSONObject(result).getJSONArray("list");
				popShow(view, categories,true,-110,null,null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes any progress view still showing when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progress != null)
			dismiss();
	}
	
	/**
	 * 发布页面的交互事件定义 
	 */
	private void demandClickEvent() {
		// Replaces the back handler set in onCreate with the same behaviour.
		backLayout.setOnClickListener(new OnClickListener() { //导航返回操作
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		type_linear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EditPublishDemand.this, NewWebView.class);
				// A previous code is passed so the category page can preselect it; the result
				// returns through retData in onActivityResult.
				if(categorySelectedCode==null){
					intent.putExtra("SourceUrl", "http://app.artshop.example/category.htm");	
				}else{
					intent.putExtra("SourceUrl", "http://app.artshop.example/category.htm?categoryCode="+categorySelectedCode);	
				}
				startActivityForResult(intent, 1);	
			}
		});
		
		button_publish.setOnClickListener(new OnClickListener() { //发布
			@Override
			public void onClick(View v) {
				publishOnClick();
			}
		});
		
		// Choosing free shipping clears the freight, which doPublish then sends as 0.
		free_freight.setOnClickListener(new OnClickListener() { //是否包邮点击事件
			@Override
			public void onClick(View v) {
				free_freight.setBackgroundResource(R.drawable.check_demand_button);
				free_freight.setTextColor(getResources().getColor(R.color.white));
				freight_val.setText("");
				freight_val.clearFocus();
			}
		});
		
		// Focusing freight unselects free shipping; leaving it empty selects it again.
		freight_val.setOnFocusChangeListener(new OnFocusChangeListener() { //运费输入框获取焦点
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					free_freight.setBackgroundResource(R.drawable.no_check_demand_button);
					free_freight.setTextColor(getResources().getColor(R.color.transparent1));
				} else if (String.valueOf(freight_val.getText()).equals("")) {
					free_freight.setBackgroundResource(R.drawable.check_demand_button);
					free_freight.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});
		
		have_invoice.setOnClickListener(new OnClickListener() { // 是否开票开票
			@Override
			public void onClick(View v) {
				have_invoice.setBackgroundResource(R.drawable.check_demand_button);
				have_invoice.setTextColor(getResources().getColor(R.color.white));
				no_invoice.setBackgroundResource(R.drawable.no_check_demand_button);
				no_invoice.setTextColor(getResources().getColor(R.color.transparent1));	
				// 1 asks for an invoice, 0 does not; the value is sent as bill.
				bill = 1;
			}
		});
		
		no_invoice.setOnClickListener(new OnClickListener() { // 是否开票不开票
			@Override
			public void onClick(View v) {
				have_invoice.setBackgroundResource(R.drawable.no_check_demand_button);
				have_invoice.setTextColor(getResources().getColor(R.color.transparent1));
				no_invoice.setBackgroundResource(R.drawable.check_demand_button);
				no_invoice.setTextColor(getResources().getColor(R.color.white));
				bill = 0;
			}
		});
		
		// 监听价格输入
		price_val.addTextChangedListener(new TextWatcher() {
			@Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
			@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().contains(".")) {
                            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                                    s = s.toString().subSequence(0,s.toString().indexOf(".") + 3);
                                    price_val.setText(s);
                                    price_val.setSelection(s.length());
                            }
                    }
                    if (s.toString().trim().substring(0).equals(".")) {
                            s = "0" + s;
                            price_val.setText(s);
                            price_val.setSelection(2);
                    }

                    if (s.toString().startsWith("0")
                                    && s.toString().trim().length() > 1) {
                            if (!s.toString().substring(1, 2).equals(".")) {
                                    price_val.setText(s.subSequence(0, 1));
                                    price_val.setSelection(1);
                                    return;
                            }
                    }
            }
			@Override
            public void afterTextChanged(Editable s) {
            }
		});
	}
	
	/**
	 * Builds and posts the update; it runs after validation, so stock parses safely, and blank
	 * price or freight fall back to 0.
	 */
	private void doPublish(){
		String title = et_title.getText().toString();
		String des = etText.getText().toString();
		WebUtils webUtils = new WebUtils(this, "updateDemand");

		double price = 0;
		String mobile = mobile_val.getText().toString();
		if(StringUtils.isNotBlank(price_val.getText().toString())){
			price = Double.parseDouble(price_val.getText().toString());
		}
		int stock = Integer.parseInt(stock_val.getText().toString());
		int freight = 0;
		if(StringUtils.isNotBlank(freight_val.getText().toString())){
			freight = Integer.parseInt(freight_val.getText().toString());
		}
		StringBuilder sb = new StringBuilder();
		// Kept server records plus newly uploaded ones form the full detail list sent to the
		// server.
		List<ArtPicJSON> detailPics = new ArrayList<ArtPicJSON>(updateList);
		if (StringUtils.isNotBlank(detailPic)) {
			List<ArtPicJSON> pics = (List<ArtPicJSON>) JsonUtils.stringToJson(detailPic, new TypeToken<List<ArtPicJSON>>() {}.getType());
			for (ArtPicJSON pic:pics) {
				detailPics.add(pic);
			}
		}
		String deletePics = JsonUtils.toJsonString(needDeleteFileList);
		// Text values are URL-encoded; numbers are appended as is. The "updateDemand" tag routes
		// the reply back to httpCallBack.
		sb.append("id="+encodeParam(demandId)+"&name="+encodeParam(title)+"&des="+encodeParam(des)+"&category="+encodeParam(categorySelectedCode)+"&price="+price+"&mobile="+encodeParam(mobile)
				+"&mainPic="+encodeParam(mainPic)+"&detailPics="+encodeParam(JsonUtils.toJsonString(detailPics))+"&deleteImageArr="+encodeParam(deletePics)+"&stock="+stock+"&freight="+freight
				+ "&returnsType="+encodeParam(returnsType) + "&bill=" + bill);
		webUtils.execute(new String[]{"http://app.artshop.example/demand/doUpdateGoods.htm","POST",sb.toString()});		
		
	}
	
	/**
	 * String.valueOf turns null into "null"; UTF-8 is always available in Java, so the checked
	 * exception is rethrown unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/** 选择删除的时候 */
	private void delete(final int index, final int type){
		// Runs only after the user confirms. Detail deletes look up the name by tile index in
		// getAllUrls order; cover deletes clear the cover and redraw it.
		confirm("您确认要删除?", new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(type != 1){
					String[] urls = getAllUrls();
					String deleteFileName = urls[index].replace("file:///", "");
					publishList.remove(deleteFileName);
					Iterator<ArtPicJSON> ite = updateList.iterator();
					while(ite.hasNext()){
						ArtPicJSON item = ite.next();
						if(deleteFileName.contains(item.getPic_path())){
							ite.remove();
						}
					}
					setNeedDeletePicList(deleteFileName);
					// Remote images are cached under their thumbnail name, so the URL is converted
					// before the cache is cleaned.
					if(deleteFileName.contains("http")){
						updateTempBitmaps(thumbnailUrl(deleteFileName));
					}else{
						updateTempBitmaps(deleteFileName);
					}
					loadDemandImages();
				} else {
					String[] urls = getMainUrls();
					String deleteFileName = urls[index].replace("file:///","");
					mainPicName = "";
					mainImageList.remove(deleteFileName);
					loadDemandMainImage();
				}
				dialog.dismiss();
			}
		});
	}
	
	private String thumbnailUrl(String url){	
		return url.substring(0,url.lastIndexOf(".")) +"@200_200"+ url.substring(url.lastIndexOf("."));
	}
	
	
	
	
	/** 初始化 退换货规则  */
	@SuppressLint("ResourceAsColor")
	public void initReturnsType(String result) throws JSONException{
		// Builds one row of selectable labels from the reply's "list" array, highlighting the one
		// whose code equals returnsType.
		final JSONArray jsonArray = new JSONObject(result).getJSONArray("list");
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		final int length = jsonArray.length();

		LinearLayout layout = new LinearLayout(this); //新建一个线性布局容器
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);
		layout.setBackgroundResource(R.color.white);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		for (int i = 0; i < length; i++) {
			final JSONObject item = (JSONObject) jsonArray.get(i);
			TextView textView = new TextView(EditPublishDemand.this);//新建一个textview
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textParams.setMargins(0, 0, (int) getRawSize(10), 0);   //四个参数按顺序分别是左上右下
			textView.setLayoutParams(textParams);  //textView 和自己的  layoutParam 绑定大小
			// Each label is capped at a third of the display width and ellipsized on one line.
			textView.setMaxWidth(wm.getDefaultDisplay().getWidth()/3);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setPadding((int) getRawSize(5),(int) getRawSize(5),(int) getRawSize(5),(int) getRawSize(5)); //四个参数按顺序分别是左上右下
			textView.setText(item.getString("name"));
		 	if (item.getString("code").equals(returnsType)) {
		 		textView.setTextColor(getResources().getColor(R.color.white));
				textView.setBackgroundResource(R.drawable.check_demand_button);
			}else {
				textView.setTextColor(getResources().getColor(R.color.transparent1));
				textView.setBackgroundResource(R.drawable.no_check_demand_button);
			}
			// Ids i+10 let the click handler find every sibling with findViewById, reset their
			// style, then store the tapped code.
			textView.setId(i+10);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int j = 0; j < length; j++) {
						if(textView.getId() != j+10){
							TextView other = findViewById(j+10);
							other.setBackgroundResource(R.drawable.no_check_demand_button);
							other.setTextColor(getResources().getColor(R.color.transparent1));
						}
					}
					try {
						returnsType = item.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					textView.setTextColor(getResources().getColor(R.color.white));
					textView.setBackgroundResource(R.drawable.check_demand_button);
				}
			});			
			layout.addView(textView);
		}
		// Each call appends a new row to the container.
		refunds_type_list.addView(layout);
	}
}
