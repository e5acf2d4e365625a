/*
 * Runs the after-sales refund request screen. It reads an order serial and the coupon, goods and
 * postage amounts from the launching intent, then fetches the refundable goods and the refund
 * reasons. The user ticks goods and quantities while a running maximum refund is kept, and can
 * attach photos. Both fetches answer through httpCallBack, keyed by the tag given to WebUtils. The
 * goods rows built by init keep goodsInfo and maxPrice up to date, and publishOnClick checks them,
 * uploads local photos and lets doPublish post the form once uploadIndex is back at zero.
 * publishList is the shared photo state: onActivityResult and delete change it, and loadImages
 * redraws the grid from it.
 */
package com.pellatra.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pellatra.app.bean.ArtPicJSON;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.bean.OrdersGoodsRelation;
import com.pellatra.app.browse.ImagePagerActivity;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.ArtWorksImageDownloadUtils;
import com.pellatra.app.utils.BitmapUtils;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.ItemsPair;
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
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for WebUtils and UploadImageUtils; every async result arrives in
 * httpCallBack with the tag it was started with.
 */
public class RefundActivity extends HeaderBar implements HttpRequestCallBack {
	private EditText refund_price;
	private EditText et_text;
	private Button publishBtn;
	
	
	private TextView publishTitle;
	// 图片容器
	private RelativeLayout layout_publish_imgs;
	/**
	 * Photo entries, each either a local absolute path or a string starting with "http";
	 * getLocalUrls and getHttpUrls split the list on that prefix.
	 */
	private List<String> publishList = new ArrayList<String>();
	/**
	 * Gets only removed entries that start with "http", through setNeedDeletePicList; local paths
	 * never enter it.
	 */
	private List<String> needDeleteFileList = new ArrayList<String>();

	/**
	 * Tiles added by putImgToLayout since loadImages last reset it; after the increment it is the
	 * 1-based grid position and the tile's view id.
	 */
	int tileCount = 0;
	
	/**
	 * Raw result of the photo upload, parsed in doPublish as a JSON list of ArtPicJSON; reset to
	 * "" before each submission.
	 */
	private String detailPic = "";
	Intent requestIntent = null;
	/**
	 * Images that are already known; entries whose pic_path occurs in a removed file name are
	 * dropped, and the rest are sent with every submission.
	 */
	List<ArtPicJSON> updateList = new ArrayList<ArtPicJSON>();
	
	/**
	 * Kept parallel to cachBitmapList: name i labels bitmap i, so updateTempBitmaps always removes
	 * from both lists at the same index.
	 */
	List<String> cachNameList = new ArrayList<String>();
	List<Bitmap> cachBitmapList = new ArrayList<Bitmap>();
	/**
	 * Upload tasks still pending; publishOnClick starts at most one, so it is 0 or 1, and the
	 * "detailPic" callback publishes when it drops back to 0.
	 */
	private int uploadIndex = 0;
	
	private Spinner refund_reason;
	/**
	 * Compared with each reason code in the "reason" callback to choose the spinner's first
	 * selection; it stays empty here.
	 */
	private String selectCode = "";
	/**
	 * Key of the chosen reason at submit time, sent as reasonCode.
	 */
	private String selectNewCode = "";
	private String ordersSerial;
	private int refundInfoId = 0;
	private LinearLayout refund_goods_list;
	/**
	 * Maps a goods relation id (the id of its check ImageView) to the quantity chosen; only ticked
	 * goods are present, and doPublish sends every entry.
	 */
	private Map<Integer, Integer> goodsInfo = new HashMap<Integer, Integer>();
	
	/**
	 * Refund type, 1 or 2, set by the two option rows and sent as "type".
	 */
	private int refundType = 1;
	
	// 最高可退金额
	private TextView maxPriceText;
	// 优惠券金额
	private BigDecimal couponPrice = BigDecimal.ZERO;
	// 商品金额
	private BigDecimal totalPrice = BigDecimal.ZERO;
	// 商品邮费
	private BigDecimal postagePrice = BigDecimal.ZERO;
	// 真实操作所得最高可退
	private BigDecimal maxPrice = BigDecimal.ZERO;
	
