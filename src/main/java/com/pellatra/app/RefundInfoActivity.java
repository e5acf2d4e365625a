/*
 * Runs the after-sales refund form for one order item. onCreate reads the item id, order status
 * and total price from the "param" extra, then asks the server for an existing refund record under
 * the "init" tag. httpCallBack routes each reply by its tag: "init" fills the form, "reason"
 * rebuilds the reason spinner, "detailPic" receives uploaded image data and "publishRefundInfo"
 * ends the screen. publishList holds remote image URLs and local file paths side by side, and the
 * thumbnail tiles are redrawn from it by loadImages. When local photos exist, submission waits
 * until uploadIndex falls back to zero after the upload reply, and only then does doPublish post
 * the form.
 */
package com.pellatra.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.pellatra.app.bean.RefundInfo;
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
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退货信息表单
 * 
 */
public class RefundInfoActivity extends HeaderBar implements HttpRequestCallBack {

	private TextView publishTitle;

	private Button publishBtn;

	private EditText refund_price;

	private EditText et_text;

	private RelativeLayout layout_publish_imgs;

	/**
	 * Remote entries start with "http" and local entries are absolute file paths; getHttpUrls and
	 * getLocalUrls split the list on that prefix.
	 */
	private List<String> publishList = new ArrayList<String>();

	/**
	 * Only remote URLs are collected here, by setNeedDeletePicList, and the list is sent as
	 * deleteImageArr on submit.
	 */
	private List<String> needDeleteFileList = new ArrayList<String>();

	/**
	 * Counts the tiles placed since the last loadImages; putImgToLayout uses it as the tile index,
	 * the grid position and the view id.
	 */
	int tileCount = 0;

	/**
	 * Raw result of the image upload, parsed in doPublish as a JSON list of ArtPicJSON; reset to
	 * empty on each submit.
	 */
	private String detailPic = "";

	Intent requestIntent = null;

	/**
	 * Pictures already stored on the server for this refund, taken from the "init" record; an
	 * entry is removed when a publishList entry containing its pic_path is deleted.
	 */
	List<ArtPicJSON> updateList = new ArrayList<ArtPicJSON>();

	/**
	 * Parallel lists: the bitmap at index i belongs to the name at index i, so they must always be
	 * added to and removed from together.
	 */
	List<String> cachNameList = new ArrayList<String>();
	List<Bitmap> cachBitmapList = new ArrayList<Bitmap>();

	private Button refund_price_tab;//退款

	private TextView refund_price_x;//退款

	private Button refund_goods_tab;//退货

	private TextView refund_goods_x;//退货

	private LinearLayout refund_tab_layout;//退，退货选择

	private Spinner refund_reason;

	private String ordersRelationGoodsId;//订单商品ID

	/**
	 * The value "2" hides the refund/return type tabs.
	 */
	private String orderStauts;

	/**
	 * Upper bound for the refund amount; a blank value skips that check.
	 */
	private String totalPrice;//商品总价
	
	/**
	 * Number of pending upload batches; all local files go into one batch, so it is only ever 0 or
	 * 1 here.
	 */
	private int uploadIndex = 0;

	/**
	 * selectCode preselects the saved reason when the spinner is built; selectNewCode holds the
	 * key chosen at submit time for doPublish.
	 */
	private String selectCode = "";
	private String selectNewCode = "";

