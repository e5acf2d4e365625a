/*
 * Runs a form for publishing a goods listing. It collects a title, description, price, stock,
 * freight, optional mobile number, return type, invoice and certificate flags, one cover photo and
 * several detail photos, then validates them, uploads the photos and posts the form. Every network
 * reply arrives in httpCallBack and is routed by its request tag. Photos come back through
 * onActivityResult, are downscaled if needed, and are stored in mainImageList or publishImageList.
 * Each change to those lists rebuilds its thumbnail area. The form is posted by doPublish only
 * after the cover upload has returned, and also the detail upload when detail photos exist.
 */
package com.pellatra.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishDemandActivity extends HeaderBar implements HttpRequestCallBack{

	protected static final String TAG = "PublishDemand";
	private TextView publishTitle;
	private EditText etText;
	
	/**
	 * Full-screen focusable popup built around the inflated category view; httpCallBack fills it
	 * with the category list and shows it through popShow.
	 */
	private PopupWindow pop;
	private View view;
	/**
	 * Filled only by the fallback branch of httpCallBack, from the reply's "list" array.
	 */
	private JSONArray categories;
	private LinearLayout type_linear;
	private TextView type_val;
	private RelativeLayout layout_publish_imgs;// 放置工作图片的布局
	private RelativeLayout main_imgs;
	
	private EditText price_val;
	private EditText mobile_val;
	private Button button_publish;
	private EditText stock_val;//库存
	private TextView free_freight;//全国包邮
	private EditText freight_val;//运费
	private TextView have_invoice;//有
	private TextView no_invoice;//无
	private TextView have_certificate;//有
	private TextView no_certificate;//无

	private PellaTraEditText et_title;
	/**
	 * Empty string means no cover is chosen, and mainLoadImage then draws the add tile instead of
	 * a thumbnail; otherwise it holds the cover's file name after the last '/'.
	 */
	private String mainPicName = "";
	/**
	 * Cover photo list; onActivityResult adds only when empty and otherwise overwrites index 0, so
	 * this path keeps at most one file.
	 */
	private List<File> mainImageList = new ArrayList<File>();
	private List<File> publishImageList = new ArrayList<File>();
	/**
	 * Upload results for the cover and detail photos. They are reset to empty before each publish
	 * attempt, so a non-blank value tells httpCallBack that this attempt's upload has returned.
	 */
	private String mainPic = "";
	private String detailPic = "";
	private LinearLayout refunds_type_list;//退货类型集合
	/**
	 * Code of the selected return type; initReturnsType highlights the entry whose code equals it,
	 * and doPublish sends it as returnsType.
	 */
	private String returnsType = "1";//退货类型
	/**
	 * Sent as 1 or 0 by doPublish; only the invoice and certificate click listeners change these.
	 */
	private int bill = 0; // 发票：有 1，无 0
	private int certificate = 0; // 证书：有 1，无 0
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_demand);
		init();
		leftAreaSetShow("true");
		publishTitle=findViewById(R.id.title);
		etText=findViewById(R.id.et_text);
		
		et_title = findViewById(R.id.et_title);
		et_title.publishSkill();
		publishTitle.setText("我要发布");
		view = LayoutInflater.from(this).inflate(R.layout.view_works_type, null);
		// Both dimensions FILL_PARENT, so the popup covers the whole window; the final true makes
		// it focusable from construction.
		pop = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		
		main_imgs = findViewById(R.id.main_imgs);
		layout_publish_imgs = findViewById(R.id.layout_publish_imgs);
		
		// The detail files are cleared and the list emptied before the first draw, so the detail
		// grid starts with just the add tile and the cover slot with its add tile.
		this.deletePublishImageFile();
		publishImageList.clear();
		this.loadArtWorksImages();
		mainLoadImage();
		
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
		
		have_certificate = findViewById(R.id.have_certificate);
		no_certificate = findViewById(R.id.no_certificate);
		
		refunds_type_list = findViewById(R.id.refunds_type_list); 
		
		// The reply comes back to httpCallBack under the tag "returnsType" and is turned into the
		// return-type choices by initReturnsType.
		WebUtils web = new WebUtils(PublishDemandActivity.this,"returnsType");
		web.execute("http://app.artmarket.example/ajaxGoodsReturnsType.htm", "GET");
		// Runs last because the listeners it installs use the views looked up just above.
		demandClickEvent();
	}
	
	public void publishOnClick(){
		String title = et_title.getText().toString();
		String des = etText.getText().toString();
		String  price = price_val.getText().toString();
		String mobile = mobile_val.getText().toString();
		String stock = stock_val.getText().toString();
		String freight = freight_val.getText().toString() ;
		// Whole-string match of digits only; "[0-9]*" also accepts the empty string, so each use
		// below pairs it with a blank check or a length check.
		Pattern p = Pattern.compile("[0-9]*");
		// Checks run in order and only the first failure is alerted; nothing is uploaded until
		// every check passes.
		if (StringUtils.isBlank(title)) {
			alert("请输入商品名称");
		} else if (title.length() > 25) {
			alert("商品名称在25字以内");
		} else if (StringUtils.isBlank(des)) {
			alert("请输入描述");
		} else if (des.length() > 300) {
			alert("描述在300个字以内");
		} else if (mainImageList.size()==0) {
			alert("必须上传封面图");
		} else {
			//输入为空，或输入的数字不是整数也不是小数，或输入的数小于等于0
			if(StringUtils.isBlank(price)||!(price.matches("[\\d]+\\.[\\d]+")||p.matcher(price).matches())||Double.parseDouble(price)<=0){
				alert("请输入正确价格");
			}else if(!StringUtils.isBlank(price)&&Double.parseDouble(price)>999999999){
				alert("价格不能超过999999999");
			//输入了手机号，但号码格式不正确
			}else if(!StringUtils.isBlank(mobile)&&!mobile.matches("^(13|15|18|14|17)[0-9]{9}$")){
				alert("手机号格式错误");
			}else{
				// The length<=9 guard keeps parseInt inside int range, since 999999999 is the
				// largest 9-digit value. "0" is rejected here, and "1234567890" falls through to
				// the next branch.
				if(StringUtils.isBlank(stock)||!p.matcher(stock).matches()||(stock.length()<=9&&Integer.parseInt(stock)<1)){
					alert("库存必须大于1");
				}else if(stock.length()>9){
					alert("库存不能超过999999999");
				}else{
					// Freight may be left blank, and doPublish then sends 0; otherwise it must be
					// digits only and at most 9 of them.
					if(!StringUtils.isBlank(freight)&&(!p.matcher(freight).matches()||(freight.length()<=9&&Integer.parseInt(freight)<0))){
						alert("请输入正确的运费");
					}else if(freight.length()>9){
						alert("运费不能超过999999999");
					}else{
						// categorySelectedCode is inherited and is set by onActivityResult from
						// the category screen; a blank value or the text "null" in any case counts
						// as unselected.
						if(StringUtils.isBlank(categorySelectedCode)||"null".equals(categorySelectedCode.toLowerCase(Locale.CHINA))){
							alert("请选择分类");
						}else{
							// Clearing both results here keeps the previous attempt's upload from
							// satisfying the "both done" checks in httpCallBack.
							mainPic = "";
							detailPic = "";
							UploadImageUtils mainUpload = new UploadImageUtils(
									PublishDemandActivity.this, "mainPic");
							// The cover upload and the optional detail upload run at the same time
							// and can finish in either order; httpCallBack waits for whichever is
							// still needed.
							mainUpload.execute(mainImageList);
							
							if (publishImageList.size() > 0) {
								UploadImageUtils detailUpload = new UploadImageUtils(
										PublishDemandActivity.this, "detailPic");
								detailUpload.execute(publishImageList);
							}
							// The progress indicator stays up until the publish reply arrives: a
							// failure dismisses it, and a success finishes the activity.
							showProcess();
						}
						
					}
				}
				
			}
		}
	}
	@Override
	public void httpCallBack(String result,String whichRequest) {
		try {
			// A successful publish removes the local photo files, reports RESULT_OK to the caller
			// and closes the screen; a failure shows the server message and keeps the form for
			// another try.
			if ("publish".equals(whichRequest)) {
				JsonResponse<String> response = (JsonResponse<String>) JsonUtils
						.stringToJson(result, null);
				if (response.isSuccess()) {
					ToastUtils.show(PublishDemandActivity.this, "商品发布成功 ");
					deletePublishImageFile();
					publishImageList.clear();
					
					setResult(RESULT_OK);
					this.finish();
				} else {
					ToastUtils.show(PublishDemandActivity.this, "商品发布失败 ,"
							+ response.getErrorMessage());
					this.dismiss();
				}
			} else if ("mainPic".equals(whichRequest)) {
				mainPic = result;
				if (publishImageList.size() > 0) {
					if (!StringUtils.isBlank(this.detailPic))
						doPublish();
				} else {
					doPublish();
				}
			} else if ("detailPic".equals(whichRequest)) {
				detailPic = result;
				if (!StringUtils.isBlank(mainPic))
					doPublish();
			} else if ("returnsType".equals(whichRequest)){//退货类型
				initReturnsType(result);
			}else {
				JSONObject jsonObject = new JSONObject(result);
				categories = jsonObject.getJSONArray("list");
				popShow(view, categories, true, -110, null, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result carrying retData in the form "name#code" comes from the category page, whatever
		// the request code. For example "Oil#A01" shows "Oil" and stores "A01" as the category
		// code.
		if (data != null) {
			String retData = data.getStringExtra("retData");
			if (!StringUtils.isBlank(retData)) {
				String[] arr = retData.split("#");
				type_val.setText(arr[0]);
				categorySelectedCode = arr[1];
				return;
			}
		}

		// Request 120 is ignored, and 140 is the image browser. Any other successful request is
		// treated as a new photo written to, or copied into, the inherited currentFile.
		if (resultCode == RESULT_OK && requestCode != 120)  {
			// The deleted file is removed from both lists by path equality; the detail grid is
			// always redrawn, but the cover slot only when the cover list actually held that file.
			if (requestCode == 140) { //浏览值后删除照片
				String type = data.getStringExtra("optType");
				if ("delete".equals(type)) {
					String	deleteFileName = data.getStringExtra("deleteFileName");
					publishImageList.remove(new File(deleteFileName));
					this.loadArtWorksImages();
					if (mainImageList.remove(new File(deleteFileName))) { //封面图
						mainPicName = "";
						mainLoadImage();
					}
				}
			}  else {
					 Log.d("InfoActivity",
					 " requestCode=" + requestCode + " , resultCode="
					 + resultCode + " , data=" + data
					 + ", whereOpenCamera=" +this.whereOpenCamera()); 
					// If nothing was written to currentFile yet, as when the photo is picked
					// rather than taken, the picked content is copied into it from the result
					// data.
					if (!currentFile.exists()) {
						BitmapUtils.copyFileByUri(data,getApplicationContext(), currentFile);
					}

					// Bounds-only decode: it reads the width and height without allocating pixels,
					// and a value of -1 means the file could not be decoded as an image.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(currentFile
							.getAbsolutePath(), options);

					int height = options.outHeight;
					int width = options.outWidth;

					if (height == -1 || width == -1) {
						ToastUtils.show(this,"不能打开该图片,图片可能损坏");
					} else {
						// RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory of
						// the downscaled decode.
						options.inPreferredConfig = Bitmap.Config.RGB_565;

						// 尺寸缩放(长宽任何一个大于1500的时候缩放)
						int val = 1500;
						// Only images with a side over 1500 px are shrunk. The factor is the
						// larger of height/1500+1 and width/1500+1; for example 1200x3600 (width x
						// height) gives max(4, 1) = 4. The file is then overwritten as a JPEG at
						// quality 100.
						if ((height > val) || (width > val)) {
							if (height / val + 1 > width / val + 1) {
								options.inSampleSize = height / val + 1;
							} else {
								options.inSampleSize = width / val + 1;
							}
							Log.d("artmarket-android", "图片宽*高=" + width + "*"
									+ height + "," + options.inSampleSize);
							options.inJustDecodeBounds = false;
							Bitmap bm = BitmapFactory.decodeFile(currentFile
									.getAbsolutePath(), options);
							try {
								FileOutputStream out = new FileOutputStream(
										currentFile, false);
								bm
										.compress(Bitmap.CompressFormat.JPEG,
												100, out);
								out.flush();
								out.close();
								Log.i("artmarket-android", "压缩图片,并保存到本地");
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// currentFileType 1 marks a cover photo, which replaces any existing
						// cover; for example a path "/a/b/c.jpg" stores "c.jpg" in mainPicName.
						// Any other type appends to the detail list.
						if (currentFile.exists()) {
							if (currentFileType == 1) { // 封面图
								if (mainImageList.size() == 0) {
									mainImageList.add(currentFile);
								} else {
									//将最新一张作为封面图片
									mainImageList.set(0, currentFile);
								}
								mainPicName = (currentFile.toString()).substring(currentFile.toString().lastIndexOf("/") + 1);
								mainLoadImage();
							} else {
								publishImageList.add(currentFile);
								this.loadArtWorksImages();
							}
						}
					}
				}
			
			}
	}
	
	//浏览详情图片
	public void startBrowseActivity(int index) {
		// With no detail photos there is nothing to browse; request code 140 brings any deletion
		// back through onActivityResult.
		String[] urls = this.getAllUrls();
		if (urls.length == 0)
			return;
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", index);
		intent.putExtra("showOptionBtn", "2");
		startActivityForResult(intent, 140);
	}
	//浏览主图片
	public void startBrowseMainActivity(int index) {
		String[] urls = this.getMainUrls();
		if (urls.length == 0)
			return;
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", index);
		intent.putExtra("showOptionBtn", "2");
		startActivityForResult(intent, 140);
	}

	public String[] getAllUrls() {
		String[] urls = new String[publishImageList.size()];
		for (int i = 0; i < publishImageList.size(); i++) {
			urls[i] = "file:///" + publishImageList.get(i).getAbsolutePath();
		}
		return urls;
	}
	//封面图
	public String[] getMainUrls() {
		String[] urls = new String[mainImageList.size()];
		for (int i = 0; i < mainImageList.size(); i++) {
			urls[i] = "file:///" + mainImageList.get(i).getAbsolutePath();
		}
		return urls;
	}

	
	/**
	 * Rebuilds the single cover slot. The tile size comes from the screen size; for example
	 * 1080x1920 gives a tile of (1080-200)/3 = 293 by (1920-600)/4 = 330 px, inside a container 30
	 * px larger.
	 */
	public void mainLoadImage(){
		main_imgs.removeAllViews();
		// 屏幕宽度
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				int screenHeight= getResources().getDisplayMetrics().heightPixels;
				int width = (screenWidth-200) / 3;
				int height = (screenHeight-600) / 4;

				try {
					ArtWorkImageView img = new ArtWorkImageView(this, width, height,1);
					RelativeLayout.LayoutParams lp = null;// 这里 imageView的 布局 控制着图片的个数
					// 大小
					RelativeLayout.LayoutParams imgParams = null;
					RelativeLayout relativeLayout = new RelativeLayout(this);

					lp = new RelativeLayout.LayoutParams(width + 30, height + 30);
					imgParams = new RelativeLayout.LayoutParams(width, height);

					imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					imgParams.leftMargin = 10;
					imgParams.topMargin = 10;

					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.leftMargin = 15;
					lp.topMargin = 15;
					img.setLayoutParams(imgParams);
					relativeLayout.setLayoutParams(lp);
					relativeLayout.setId(1);

					// With no cover the slot is an add tile that opens the camera with tag
					// "publish_main". Otherwise it shows a thumbnail that opens the browser, plus
					// a delete button that calls delete(0,1).
					if (mainPicName.equals("")){ //是否是添加按钮
						img.setImageResource(R.drawable.addworks);
						
						relativeLayout.addView(img);
						img.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								openCamera(img,"publish_main"); // 拍照
							}
						});

					}else {
						img.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								startBrowseMainActivity(0);
							}
						});
						img.setBackgroundResource(R.drawable.artworks_bg);
						Uri uri = Uri.fromFile(mainImageList.get(0));

						Bitmap image = BitmapUtils.compressBitmap(getContentResolver()
								.openInputStream(uri), 200);

						img.setImageBitmap(image);

						// 删除按钮
						ImageView deleteView = new ImageView(this);
						RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(
								60, 60);
						deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						deleteParams.rightMargin = 5;
						deleteParams.topMargin = 5;
						deleteView.setImageResource(R.drawable.delete);
						deleteView.setLayoutParams(deleteParams);

						deleteView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								delete(0,1);
							}
						});

						relativeLayout.addView(img);
						relativeLayout.addView(deleteView);
					}

					main_imgs.addView(relativeLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
	}
	/**
	 * 加载拍照内容并显示
	 */
	public void loadArtWorksImages() {
		// Rebuilds the detail grid of three columns, with the same tile sizing as mainLoadImage.
		layout_publish_imgs.removeAllViews();
		// 屏幕宽度
		int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		int screenHeight= this.getResources().getDisplayMetrics().heightPixels;
		int width = (screenWidth-200) / 3;
		int height = (screenHeight-600) / 4;

		List<String> fileNames = new ArrayList<String>();
		for(File file : publishImageList){
			fileNames.add(file.getName());
		}
		// The "btn" entry is a marker for the add tile, which is offered only while fewer than
		// five detail photos exist; the loop bound i<=5 caps the grid at six tiles.
		if(fileNames.size()<5){
			fileNames.add("btn");//添加一个按钮
		}
		try {
			for (int i = 0; i < fileNames.size() && i <= 5; i++) {
				final int position = i;
				
				ArtWorkImageView img = new ArtWorkImageView(this,width,height,2);
				
				RelativeLayout.LayoutParams lp = null;// 这里 imageView的 布局 控制着图片的个数
				// 大小
				RelativeLayout.LayoutParams imgParams = null;
				RelativeLayout relativeLayout = new RelativeLayout(this);

				lp = new RelativeLayout.LayoutParams(width + 30, height + 30);
				imgParams = new RelativeLayout.LayoutParams(width, height);

				imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				imgParams.leftMargin = 10;
				imgParams.topMargin = 10;

				// 规划移动位置(依赖于 relativeLayout)
				if (i % 3 == 0) {// 置左
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else if (i % 3 == 1) {// 置中
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				} else if (i % 3 == 2) {// 置右
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				if (i < 3) { // 第一行
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				} else {
					lp.addRule(RelativeLayout.BELOW, layout_publish_imgs
							.getChildAt(i % 3).getId());
				}
				lp.leftMargin = 10;
				lp.topMargin = 10;

				img.setLayoutParams(imgParams);
				relativeLayout.setLayoutParams(lp);
				relativeLayout.setId(i + 1);

				// Entries before the marker line up with publishImageList by index, because the
				// names were added in list order and the marker is added last.
				if (fileNames.get(i).equals("btn")){ //是否是添加按钮
					img.setImageResource(R.drawable.addworks);
					
					relativeLayout.addView(img);
					img.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							openCamera(img,"publish"); // 拍照
						}
					});

				}else {
					// position is captured as final so each thumbnail opens the browser at its own
					// index and its delete button removes that same index.
					img.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							startBrowseActivity(position);
						}
					});
					img.setBackgroundResource(R.drawable.artworks_bg);
					Uri uri = Uri.fromFile(publishImageList.get(i));

					Bitmap image = BitmapUtils.compressBitmap(getContentResolver()
							.openInputStream(uri), 200);

					img.setImageBitmap(image);

					// 删除按钮
					ImageView deleteView = new ImageView(this);
					RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(
							60, 60);
					deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					deleteParams.rightMargin = 5;
					deleteParams.topMargin = 5;
					deleteView.setImageResource(R.drawable.delete);
					deleteView.setLayoutParams(deleteParams);

					deleteView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							delete(position,2);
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
	 * 封面的照片是否在待发布图片里
	 * 
	 * @return
	 */
	public boolean isHaveMainPic() {
		boolean flag = false;
		for (int i = 0; i < publishImageList.size(); i++) {
			if (publishImageList.get(i).getAbsolutePath().contains(mainPicName)
					&& StringUtils.isNotBlank(mainPicName)) {
				flag = true;
				break;
			}
		}
		return flag;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the inherited progress indicator if one was created, so it does not outlive
		// the screen.
		if(progress!=null)
			this.dismiss();
	}

	private void demandClickEvent(){
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				PublishDemandActivity.this.finish();
			}
		});
		/**
		 * 类型选择
		 */
		type_linear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				/* 指定intent要启动的类 */
				intent.setClass(PublishDemandActivity.this, NewWebView.class);
				if (categorySelectedCode==null){
					intent
							.putExtra(
									"SourceUrl",
									"http://app.artmarket.example/category.htm");
				}else{
					intent
							.putExtra(
									"SourceUrl",
									"http://app.artmarket.example/category.htm?categoryCode="
											+ categorySelectedCode);
				}
				
				/* 启动一个新的Activity */
				startActivityForResult(intent, 1);
			}
		});
		button_publish.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				publishOnClick();
			}
		});
		
		/**
		 * 全国包邮
		 */
		free_freight.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				free_freight.setBackgroundResource(R.drawable.check_demand_button);
				free_freight.setTextColor(getResources().getColor(R.color.white));
				freight_val.setText("");
				freight_val.clearFocus();
			}
			
		});
		/**
		 *  改变监听事件，当运费输入框获取焦点时，改变按钮样式，失去焦点时，如果运费输入值为空或为0，则返回包邮按钮样式
		 */
		freight_val.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Focusing the freight field deselects free shipping. On losing focus, the button is
            // selected again if the field is empty or holds at most 9 digits with a value of 0 or
            // less, for example "0".
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) { // 此处为得到焦点时的处理内容
                	free_freight.setBackgroundResource(R.drawable.no_check_demand_button);
    				free_freight.setTextColor(getResources().getColor(R.color.transparent1));
                } else { // 此处为失去焦点时的处理内容
                	if(String.valueOf(freight_val.getText()).equals("")||(freight_val.length()<=9&&Integer.parseInt(freight_val.getText().toString())<=0)){
                		free_freight.setBackgroundResource(R.drawable.check_demand_button);
        				free_freight.setTextColor(getResources().getColor(R.color.white));
                	}
                }
            }
        });
		
		/**
		 * 点击tv，有发票变颜色，无发票颜色恢复，bill=1
		 */
		have_invoice.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				have_invoice.setBackgroundResource(R.drawable.check_demand_button);
				have_invoice.setTextColor(getResources().getColor(R.color.white));
				no_invoice.setBackgroundResource(R.drawable.no_check_demand_button);
				no_invoice.setTextColor(getResources().getColor(R.color.transparent1));
				bill = 1;
			}
			
		});
		
		/**
		 * 点击tv，无发票变颜色，有发票颜色恢复，bill=0
		 */
		no_invoice.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				have_invoice.setBackgroundResource(R.drawable.no_check_demand_button);
				have_invoice.setTextColor(getResources().getColor(R.color.transparent1));
				no_invoice.setBackgroundResource(R.drawable.check_demand_button);
				no_invoice.setTextColor(getResources().getColor(R.color.white));
				bill = 0;
			}
			
		});
		
		/**
		 * 点击tv，有证书变颜色，无证书颜色恢复，certificate=1
		 */
		have_certificate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				have_certificate.setBackgroundResource(R.drawable.check_demand_button);
				have_certificate.setTextColor(getResources().getColor(R.color.white));
				no_certificate.setBackgroundResource(R.drawable.no_check_demand_button);
				no_certificate.setTextColor(getResources().getColor(R.color.transparent1));
				certificate = 1;
			}
			
		});
		
		/**
		 * 点击tv，无证书变颜色，有证书颜色恢复，certificate=0
		 */
		no_certificate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				have_certificate.setBackgroundResource(R.drawable.no_check_demand_button);
				have_certificate.setTextColor(getResources().getColor(R.color.transparent1));
				no_certificate.setBackgroundResource(R.drawable.check_demand_button);
				no_certificate.setTextColor(getResources().getColor(R.color.white));
				certificate = 0;
			}
			
		});
		
		// Normalises the price as it is typed: "3.141" becomes "3.14", a lone "." becomes "0.",
		// and "05" becomes "0". Each setText triggers this watcher again, but the text is then
		// already normalised, so nothing more changes.
		price_val.addTextChangedListener(new TextWatcher() {   
	            @Override  
	            public void onTextChanged(CharSequence s, int start, int before, int count) {  
	                    if(s.toString().contains(".")) {    
	                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {    
	                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);    
	                            price_val.setText(s);    
	                            price_val.setSelection(s.length());    
	                        }    
	                    }  
	                    if(s.toString().trim().substring(0).equals(".")){    
	                        s = "0" + s;    
	                        price_val.setText(s);    
	                        price_val.setSelection(2);    
	                    }    
	                    if(s.toString().startsWith("0")&&s.toString().trim().length()>1){   
	                        if(!s.toString().substring(1, 2).equals(".")){    
	                            price_val.setText(s.subSequence(0, 1));    
	                            price_val.setSelection(1);    
	                            return;    
	                        }    
	                    }
	            } 
	          
	            @Override    
	            public void beforeTextChanged(CharSequence s, int start, int count,    
	                    int after) {  
	            }  
	          
	            @Override  
	            public void afterTextChanged(Editable s) {  
	            }  
	        });
	}
	
	
	/**
	 * 提交到服务器的数据
	 */
	private void doPublish() {
		// The fields are read again here, after the uploads finish, so the request carries
		// whatever the form holds at that moment, not at the moment of the publish click.
		String title = et_title.getText().toString();
		String des = etText.getText().toString();
		WebUtils webUtils = new WebUtils(PublishDemandActivity.this,
		"publish");
		double price = 0;
		String mobile = mobile_val.getText().toString();
		int stock = Integer.parseInt(stock_val.getText().toString());
		int freight = 0;
		if (!StringUtils.isBlank(freight_val.getText().toString())) {
			freight = Integer.parseInt(freight_val.getText().toString());
		}
		if (!StringUtils.isBlank(price_val.getText().toString())) {
			price = Double.parseDouble(price_val.getText().toString());
		}
		
		// Form-encoded body: text values pass through encodeParam, while the numbers are appended
		// as they are. A double price prints with a decimal, for example 12 gives "12.0".
		String body = "name=" + encodeParam(title) + "&des=" + encodeParam(des) + "&category="
		+ encodeParam(categorySelectedCode) + "&price=" + price+"&mobile=" + encodeParam(mobile)
		+ "&mainPic=" + encodeParam(mainPic) + "&detailPics=" + encodeParam(detailPic) 
		+ "&stock=" + stock + "&freight=" + freight + "&returnsType="+encodeParam(returnsType)
		+ "&bill="+bill+"&certificate="+certificate;
		webUtils.execute("http://app.artmarket.example/demand/doPublishGoods.htm",
		"POST", body);
	}

	/**
	 * String.valueOf turns a null value into the text "null" before encoding. UTF-8 is always
	 * supported, so the fallback that returns the raw text is not expected to run.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	
	/**
	 * 删除图片
	 * @param index 图片参数
	 * @param type 图片类型
	 */
	private void delete(final int index,final int type) {

		// Nothing changes until the user confirms. On confirm, the file is found through the URL
		// list at index, removed from the cover list (type 1) or the detail list, that area is
		// redrawn, and the inherited dialog is dismissed.
		confirm("您确认要删除?",
				 new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						if(type == 1){//主图片
							String[] urls = getMainUrls();
					        String deleteFileName = urls[index].replace("file:///", "");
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
					}
			
		});

	}
	
	/**
	 * 退货类型
	 * @throws JSONException
	 */
	public void initReturnsType(String result) throws JSONException {
		// Builds one row of selectable labels from the "list" items, using each item's "name" and
		// "code"; each label is capped at a third of the display width and cut off with an
		// ellipsis on one line.
		JSONObject jsonObject = new JSONObject(result);
		JSONArray jsonArray = jsonObject.getJSONArray("list");
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);  
		int length = jsonArray.length();
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(lp);
		layout.setBackgroundResource(R.color.white);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		for (int i = 0; i < length; i++) {
			final JSONObject item = (JSONObject) jsonArray.get(i);
			final TextView textView = new TextView(this);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textParams.setMargins(0, 0, (int)getRawSize(10), 0);
			textView.setLayoutParams(textParams);
			textView.setMaxWidth(wm.getDefaultDisplay().getWidth()/3);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setPadding((int)getRawSize(5), (int)getRawSize(5),
					(int)getRawSize(5), (int)getRawSize(5));
			textView.setText(item.getString("name"));
			if(item.getString("code").equals(returnsType)){
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setBackgroundResource(R.drawable.check_demand_button);
			}else{
				textView.setTextColor(getResources().getColor(R.color.transparent1));
				textView.setBackgroundResource(R.drawable.no_check_demand_button);
			}
			
			// Ids start at 10 so a click can find its sibling labels; for example, with three
			// items (ids 10, 11, 12), clicking 11 restyles 10 and 12 as unselected and stores item
			// 11's code.
			textView.setId(i + 10);
			textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					for (int j = 0; j < length; j++) {
						if (textView.getId() != j + 10) {
							TextView other = findViewById(j + 10);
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
		// The row is appended to the return-type container; onCreate makes the only request that
		// leads here.
		refunds_type_list.addView(layout);
	}

}