	/**
	 * Option rows that set refundType; each swaps the two check icons so exactly one looks
	 * selected.
	 */
	private LinearLayout refund_type_1,refund_type_2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund);

		super.init();
		leftAreaSetShow("true");
		rightAreaSetShow("false");
		// 标题
		publishTitle = findViewById(R.id.title);
		publishTitle.setText("申请售后");
		// 保存按钮
		publishBtn = findViewById(R.id.button_publish);

		// 作品图片上传
		layout_publish_imgs = findViewById(R.id.layout_publish_imgs);

		// 清除重新新增作品的上传图片文件夹临时文件
		deletePublishImageFile();

		// 显示已选择的图片
		loadImages();
		// 退款原因下拉框
		refund_reason = findViewById(R.id.refund_reason);
		
		refund_price = findViewById(R.id.refund_price);
		
		et_text = findViewById(R.id.et_text);
		
		refund_goods_list = findViewById(R.id.refund_goods_list);
		
		refund_type_1 = findViewById(R.id.refund_type_1);
		refund_type_2 = findViewById(R.id.refund_type_2);
		
		maxPriceText = findViewById(R.id.maxPriceText);
		
		// 参数格式: 订单号#优惠券金额#商品金额#邮费
		requestIntent = getIntent();
		String param = requestIntent.getStringExtra("param");
		// The param layout is serial#coupon#goods#postage; "SN#5.00#110.00#10.00" gives coupon
		// 5.00, total 110.00 and postage 10.00. The -1 limit keeps trailing empty fields, so
		// "SN#5##" reads the missing amounts as ZERO instead of failing on a short array.
		ordersSerial = param.split("#")[0];
		if(StringUtils.isBlank(param.split("#", -1)[1])) {
			couponPrice = BigDecimal.ZERO;
		} else {
			couponPrice = new BigDecimal(param.split("#")[1]);
		}
		if(StringUtils.isBlank(param.split("#", -1)[2])) {
			totalPrice = BigDecimal.ZERO;
		} else {
			totalPrice = new BigDecimal(param.split("#")[2]);
		}
		if(StringUtils.isBlank(param.split("#", -1)[3])) {
			postagePrice = BigDecimal.ZERO;
		} else {
			postagePrice = new BigDecimal(param.split("#")[3]);
		}
		
		WebUtils initWeb = new WebUtils(this, "init");
		// Both requests run asynchronously and can finish in either order; "init" fills the goods
		// list and "reason" fills the spinner.
		initWeb.execute(new String[]{"http://app.shopapp.example/refund/getRefundGoodsList.htm?orderSerial="+ordersSerial, "GET"});
		
		WebUtils reasonWeb = new WebUtils(this, "reason");
		reasonWeb.execute(new String[] { "http://app.shopapp.example/ajaxRefundPriceCategory.htm", "GET" });
		
		// Listeners are attached after all views are looked up, because the handlers use them
		// directly.
		refundInfoOnClick();
	}
	
	/**
	 * Wires the back area to finish the screen, the two refund-type rows to refundType, and the
	 * publish button to publishOnClick.
	 */
	public void refundInfoOnClick() {
		
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				finish();
			}
		});
		
		refund_type_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refundType = 1;
				
				ImageView imageView = findViewById(R.id.refund_img_1);
				imageView.setImageResource(R.drawable.refund_select_check);
				
				imageView = findViewById(R.id.refund_img_2);
				imageView.setImageResource(R.drawable.refund_select);
			}
		});
		
		refund_type_2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refundType = 2;
				
				ImageView imageView = findViewById(R.id.refund_img_2);
				imageView.setImageResource(R.drawable.refund_select_check);
				
				imageView = findViewById(R.id.refund_img_1);
				imageView.setImageResource(R.drawable.refund_select);
			}
		});
		
		// 发布按钮
		publishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				publishOnClick();
			}
		});
	}
	
	/**
	 * Checks run in order and each failure alerts and returns: at least one ticked goods, an
	 * amount above zero and not above maxPrice, a real reason, and a note of at most 200
	 * characters. Then the local photos are uploaded or the form is posted at once.
	 */
	public void publishOnClick() {
		String price = refund_price.getText().toString();
		String reason = et_text.getText().toString();
		
		ItemsPair pair = (ItemsPair) refund_reason.getSelectedItem();
		
		if(goodsInfo.size() == 0) {
			alert("请选择退款商品");
			return ;
		}
		// A lone "." is rejected before Double.valueOf, which would throw on it. With maxPrice
		// 38.00, "0" fails here and "40" fails on the next check.
		if(StringUtils.isBlank(price) || ".".equals(price) || Double.valueOf(price) <= 0) {
			alert("退款金额必须大于0");
			return ;
		}
		
		if(Double.valueOf(price) > maxPrice.doubleValue()) {
			alert("退款金额不能超过：" + this.maxPrice + "元");
			return ;
		}
		
		// Key "0" is the "请选择" placeholder that the reason callback puts at index 0.
		if(pair == null || "0".equals(pair.getKey())) {
			alert("请选择退款原因");
			return ;
		}
		if(reason != null && reason.length() > 200) {
			alert("退款说明不能超过200个字");
			return ;
		}
		selectNewCode = pair.getKey();
		uploadIndex = 0;
		detailPic = "";
		
		// 上传图片
		String[] publishUrls = getLocalUrls(publishList);
		if (publishUrls.length > 0) {
			UploadImageUtils detailPicUploadTask = new UploadImageUtils(this,
					"detailPic");
			List<File> fileList = new ArrayList<File>();
			for (int i = 0; i < publishUrls.length; i++) {
				fileList.add(new File(publishUrls[i].replace("file:///", "")));
			}
			detailPicUploadTask.execute(fileList);
			uploadIndex ++;
		}
		// With nothing to upload the form is posted now; otherwise a progress view is shown and
		// the "detailPic" callback posts it later.
		if(uploadIndex == 0) {
			doPublish();
		} else {
			showProcess();
		}
		
	}
	
	/**
	 * Sends each async result to its handler by tag. Only JSONException is caught, and it comes
	 * from parsing the reason list.
	 */
	@Override
	public void httpCallBack(String result, String whichRequest) {
		try {
			if ("init".equals(whichRequest)) {

				// A TypeToken keeps the generic element type so the list is read as
				// OrdersGoodsRelation.
				Type beanType = new TypeToken<JsonResponse<OrdersGoodsRelation>>() {
				}.getType();
				JsonResponse<OrdersGoodsRelation> jsonResponse = JsonUtils
						.stringToJson(result, beanType);
				if (jsonResponse.isSuccess()) {
					if (jsonResponse.getList() != null) {
						init(jsonResponse.getList());
					}
				}
			} else if ("reason".equals(whichRequest)) {

				JSONObject json = new JSONObject(result);
				JSONArray arr=json.getJSONArray("list");
		    	// One slot more than the server list, because index 0 holds the placeholder;
		    	// server item i goes to slot i+1.
		    	ItemsPair[] array = new ItemsPair[arr.length() + 1 ];
		    	ItemsPair pair = new ItemsPair("0", "请选择");
		    	array[0] = pair;
		    	JSONObject reason = null;
		    	int selectIndex = 0;
		    	for (int i = 0; i < arr.length(); i++){
		    		reason = (JSONObject) arr.get(i);
		    		pair = new ItemsPair(reason.getString("code"), reason.getString("name"));
		    		array[i+1] = pair;
		    		if(selectCode.equals(reason.getString("code"))) {
		    			selectIndex = i+1;
		    		}
		    	}
		    	ArrayAdapter<ItemsPair> adapter = new ArrayAdapter<ItemsPair>(this,android.R.layout.simple_spinner_item, array);
		    	// 设置下拉列表的风格  
		        adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		        refund_reason.setAdapter(adapter);
		        refund_reason.setSelection(selectIndex, true);
			} else if("publishRefundInfo".equals(whichRequest)) {
				// On success the temporary photo files and the list are cleared and RESULT_OK is
				// returned to the caller. On failure the progress view is dismissed so the user
				// can submit again.
				JsonResponse<String> jsonResponse = JsonUtils.stringToJson(result, null);
	               
				if(jsonResponse.isSuccess()) {
					
					ToastUtils.show(this, jsonResponse.getMessage());
					deletePublishImageFile();
					publishList.clear();
				
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.show(this, jsonResponse.getErrorMessage());
					dismiss();
				}
			
			} else if ("detailPic".equals(whichRequest)) {
				// Keeps the upload result for doPublish and counts the task as done; the form is
				// posted only when no upload is left pending.
				detailPic = result;
				uploadIndex--;
				if(uploadIndex == 0) {
					doPublish();
				}
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 120 is ignored. Code 140 returns from the image browser, and any other code
		// is treated as a new photo written to or copied into currentFile.
		if (resultCode == RESULT_OK && requestCode != 120) {
			
			if(requestCode == 140) {
				
				// 从配图浏览界面回来,执行刷新后的结果
				String type = data.getStringExtra("optType");
				// A photo deleted in the browser is removed the same way as in delete(): from
				// publishList, updateList and the bitmap cache, with http entries recorded for
				// deletion.
				if("delete".equals(type)) {
					
					String deleteFileName = data.getStringExtra("deleteFileName");
					publishList.remove(deleteFileName);
					
					Iterator<ArtPicJSON> ite = updateList.iterator();
					while(ite.hasNext()) {
						ArtPicJSON item = ite.next(); 
						if(deleteFileName.contains(item.getPic_path())) {
							ite.remove();
						}
					}
					
					setNeedDeletePicList(deleteFileName);
					// 更新缓存的图片列表
					updateTempBitmaps(deleteFileName);
					loadImages();
				}
			} else {
				
				Log.d("InfoActivity", " requestCode="+requestCode + " , resultCode="+resultCode+" , data=" +data + ", whereOpenCamera="+whereOpenCamera());
				// When nothing was written to currentFile, its content is copied from the Uri
				// carried in data.
				if (!currentFile.exists()) {
					BitmapUtils.copyFileByUri(data, getApplicationContext(),
							currentFile);
				}
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A bounds-only decode returns no pixels; it only fills outWidth and outHeight for
				// choosing the sample size.
				options.inJustDecodeBounds = true;
				Bitmap bm = BitmapFactory.decodeFile(
						currentFile.getAbsolutePath(), options);
				// 获取原始图片的宽高
				int h = options.outHeight;
				int w = options.outWidth;

				options.inPreferredConfig = Bitmap.Config.RGB_565;
				
				// 宽或高超过上限时按比例缩小
				int maxValue = 1200;

				if (h > maxValue || w > maxValue) {

					// Each side is divided by 1200 plus one, and the larger factor wins. For
					// 3000x2000 that gives 3 and 2, so inSampleSize is 3; BitmapFactory rounds it
					// down to a power of two, which yields 1500x1000. Images within 1200 on both
					// sides keep their original file.
					int sampleSizeH = h / maxValue + 1;
					int sampleSizeW = w / maxValue + 1;

					if (sampleSizeH > sampleSizeW)
						options.inSampleSize = sampleSizeH;
					else
						options.inSampleSize = sampleSizeW;
					Log.d("shopapp-android", "图片宽*高=" + w + "*" + h + "," + options.inSampleSize);
					options.inJustDecodeBounds = false;
					bm = BitmapFactory.decodeFile(
							currentFile.getAbsolutePath(), options);

					// 压缩到本地
					try {
						// Overwrites currentFile with the smaller JPEG, so the later upload sends
						// the reduced image.
						FileOutputStream out = new FileOutputStream(
								currentFile, false);
						bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();

						Log.i("shopapp-android", "压缩图片,并保存到本地");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				if (currentFile.exists()) {
					publishList.add(currentFile.getAbsolutePath());
					loadImages();
				}
			
			}
		}
	}

	/**
	 * index is the tile's 0-based grid position; it matches getAllUrls because the grid draws
	 * server images first and then local ones. Result code 140 brings deletions back to
	 * onActivityResult.
	 */
	public void startBrowseActivity(int index) {
		String[] allUrls = getAllUrls();
		if (allUrls.length != 0) {

			Intent intent = new Intent(RefundActivity.this,
					ImagePagerActivity.class);
			intent.putExtra("image_urls", allUrls);
			intent.putExtra("image_index", index);
			intent.putExtra("showOptionBtn", "2");
			startActivityForResult(intent, 140);
		}
	}

	public String[] getAllUrls() {
		String[] allUrls = new String[publishList.size()];

		// 加载http URL的图片
		String[] httpUrls = getHttpUrls(publishList);
		for (int i = 0; i < httpUrls.length; i++) {
			allUrls[i] = httpUrls[i];
		}

		// 加载本地目录path
		String[] localPathUrls = getLocalUrls(publishList);
		for (int i = 0; i < localPathUrls.length; i++) {
			allUrls[httpUrls.length + i] = localPathUrls[i];
		}
		return allUrls;
	}

	// 转化url,判断是否是本地
	public String[] getLocalUrls(List<String> publishList) {
		List<String> localUrls = new ArrayList<String>();
		for (int i = 0; i < publishList.size(); i++) {
			String item = publishList.get(i);
			if (!item.startsWith("http")) {
				localUrls.add("file:///" + item);
			}
		}
		return list2Array(localUrls);
	}

	// 转化url,判断是否是http
	public String[] getHttpUrls(List<String> publishList) {
		List<String> httpUrls = new ArrayList<String>();
		for (int i = 0; i < publishList.size(); i++) {
			String item = publishList.get(i);
			if (item.startsWith("http")) {
				httpUrls.add(item);
			}
		}
		return list2Array(httpUrls);
	}

	// 显示图片
	public void loadImages() {
		tileCount = 0;
		layout_publish_imgs.removeAllViews();
		if (publishList.size() == 0) {
			putImgToLayout(null, null, 2);
		} else {
			try {
				// 没有服务器图片或已有缓存时,直接显示缓存和本地图片
				String[] http = getHttpUrls(publishList);

				if (http.length == 0 || cachBitmapList.size() != 0) {

					// Only cached images count toward the add-tile check here; putImgToLayout also
					// drops the add tile after position five.
					int cachedCount = cachBitmapList.size();
					for (int i = 0; i < cachBitmapList.size(); i++) {
						String key = cachNameList.get(i);
						Bitmap b = cachBitmapList.get(i);
						putImgToLayout(b, key, 2);
					}

					String[] local = getLocalUrls(publishList);
					for (int i = 0; i < local.length; i++) {
						String key = local[i].replace("file:///", "");
						File f = new File(key);
						Uri uri = Uri.fromFile(f);

						Bitmap bm = BitmapUtils.compressBitmap(getContentResolver()
								.openInputStream(uri), 200);

						putImgToLayout(bm, key, 2);
					}
					
					// 补上加号
					if (cachedCount < 5) {
						putImgToLayout(null, null, 2);
					}
					
					return;
				} else {
					ArtWorksImageDownloadUtils task = new ArtWorksImageDownloadUtils(layout_publish_imgs, 4);
					task.execute(new String[][] { getHttpUrls(publishList) });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 服务器加载图片的回调函数
	public void imagesLoadCallback(List<Bitmap> imagesList,
			List<String> imgUrlsList) {
		String[] imageURLS = getHttpUrls(publishList);
		for (int i = 0; i < imagesList.size(); i++) {
			Bitmap bitmap = imagesList.get(i);
			putImgToLayout(bitmap, imageURLS[i], 2);
			cachBitmapList.add(bitmap);
			cachNameList.add(imgUrlsList.get(i));
		}
		// 补上加号
		if (imagesList.size() < 5) {
			putImgToLayout(null, null, 2);
		}
	}

	// 图片逐个加入到显示容器
	private void putImgToLayout(Bitmap bm, String filePath, int typeFlag) {

		final int index = tileCount++;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Tile size comes from the screen. On 1080x1920 the image is (1080-200)/3 = 293 by
		// (1920-640)/4 = 320, inside a 323x350 container.
		int viewWidth = (screenWidth - 200) / 3;
		int viewHeigth = (screenHeight - 640) / 4;

		final ArtWorkImageView img = new ArtWorkImageView(this, viewWidth,
				viewHeigth, 2);
		RelativeLayout pictrueLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams pictrueParams = new RelativeLayout.LayoutParams(
				viewWidth + 30,
				viewHeigth + 30);

		RelativeLayout.LayoutParams compParams = new RelativeLayout.LayoutParams(
				viewWidth, viewHeigth);
		compParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		compParams.leftMargin = 10;
		compParams.topMargin = 10;

		// 有图片时点击浏览大图
		if (bm != null) {
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					RefundActivity.this.startBrowseActivity(index);
				}
			});
		} else {// 没有图片时作为添加图片的按钮
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					RefundActivity.this.openCamera(img, "publish");
				}
			});
		}

		// 每行三张,按列分配位置
		if (tileCount % 3 == 1) {
			pictrueParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (tileCount % 3 == 2) {
			pictrueParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else if (tileCount % 3 == 0) {
			pictrueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		// 第一行靠顶部,其余行排在上一行之下
		if (tileCount < 4) {
			pictrueParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			// Positions 4 to 6 anchor below the child at index tileCount%3 (1, 2 and 0). All of
			// these are first-row tiles of equal height, so they give the same row.
			pictrueParams.addRule(RelativeLayout.BELOW,
					layout_publish_imgs
							.getChildAt(tileCount % 3)
							.getId());
		}

		pictrueParams.leftMargin = 15;
		pictrueParams.topMargin = 15;

		// 设置批量组件的布局
		img.setLayoutParams(compParams);
		pictrueLayout.setLayoutParams(pictrueParams);
		// Ids run from 1 in insertion order, so the child at index i has id i+1, which the BELOW
		// rule above relies on.
		pictrueLayout.setId(tileCount);

		if (bm != null) {
			img.setImageBitmap(bm);
			img.setBackgroundResource(R.drawable.artworks_bg);
			ImageView deleteView = new ImageView(this);
			RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(
					60,
					60);
			deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			deleteParams.rightMargin = 5;
			deleteParams.topMargin = 5;

			deleteView.setImageResource(R.drawable.delete);
			deleteView.setLayoutParams(deleteParams);
			deleteView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RefundActivity.this.delete(index);
				}
			});
			pictrueLayout.addView(img);
			pictrueLayout.addView(deleteView);
		} else {
			img.setImageResource(R.drawable.addworks);
			pictrueLayout.addView(img);
		}

		// 有图的时候加入
		if (bm != null) {
			layout_publish_imgs.addView(pictrueLayout);
		} else {
			// 没有图时,加号最多放在第五个位置
			if (tileCount <= 5) {
				layout_publish_imgs.addView(pictrueLayout);
			}
		}
	}
	
	/**
	 * Builds one row per refundable goods: a check icon, a thumbnail, the name, the price, the
	 * ordered count and a minus/plus stepper. Their click handlers keep goodsInfo and maxPrice in
	 * step. An empty list only shows a "no goods" message.
	 */
	public void init(List<OrdersGoodsRelation> dataList) {
		// View ids inside each row's RelativeLayout, used by the RIGHT_OF and BELOW rules; they go
		// up by four per row, so row one uses 1 to 4 and row two 5 to 8.
		int i = 1;
		if(dataList.size() == 0) {
			
			LinearLayout linear = new LinearLayout(this);
			LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)getRawSize(50.0F));
			linear.setLayoutParams(params);
			linear.setOrientation(LinearLayout.VERTICAL);
			linear.setGravity(Gravity.CENTER);
			
			TextView view = new TextView(this);
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
			view.setText("没有商品可供选择");
			view.setGravity(Gravity.CENTER_HORIZONTAL);
			
			linear.addView(view);
			
			this.refund_goods_list.addView(linear);
			
		}
		for (int j=0;j<dataList.size();j++) {
			final EditText editText = new EditText(this);
			OrdersGoodsRelation goods = dataList.get(j);
			// Each row overwrites the serial, so the last goods in the list sets the ordersSerial
			// that doPublish sends.
			ordersSerial = goods.getOrdersSerial();
			
			LinearLayout linear = new LinearLayout(this);
			LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linear.setLayoutParams(params);
			linear.setOrientation(LinearLayout.HORIZONTAL);
			
			final ImageView imageView = new ImageView(this);
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageView.setPadding((int)getRawSize(15.0F), (int)getRawSize(15.0F), (int)getRawSize(15.0F), (int)getRawSize(15.0F));
			imageView.setImageResource(R.drawable.refund_select);
			imageView.setLayoutParams(params);
			
			// The relation id doubles as the goodsInfo key, so the click handlers find their entry
			// through imageView.getId().
			imageView.setId(dataList.get(j).getId());
			
			final BigDecimal price = goods.getPrice();
			
			final int count = dataList.get(j).getCount();			
			
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!goodsInfo.containsKey(imageView.getId())) {
						imageView.setImageResource(R.drawable.refund_select_check);
						goodsInfo.put(imageView.getId(), Integer.parseInt(String.valueOf(editText.getText())));
						
						// The unit refund is the price minus the coupon share in proportion to
						// price: price - coupon*price/(total-postage), with the division rounded
						// up to seven places. For coupon 5, total 110, postage 10, price 20 and
						// quantity 2: 100/100 = 1, so 19 per unit and 38.00 added to maxPrice.
						// When total equals postage, no coupon share is taken off.
						BigDecimal priceBd = couponPrice.multiply(price);
						BigDecimal totalWithoutPostage = totalPrice.subtract(postagePrice);
						priceBd = totalWithoutPostage.signum() == 0 ? BigDecimal.ZERO : priceBd.divide(totalWithoutPostage, 7, BigDecimal.ROUND_UP);
						priceBd = price.subtract(priceBd);
						priceBd = priceBd.multiply(new BigDecimal(Integer.parseInt(String.valueOf(editText.getText()))));
						maxPrice = maxPrice.add(priceBd).setScale(2, BigDecimal.ROUND_HALF_UP);
					} else {
						// Unticking subtracts the unit refund times the quantity shown now; the
						// stepper keeps that in line with what was added.
						imageView.setImageResource(R.drawable.refund_select);
						goodsInfo.remove(imageView.getId());
						
						BigDecimal priceBd = couponPrice.multiply(price);
						BigDecimal totalWithoutPostage = totalPrice.subtract(postagePrice);
						priceBd = totalWithoutPostage.signum() == 0 ? BigDecimal.ZERO : priceBd.divide(totalWithoutPostage, 7, BigDecimal.ROUND_UP);
						priceBd = price.subtract(priceBd);
						priceBd = priceBd.multiply(new BigDecimal(Integer.parseInt(String.valueOf(editText.getText()))));
						maxPrice = maxPrice.subtract(priceBd).setScale(2, BigDecimal.ROUND_HALF_UP);
					}
					
					maxPriceText.setText("最高可退" + String.valueOf(maxPrice) + "元");
				}
			});
			
			linear.addView(imageView);
			
			RelativeLayout relativeLayout = new RelativeLayout(this);
			LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			relativeParams.setMargins((int)getRawSize(10.0F), (int)getRawSize(10.0F), (int)getRawSize(10.0F), (int)getRawSize(10.0F));
			relativeLayout.setLayoutParams(relativeParams);
			relativeLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			relativeLayout.setPadding((int)getRawSize(10.0F), (int)getRawSize(10.0F), (int)getRawSize(10.0F), (int)getRawSize(10.0F));
			
			ImageView goodsImageView = new ImageView(this);
			RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams((int)getRawSize(70.0F), (int)getRawSize(60.0F));
			goodsImageView.setPadding((int)getRawSize(5.0F), (int)getRawSize(5.0F), (int)getRawSize(5.0F), (int)getRawSize(5.0F));
			rparams.rightMargin = (int)getRawSize(10.0F);
			
			String imgUrl = "http://img.shopapp.example" + dataList.get(j).getImgUrl();
			imgUrl = thumbnailUrl(imgUrl);
			
			final String url = imgUrl;
			// The thumbnail is fetched off the main thread and set through post on the UI thread;
			// any failure is ignored and the image stays empty.
			new Thread() {
				public void run() {
					try{
						URL imageURL = new URL(url);
						final Bitmap bm = BitmapUtils.compressBitmap(imageURL.openStream(),200);
						// 在主线程中设置图片
						goodsImageView.post(new Runnable() {
							public void run() {
								goodsImageView.setImageBitmap(bm);
							}
						});
					}catch(Exception ex){
						
					}
				};
			}.start();
			
			
			goodsImageView.setLayoutParams(rparams);
			goodsImageView.setId(i);
			relativeLayout.addView(goodsImageView);
			
			++i;
			
			TextView nameText = new TextView(this);
			RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			nameParams.addRule(RelativeLayout.RIGHT_OF, goodsImageView.getId());
			nameText.setLayoutParams(nameParams);
			
			nameText.setId(i);
			nameText.setLines(2);
			nameText.setEllipsize(TextUtils.TruncateAt.END);
			
			nameText.setText(dataList.get(j).getRelateName());
			relativeLayout.addView(nameText);
			
			++i;
			
			TextView priceText = new TextView(this);
			RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			priceParams.addRule(RelativeLayout.RIGHT_OF, goodsImageView.getId());
			priceParams.addRule(RelativeLayout.BELOW, nameText.getId());
			priceText.setLayoutParams(priceParams);
			
			priceText.setId(i);
			priceText.setText("¥" + dataList.get(j).getPrice());
			priceText.setTextColor(getResources().getColor(R.color.black));
			relativeLayout.addView(priceText);
			
			++i;
			
			TextView countText = new TextView(this);
			RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			countParams.addRule(RelativeLayout.RIGHT_OF, priceText.getId());
			countParams.addRule(RelativeLayout.BELOW, nameText.getId());
			countText.setLayoutParams(countParams);
			
			countText.setId(i);
			countText.setText(" X " + dataList.get(j).getCount());
			relativeLayout.addView(countText);
			
			++i;
			
			LinearLayout minusAndPlusLinear = new LinearLayout(this);
			RelativeLayout.LayoutParams minusAndPlusParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			minusAndPlusParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			minusAndPlusParams.addRule(RelativeLayout.BELOW, nameText.getId());
			minusAndPlusLinear.setLayoutParams(minusAndPlusParams);
			minusAndPlusLinear.setOrientation(LinearLayout.HORIZONTAL);
			
			ImageView imageMinus = new ImageView(this);
			imageMinus.setImageResource(R.drawable.refund_off);
			LinearLayout.LayoutParams imageMinusParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageMinus.setLayoutParams(imageMinusParams);
			minusAndPlusLinear.addView(imageMinus);
			
			LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams((int)getRawSize(60.0F), (int)getRawSize(30.0F));
			editText.setTextSize(13.0F);
			// Not focusable, so only the minus and plus buttons change the quantity, which stays
			// between 1 and the ordered count.
			editText.setFocusable(false);
			editText.setPadding(0, 0, 0, 0);
			editText.setGravity(Gravity.CENTER);
			editText.setText(dataList.get(j).getCount()+"");
			editText.setLayoutParams(editTextParams);
			minusAndPlusLinear.addView(editText);
			
			ImageView imagePlus = new ImageView(this);
			imagePlus.setImageResource(R.drawable.refund_add);
			imagePlus.setLayoutParams(imageMinusParams);
			minusAndPlusLinear.addView(imagePlus);
			
			imageMinus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int current = Integer.parseInt(editText.getText().toString());
					
					if(current > 1) {
						editText.setText(String.valueOf((current - 1)));
					} else {
						return ;
					}
					// For a ticked goods, one step changes maxPrice by exactly one unit refund; an
					// unticked goods only changes its displayed count, which is applied when it is
					// ticked.
					if(goodsInfo.containsKey(imageView.getId())) {
						goodsInfo.put(imageView.getId(), Integer.parseInt(String.valueOf(editText.getText())));
						
						BigDecimal priceBd = couponPrice.multiply(price);
						BigDecimal totalWithoutPostage = totalPrice.subtract(postagePrice);
						priceBd = totalWithoutPostage.signum() == 0 ? BigDecimal.ZERO : priceBd.divide(totalWithoutPostage, 7, BigDecimal.ROUND_UP);
						priceBd = price.subtract(priceBd);
						
						maxPrice = maxPrice.subtract(priceBd).setScale(2, BigDecimal.ROUND_HALF_UP);
						
						maxPriceText.setText("最高可退" + String.valueOf(maxPrice) + "元");
					}
				}
			});
			
			imagePlus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int current = Integer.parseInt(editText.getText().toString());
					
					// count is the ordered quantity, the upper limit for the stepper.
					if(count > current) {
						editText.setText(String.valueOf((current + 1)));
					} else {
						return ;
					}
					if(goodsInfo.containsKey(imageView.getId())) {
						
						goodsInfo.put(imageView.getId(), Integer.parseInt(String.valueOf(editText.getText())));
						
						BigDecimal priceBd = couponPrice.multiply(price);
						BigDecimal totalWithoutPostage = totalPrice.subtract(postagePrice);
						priceBd = totalWithoutPostage.signum() == 0 ? BigDecimal.ZERO : priceBd.divide(totalWithoutPostage, 7, BigDecimal.ROUND_UP);
						priceBd = price.subtract(priceBd);
						
						maxPrice = maxPrice.add(priceBd).setScale(2, BigDecimal.ROUND_HALF_UP);
						
						maxPriceText.setText("最高可退" + String.valueOf(maxPrice) + "元");
					}
					
				}
			});
			
			relativeLayout.addView(minusAndPlusLinear);
			
			linear.addView(relativeLayout);
			
			this.refund_goods_list.addView(linear);
		}
		
		
	}
	
	public String[] list2Array(List<String> list) {
		String[] s = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			s[i] = list.get(i);
		}
		return s;
	}

	/**
	 * 合并已上传图片与传入的图片列表,并设置图片类型
	 */
	public List<ArtPicJSON> getUpdateImagesList(List<ArtPicJSON> pubishImages) {
		List<ArtPicJSON> alllist = new ArrayList<ArtPicJSON>();
		alllist.addAll(updateList);
		if (pubishImages != null) {
			alllist.addAll(pubishImages);
		}
		for (ArtPicJSON json : alllist) {
			json.setPic_type("2");
		}
		return alllist;
	}

	/**
	 * 判断用户操作如果被删除了这个其中的一张图片时候,则把该图片放入去掉的列表
	 * 
	 * @param deleteFileName
	 */
	public void setNeedDeletePicList(String deleteFileName) {
		if(deleteFileName.startsWith("http")) {
			needDeleteFileList.add(deleteFileName);
		}
	}

	/**
	 * Removes the cached bitmap and name at the same index, so the two lists stay aligned.
	 */
	private void updateTempBitmaps(String deleteFileName) {
		for (int i = 0; i < cachNameList.size(); i++) {
			String name = cachNameList.get(i);
			if (name.equals(deleteFileName)) {
				cachBitmapList.remove(i);
				cachNameList.remove(i);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (progress!=null){
			dismiss();	
		}
		
	}

	/**
	 * Builds the form body. The picture list is updateList plus the parsed upload result. goodsIds
	 * and goodsCounts are filled in one pass over goodsInfo, so the i-th id matches the i-th
	 * count: {12→2, 15→1} gives "12 15 " and "2 1 ", in map iteration order. imgUrl is appended
	 * only when at least one picture exists.
	 */
	private void doPublish() {
		String price = refund_price.getText().toString();
		String reason = et_text.getText().toString();
		
		StringBuilder params = new StringBuilder();
		List<ArtPicJSON> detailPics = new ArrayList<ArtPicJSON>(updateList);
		// 把上传成功的图片加入本次提交的图片列表
		if (!StringUtils.isBlank(detailPic)) {
			Type desListType = new TypeToken<List<ArtPicJSON>>() {
			}.getType();
			List<ArtPicJSON> uploadData = JsonUtils
					.stringToJson(detailPic, desListType);
			for (ArtPicJSON pi : uploadData) {
				detailPics.add(pi);
			}
		}
		String deleteImages = JsonUtils.toJsonString(needDeleteFileList);
		
		String goodsIds = "";
		String goodsCounts = "";
		
		for(Map.Entry<Integer, Integer> entry : goodsInfo.entrySet()) {
			goodsIds += entry.getKey() + " ";
			goodsCounts += entry.getValue() + " ";
		}
		
		params.append("price="+StringUtils.urlEncode(price)+"&type="+refundType+"&reasonCode="+selectNewCode+"&info="+StringUtils.urlEncode(reason)+"&goodsIds="+goodsIds+"&goodsCounts="+goodsCounts+"&orderSerial="+ordersSerial);
		
		if (detailPics.size() > 0) {
			params.append("&imgUrl="
					+ JsonUtils.toJsonString(detailPics));
		}
		
		WebUtils webUtils = new WebUtils(this, "publishRefundInfo");
		webUtils.execute(new String[]{ "http://app.shopapp.example/refund/doInsert.htm", "POST",params.toString()});
	}

	/**
	 * After the user confirms, the tile index is mapped to its entry through getAllUrls, which has
	 * the same order as the grid. The entry is removed from every list, and the grid is redrawn.
	 */
	private void delete(final int index) {

		confirm("您确认要删除?",
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String[] urls = getAllUrls();
						String deleteFileName = urls[index].replace("file:///",
								"");
						publishList.remove(deleteFileName);

						// 从已上传列表中移除该图片
						Iterator<ArtPicJSON> ite = updateList.iterator();
						while (ite.hasNext()) {
							ArtPicJSON item = ite.next();
							if (deleteFileName.contains(item.getPic_path())) {
								ite.remove();
							}
						}

						// 保存服务器删除列表
						setNeedDeletePicList(deleteFileName);
						// 更新缓存的图片列表
						
						if(deleteFileName.contains("http")) {
							// Server images are cached under their thumbnail form, so the name is
							// changed the same way before the cache lookup.
							updateTempBitmaps(thumbnailUrl(deleteFileName));
						} else {
							updateTempBitmaps(deleteFileName);
						}
						loadImages();

						dialog.dismiss();
					}
				});
	}

	private String thumbnailUrl(String url) {
		return url.substring(0, url.lastIndexOf("."))+"@200_200"+url.substring(url.lastIndexOf("."));
	}
}