	/**
	 * Greater than zero only for an existing record, in which case doPublish sends it as id.
	 */
	private int refundInfoId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_info);

		init();
		leftAreaSetShow("true");
		rightAreaSetShow("false");

		publishTitle = findViewById(R.id.title);
		publishTitle.setText("申请售后");
		publishBtn = findViewById(R.id.button_publish);
		layout_publish_imgs = findViewById(R.id.layout_publish_imgs);

		requestIntent = getIntent();

		String param = requestIntent.getStringExtra("param");

		// param must contain at least two '#' separators, e.g. "15#1#99.5"; the -1 limit keeps
		// trailing empty fields, so "15#2#" gives a totalPrice of "".
		ordersRelationGoodsId = param.split("#")[0];
		orderStauts = param.split("#", -1)[1];
		totalPrice = param.split("#", -1)[2];

		deletePublishImageFile();
		// With publishList still empty this draws only the add tile.
		loadImages();
		// 获取退货理由
		refund_price_tab = findViewById(R.id.refund_price_tab);
		refund_price_x = findViewById(R.id.refund_price_x);
		refund_goods_tab = findViewById(R.id.refund_goods_tab);
		refund_goods_x = findViewById(R.id.refund_goods_x);

		refund_reason = findViewById(R.id.refund_reason);

		refund_price = findViewById(R.id.refund_price);
		et_text = findViewById(R.id.et_text);
		refund_tab_layout = findViewById(R.id.refund_tab_layout);

		WebUtils web = new WebUtils(RefundInfoActivity.this, "init");
		// If the reply has no record, httpCallBack loads the refund-only reasons instead.
		web.execute("http://app.gallery.example/refundInfo/getRefundInfo.htm?ordersRelationGoodsId=" + ordersRelationGoodsId, "GET");

		if ("2".equals(orderStauts)) {
			refund_tab_layout.setVisibility(View.GONE);
		}

		refundInfoOnClick();

	}

	// 控制事件
	public void refundInfoOnClick() {
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RefundInfoActivity.this.finish();
			}
		});

		// Which marker is visible is the form's state: doPublish sends type 2 when refund_price_x
		// is visible and 1 otherwise. Each tab also reloads the reason list, which replaces the
		// spinner adapter.
		refund_price_tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refund_price_tab.setTextColor(getResources().getColor(R.color.but));
				refund_price_x.setVisibility(View.VISIBLE);
				refund_goods_tab.setTextColor(getResources().getColor(R.color.grayFont));
				refund_goods_x.setVisibility(View.GONE);
				WebUtils web = new WebUtils(RefundInfoActivity.this, "reason");
				web.execute("http://app.gallery.example/ajaxRefundPriceCategory.htm", "GET");
			}
		});

		refund_goods_tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refund_price_tab.setTextColor(getResources().getColor(R.color.grayFont));
				refund_price_x.setVisibility(View.GONE);
				refund_goods_tab.setTextColor(getResources().getColor(R.color.but));
				refund_goods_x.setVisibility(View.VISIBLE);
				WebUtils web = new WebUtils(RefundInfoActivity.this, "reason");
				web.execute("http://app.gallery.example/ajaxRefundGoodsCategory.htm", "GET");
			}
		});
		//提交
		publishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				publishOnClick();
			}
		});
	}

	// 提交事件
	public void publishOnClick() {

		String price = refund_price.getText().toString();

		String reason = et_text.getText().toString();

		ItemsPair pair = (ItemsPair) refund_reason.getSelectedItem();

		// Key "0" is the "请选择" placeholder that httpCallBack always puts at position 0.
		if (pair == null || "0".equals(pair.getKey())) {
			alert("请选择退款原因");
			return;
		}

		// The "." check comes before Double.valueOf, which would throw on it. For example, "0" is
		// rejected here, and "12.5" against a totalPrice of "10" is rejected by the next check.
		if (StringUtils.isBlank(price) || ".".equals(price) || Double.valueOf(price) <= 0) {
			alert("请输入正确的金额");
			return;
		}
		if (StringUtils.isNotBlank(totalPrice) && Double.valueOf(price) > Double.valueOf(totalPrice)) {
			alert("退款金额不能超过：" + totalPrice + "元");
			return;
		}
		if (reason.length() > 200) {
			alert("退款说明不能超过200个字");
			return;
		}
		// Kept in a field because doPublish may run later, from the upload callback.
		selectNewCode = pair.getKey();
		// Reset so a count or upload result from an earlier attempt does not carry over.
		uploadIndex = 0;
		detailPic = "";
		// 上传图片

		String[] local = this.getLocalUrls(publishList);
		if (local.length > 0) {
			UploadImageUtils utils = new UploadImageUtils(this, "detailPic");
			List<File> uploadFiles = new ArrayList<File>();
			for (int i = 0; i < local.length; i++) {
				uploadFiles.add(new File(local[i].replace("file:///", "")));
			}
			utils.execute(uploadFiles);
			uploadIndex++;
		}
		// Without local files the form is posted at once; otherwise a progress dialog is shown
		// until the "detailPic" reply arrives.
		if (uploadIndex == 0) {
			doPublish();
		} else {
			showProcess();
		}
	}

	// 回调
	@Override
	public void httpCallBack(String result, String whichRequest) {
		try {
			if ("init".equals(whichRequest)) {
				Type t = new TypeToken<JsonResponse<RefundInfo>>() {
				}.getType();
				JsonResponse<RefundInfo> response = JsonUtils.stringToJson(result, t);
				if (response.isSuccess()) {
					// A successful reply with no record means no refund exists yet, so the
					// refund-only reasons are loaded by default.
					if (response.getResult() != null) {
						init(response.getResult());
					} else {

						WebUtils web = new WebUtils(RefundInfoActivity.this, "reason");
						web.execute("http://app.gallery.example/ajaxRefundPriceCategory.htm", "GET");
					}
				}
			} else if ("reason".equals(whichRequest)) {
				JSONObject object = new JSONObject(result);
				JSONArray jsonArray = object.getJSONArray("list");
				// The array is one longer than the list to make room for the placeholder, so a
				// matched reason's index is offset by one. With three reasons and selectCode equal
				// to the second code, index becomes 2; with no match it stays 0.
				ItemsPair[] itemsPair = new ItemsPair[jsonArray.length() + 1];
				int index = 0;
				itemsPair[0] = new ItemsPair("0", "请选择");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject reason = (JSONObject) jsonArray.get(i);
					itemsPair[i + 1] = new ItemsPair(reason.getString("code"), reason.getString("name"));
					if (selectCode.equals(reason.getString("code"))) {
						index = i + 1;
					}
				}
				ArrayAdapter<ItemsPair> adapter = new ArrayAdapter<ItemsPair>(this, android.R.layout.simple_spinner_item, itemsPair);
				adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
				refund_reason.setAdapter(adapter);
				refund_reason.setSelection(index, true);
			} else if ("publishRefundInfo".equals(whichRequest)) {
				JsonResponse<String> response = JsonUtils.stringToJson(result, null);
				if (response.isSuccess()) {
					ToastUtils.show(RefundInfoActivity.this, response.getMessage());
					// After a successful post the local image state is cleared and RESULT_OK goes
					// back to the caller.
					deletePublishImageFile();
					publishList.clear();
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ToastUtils.show(RefundInfoActivity.this, response.getErrorMessage());
					// Closes the progress dialog opened in publishOnClick so the user can retry.
					dismiss();
				}
			} else {

				if ("detailPic".equals(whichRequest)) {
					detailPic = result;
					// Submission happens only when the last pending batch has reported back.
					uploadIndex--;
					if (uploadIndex == 0) {
						doPublish();
					}
				}

			}
		} catch (JSONException e) {
			// Only JSONException is caught, and it comes from parsing in the "reason" branch.
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 120 is ignored, 140 comes from the image browser opened by
		// startBrowseActivity, and any other code is treated as a new photo.
		if (resultCode == RESULT_OK && requestCode != 120) {
			if (requestCode == 140) {
				String type = data.getStringExtra("optType");
				if ("delete".equals(type)) {
					String deleteFileName = data.getStringExtra("deleteFileName");
					publishList.remove(deleteFileName);
					Iterator<ArtPicJSON> ite = updateList.iterator();
					while (ite.hasNext()) {
						ArtPicJSON item = ite.next();
						// A match uses contains because remote publishList entries are the image
						// host prefix followed by pic_path.
						if (deleteFileName.contains(item.getPic_path())) {
							ite.remove();
						}
					}
					// 更新要删除图片列表
					setNeedDeletePicList(deleteFileName);
					// 更新缓存图片列表
					updateTempBitmaps(deleteFileName);
					// 重新加载图片
					loadImages();
					return;
				}

			} else {

				Log.d("InfoActivity", " requestCode=" + requestCode + " , resultCode=" + resultCode + " , data=" + data
						+ ", whereOpenCamera=" + whereOpenCamera());

				// 拍照
				if (!currentFile.exists()) {
					BitmapUtils.copyFileByUri(data, getApplicationContext(), currentFile);
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the dimensions, so the size can be checked before
				// any pixels are loaded.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);
				int height = options.outHeight;
				int width = options.outWidth;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				int size = 1200;
				// Images larger than 1200 pixels on a side are downsampled. For a 4000×3000 photo,
				// h = 3000/1200+1 = 3 and w = 4000/1200+1 = 4, so inSampleSize is 4. Because of
				// the +1, an exact 2400 gives 3 rather than 2.
				if (height > size || width > size) {
					int h = height / size + 1;
					int w = width / size + 1;
					if (h > w) {
						options.inSampleSize = h;
					} else {
						options.inSampleSize = w;
					}
					Log.d("gallery-android", "图片宽*高=" + width + "*" + height + "," + options.inSampleSize);
					options.inJustDecodeBounds = false;//实际图片流暂时用于图片判断
					Bitmap bm = BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);
					try {
						FileOutputStream out = new FileOutputStream(currentFile, false);
						// The file is overwritten with the downsampled JPEG at quality 100; images
						// within 1200 pixels keep their original file.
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

				if (currentFile.exists()) {
					publishList.add(currentFile.getAbsolutePath());
					loadImages();
				}

			}
		}

	}

	/**
	 * index is the 0-based tile position, which lines up with getAllUrls because both list remote
	 * images first and local ones after.
	 */
	public void startBrowseActivity(int index) {
		String[] urls = getAllUrls();
		if (urls.length == 0) {
			return;
		}
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", index);
		intent.putExtra("showOptionBtn", "2");
		startActivityForResult(intent, 140);
	}

	/**
	 * Each entry falls into exactly one group, so the remote part followed by the local part fills
	 * the array exactly.
	 */
	public String[] getAllUrls() {
		String[] urls = new String[publishList.size()];
		String[] http = this.getHttpUrls(publishList);
		for (int i = 0; i < http.length; i++) {
			urls[i] = http[i];
		}
		String[] local = this.getLocalUrls(publishList);
		for (int i = 0; i < local.length; i++) {
			urls[http.length + i] = local[i];
		}
		return urls;
	}

	/**
	 * The parameter shadows the field of the same name; the result keeps publishList order.
	 */
	public String[] getLocalUrls(List<String> publishList) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < publishList.size(); i++) {
			String item = publishList.get(i);
			if (!item.startsWith("http")) {
				list.add("file:///" + item);
			}
		}
		return list2Array(list);
	}

	public String[] getHttpUrls(List<String> publishList) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < publishList.size(); i++) {
			String item = publishList.get(i);
			if (item.startsWith("http")) {
				list.add(item);
			}
		}
		return list2Array(list);
	}

	public void loadImages() {
		// Reset before redrawing, because putImgToLayout derives ids and positions from this
		// count.
		tileCount = 0;
		layout_publish_imgs.removeAllViews();
		if (publishList.size() == 0) {
			putImgToLayout(null, null, 2);
		} else {
			try {
				/**
				 * 1.如果当前没有http地址
				 * 2.如果已有缓存的bitmap
				 * 都是先从本地取
				 */
				if ((this.getHttpUrls(publishList)).length == 0 || cachBitmapList.size() != 0) {
					//把已下载并缓存过的粗放到布局当中
					for (int i = 0; i < cachBitmapList.size(); i++) {
						String fileName = cachNameList.get(i);
						Bitmap bitmap = cachBitmapList.get(i);
						putImgToLayout(bitmap, fileName, 2);
					}

					String[] localUrls = getLocalUrls(publishList);
					for (int i = 0; i < localUrls.length; i++) {
						String fileName = localUrls[i].replace("file:///", "");
						File localFile = new File(fileName);
						Uri uri = Uri.fromFile(localFile);
						// Local files are drawn as thumbnails via BitmapUtils.compressBitmap, and
						// the tile keeps the plain path.
						Bitmap image = BitmapUtils.compressBitmap(getContentResolver().openInputStream(uri), 200);
						putImgToLayout(image, fileName, 2);
					}
					// An add tile follows while fewer than five bitmaps are cached.
					if (cachBitmapList.size() < 5) {
						putImgToLayout(null, null, 2);
					}
				} else {
					ArtWorksImageDownloadUtils utils = new ArtWorksImageDownloadUtils(this.layout_publish_imgs, 4);
					utils.execute(this.getHttpUrls(publishList));
				}
			} catch (Exception e) {
				// Any failure, such as a local file that can no longer be opened, is only logged,
				// leaving the tiles drawn so far.
				e.printStackTrace();
			}
		}
	}

	/**
	 * list and urlList are read in parallel. The tile keeps the publishList URL at the same index,
	 * while the cache stores the urlList name, which delete matches in thumbnail form.
	 */
	public void imagesLoadCallback(List<Bitmap> list, List<String> urlList) {
		String[] urls = this.getHttpUrls(publishList);
		for (int i = 0; i < list.size(); i++) {
			Bitmap bitmap = list.get(i);
			putImgToLayout(bitmap, urls[i], 2);
			//把网络获取的原始图片放在缓存数组中
			cachBitmapList.add(bitmap);
			cachNameList.add(urlList.get(i));
		}
		if (list.size() < 5) {
			putImgToLayout(null, null, 2);
		}
	}

	private void putImgToLayout(Bitmap bitmap, String filePath, int type) {
		// index is 0-based and captured for the click handlers; after the increment tileCount is
		// 1-based.
		final int index = tileCount++;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// On a 1080×1920 screen a tile is (1080-200)/3 = 293 wide and (1920-640)/4 = 320 high.
		int width = (screenWidth - 200) / 3;
		int height = (screenHeight - 640) / 4;

		final ArtWorkImageView img = new ArtWorkImageView(this, width, height, 2);
		RelativeLayout relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width + 30, height + 30);
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(width, height);
		imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgParams.leftMargin = 10;
		imgParams.topMargin = 10;
		if (bitmap != null) {
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startBrowseActivity(index);
				}
			});
		} else {
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openCamera(img, "publish");
				}
			});
		}

		// Columns follow the 1-based count: 1 goes left, 2 centre, 3 right, then 4 left again, and
		// so on.
		if (tileCount % 3 == 1) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (tileCount % 3 == 2) {
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else if (tileCount % 3 == 0) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		// The first three tiles sit on the top row; later tiles use BELOW with the id of the child
		// at position tileCount % 3.
		if (tileCount < 4) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			lp.addRule(RelativeLayout.BELOW, layout_publish_imgs.getChildAt(tileCount % 3).getId());
		}
		lp.leftMargin = 15;
		lp.topMargin = 15;

		img.setLayoutParams(imgParams);
		relativeLayout.setLayoutParams(lp);

		// The id equals the 1-based count, which is what the BELOW rules of later tiles refer to.
		relativeLayout.setId(tileCount);

		// An image tile gets a delete badge that asks for confirmation; a null bitmap makes the
		// add tile, whose click opens the camera.
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
			img.setBackgroundResource(R.drawable.artworks_bg);
			ImageView deleteView = new ImageView(this);
			RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(60, 60);
			deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			deleteParams.rightMargin = 5;
			deleteParams.topMargin = 5;

			deleteView.setImageResource(R.drawable.delete);
			deleteView.setLayoutParams(deleteParams);
			deleteView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					delete(index);
				}
			});
			relativeLayout.addView(img);
			relativeLayout.addView(deleteView);
		} else {
			img.setImageResource(R.drawable.addworks);
			relativeLayout.addView(img);

		}

		// An add tile is dropped once it would be the sixth tile or later; for example, after five
		// images it gets tileCount 6 and is not added.
		if (bitmap != null || tileCount <= 5) {
			this.layout_publish_imgs.addView(relativeLayout);
		}
	}

	// 页面初始化
	public void init(RefundInfo refundInfo) {

		// Type 1 selects the return-goods tab and any other value keeps the refund-only tab,
		// matching the type mapping in doPublish.
		selectCode = refundInfo.getReasonCode();
		refundInfoId = refundInfo.getId();

		if (refundInfo.getType() == 1) {
			refund_price_tab.setTextColor(getResources().getColor(R.color.grayFont));
			refund_price_x.setVisibility(View.GONE);
			refund_goods_tab.setTextColor(getResources().getColor(R.color.but));
			refund_goods_x.setVisibility(View.VISIBLE);
			WebUtils web = new WebUtils(RefundInfoActivity.this, "reason");
			web.execute("http://app.gallery.example/ajaxRefundGoodsCategory.htm", "GET");
		} else {
			WebUtils web = new WebUtils(RefundInfoActivity.this, "reason");
			web.execute("http://app.gallery.example/ajaxRefundPriceCategory.htm", "GET");
		}

		refund_price.setText(refundInfo.getPrice() + "");
		et_text.setText(refundInfo.getInfo() + "");
		if (!StringUtils.isBlank(refundInfo.getImgUrl())) {
			Type t = new TypeToken<List<ArtPicJSON>>() {
			}.getType();
			// imgUrl holds a JSON list of ArtPicJSON; each pic_path is added to the image host
			// prefix to form publishList entries.
			List<ArtPicJSON> pics = JsonUtils.stringToJson(refundInfo.getImgUrl(), t);
			updateList = pics;
			for (int i = 0; i < pics.size(); i++) {
				ArtPicJSON item = pics.get(i);
				publishList.add("http://img.gallery.example" + item.getPic_path());
			}

		}
		//重新加载图片
		loadImages();

	}

	// 获取处理好的图片地址列表
	public List<ArtPicJSON> getUpdateImagesList(List<ArtPicJSON> list) {
		List<ArtPicJSON> all = new ArrayList<ArtPicJSON>();
		all.addAll(updateList);
		if (list != null) {
			all.addAll(list);
		}
		// Sets pic_type on the same objects held in updateList, not on copies.
		for (ArtPicJSON json : all) {
			json.setPic_type("2");
		}
		return all;
	}

	public void setNeedDeletePicList(String picPath) {
		// Only server-side pictures need deleting on the server; local files are just dropped from
		// the list.
		if (picPath.startsWith("http")) {
			needDeleteFileList.add(picPath);
		}
	}

	private void updateTempBitmaps(String filePath) {
		for (int i = 0; i < cachNameList.size(); i++) {
			// Matches on exact string equality and removes from both lists at the same index to
			// keep them aligned.
			if (cachNameList.get(i).equals(filePath)) {
				cachBitmapList.remove(i);
				cachNameList.remove(i);
			}
		}
	}

	public String[] list2Array(List<String> list) {
		String[] s = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			s[i] = list.get(i);
		}
		return s;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still open from showProcess when the screen closes during an upload
		// or post.
		if (progress != null) {
			this.dismiss();
		}
	}

	private void doPublish() {

		String price = refund_price.getText().toString();

		String reason = et_text.getText().toString();

		StringBuilder sb = new StringBuilder();
		// Copies updateList so that uploaded pictures added below do not pile up in the field
		// across retries.
		List<ArtPicJSON> detailPics = new ArrayList<ArtPicJSON>(updateList);
		if (!StringUtils.isBlank(detailPic)) {
			Type t = new TypeToken<List<ArtPicJSON>>() {
			}.getType();
			List<ArtPicJSON> pics = JsonUtils.stringToJson(detailPic, t);
			for (ArtPicJSON pic : pics) {
				detailPics.add(pic);
			}
		}
		String deletePics = JsonUtils.toJsonString(needDeleteFileList);
		// The id is sent only when updating an existing record.
		if (refundInfoId > 0) {
			sb.append("id=" + refundInfoId + "&");
		}
		int type;
		if (refund_price_x.getVisibility() == View.VISIBLE) {
			type = 2;
		} else {
			type = 1;
		}
		// Each value is URL-encoded as UTF-8 into a form body, and the integer type is appended as
		// is.
		sb.append("price=" + encodeParam(price) + "&reasonCode=" + encodeParam(selectNewCode) + "&info=" + encodeParam(reason) + "&imgUrl="
				+ encodeParam(JsonUtils.toJsonString(detailPics)) + "&deleteImageArr=" + encodeParam(deletePics) + "&ordersGoodsRelationId="
				+ encodeParam(ordersRelationGoodsId) + "&type=" + type);

		WebUtils webUtils = new WebUtils(RefundInfoActivity.this, "publishRefundInfo");
		webUtils.execute("http://app.gallery.example/refund/doInsert.htm", "POST", sb.toString());
	}

	private void delete(final int index) {
		confirm("您确认要删除?", new OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] urls = getAllUrls();
				String deleteFileName = urls[index].replace("file:///", "");
				publishList.remove(deleteFileName);
				Iterator<ArtPicJSON> ite = updateList.iterator();
				while (ite.hasNext()) {
					ArtPicJSON item = ite.next();
					if (deleteFileName.contains(item.getPic_path())) {
						ite.remove();
					}
				}
				// 更新要删除图片列表
				setNeedDeletePicList(deleteFileName);
				// 更新缓存图片列表

				//处理http
				if (deleteFileName.contains("http")) {
					updateTempBitmaps(thumbnailUrl(deleteFileName));
				} else {
					updateTempBitmaps(deleteFileName);
				}
				// 重新加载图片
				loadImages();
				// dialog is the confirmation opened by confirm above.
				dialog.dismiss();
			}

		});
	}

	private String encodeParam(String value) {
		// null becomes an empty parameter value.
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private String thumbnailUrl(String url) {
		return url.substring(0, url.lastIndexOf(".")) + "@200_200" + url.substring(url.lastIndexOf("."));
	}

}
