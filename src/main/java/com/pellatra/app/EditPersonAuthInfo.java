/*
 * Edits an existing personal authentication record. onCreate reads authId from the intent and
 * requests the record; httpCallBack routes the reply by its tag string to init(UserAuthInfo),
 * which fills the text fields and the single ID-card picture. The picture slot depends on
 * idcardPicList1 and picName1: loadImage1 redraws the idcard_pic1_imgs container from them,
 * onActivityResult replaces the entry after a camera or gallery pick, and the browse screen or
 * delete dialog removes it. Publishing validates the fields, uploads a local picture first, and
 * posts the form through doPublish only once the uploadIndex counter is back to zero.
 */
package com.pellatra.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pellatra.app.bean.ArtPicJSON;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.bean.UserAuthInfo;
import com.pellatra.app.browse.ImagePagerActivity;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.ArtWorksImageDownloadUtils;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Members such as init, alert, confirm, dialog, progress, showProcess, dismiss, openCamera,
 * backLayout, currentFile and currentFileType are not declared here and come from the HeaderBar
 * hierarchy.
 */
public class EditPersonAuthInfo extends HeaderBar implements HttpRequestCallBack {
	/**
	 * tags
	 */
	protected static final String TAG = "personAuth";
	/**
	 * UI elements
	 */
	private TextView publishTitle;
	/**
	 * Cleared and refilled with a single tile by each loadImage1 call.
	 */
	private RelativeLayout idcard_pic1_imgs;

	private EditText shopName_val, name_val, mobile_v, idcard_val;
	private Button button_publish;
	private PopupWindow pop;
	private View view;

	/**
	 * An empty string means no picture, and putImgToLayout then draws the placeholder. It holds a
	 * full http URL after init and an absolute local path after a pick.
	 */
	private String picName1 = "";

	/**
	 * Holds at most one picture in the code shown here, because onActivityResult adds when the
	 * list is empty and otherwise overwrites index 0. Entries starting with "http" are server
	 * images; any other entry is a local absolute path.
	 */
	private List<String> idcardPicList1 = new ArrayList<String>();
	/**
	 * Posted as the idcardPic1 form value. init sets it to a one-element JSON array holding the
	 * server path, and a finished upload replaces it with the raw upload reply.
	 */
	private String idcardPic1 = "";
	/**
	 * parameter
	 */
	private List<String> publishList = new ArrayList<String>();
	/**
	 * Receives only http paths, through setNeedDeletePicList, when the browse screen reports a
	 * deletion.
	 */
	private List<String> needDeleteFileList = new ArrayList<String>();
	private JSONArray jsonArray;

	int tileCount = 0;

	Intent requestIntent = null;

	String authId = "";

	/**
	 * Entries whose pic_path occurs inside a deleted file name are dropped in onActivityResult;
	 * getUpdateImagesList reads the rest.
	 */
	List<ArtPicJSON> updateList = new ArrayList<ArtPicJSON>();
	/**
	 * 缓存已下载以图片文件名和图片
	 */
	List<String> cachNameList = new ArrayList<String>();
	/**
	 * These are parallel lists: name i belongs to bitmap i. The "Main" pair is filled by
	 * mainImgLoadCallback and cleared whenever the picture is removed.
	 */
	List<Bitmap> cachBitmapList = new ArrayList<Bitmap>();
	List<String> cachNameMainList = new ArrayList<String>();
	List<Bitmap> cachBitmapMainList = new ArrayList<Bitmap>();

	/**
	 * Number of uploads still running. publishOnClick increments it once it starts an upload, and
	 * the "idcardPic1" reply decrements it; doPublish runs only when it reaches 0.
	 */
	private int uploadIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_auth);
		init();// 通用设置
		// Header bar设定
		leftAreaSetShow("true");// 左侧区域按钮显示？
		publishTitle = findViewById(R.id.title);

		publishTitle = findViewById(R.id.title);
		publishTitle.setText("个人认证");
		idcard_pic1_imgs = findViewById(R.id.idcard_pic1_imgs);
		shopName_val = findViewById(R.id.shopName_val);
		name_val = findViewById(R.id.name_val);
		mobile_v = findViewById(R.id.mobile_v);
		idcard_val = findViewById(R.id.idcard_val);
		button_publish = findViewById(R.id.button_publish);
		/**
		 * 下拉列表相关
		 */
		view = LayoutInflater.from(EditPersonAuthInfo.this).inflate(
				R.layout.view_works_type, null);
		// Full-screen focusable popup. The catch-all branch of httpCallBack shows it through
		// popShow.
		pop = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		// 点击空白区域主动取消popupWindow 必须设置
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		authClickEvent();
		requestIntent = getIntent();
		// The caller must put a Bundle named "bundle" holding "authId" into the intent, otherwise
		// getBundleExtra returns null and this line throws.
		authId = requestIntent.getBundleExtra("bundle").getString("authId");
		// The "init" tag sends the reply to the first branch of httpCallBack.
		WebUtils web = new WebUtils(EditPersonAuthInfo.this, "init");
		web.execute("http://app.gallery.example"
				+ "/userAuthInfo/getAuth.htm?id="
				+ authId, "GET");
	}

	/**
	 * The checks run in order and stop at the first failure with an alert. For example,
	 * "13812345678" passes the mobile pattern (prefix 13 plus 9 digits), and an ID number passes
	 * if it has 14 or 17 digits followed by one digit or letter.
	 */
	public void publishOnClick() {
		String shopName = shopName_val.getText().toString();
		String name = name_val.getText().toString();
		String mobile = mobile_v.getText().toString();
		String idcard = idcard_val.getText().toString();
		if (StringUtils.isBlank(name)) {
			alert("请输入姓名");
		} else if (name.length() > 30) {
			alert("姓名在30字以内");
		} else if (StringUtils.isBlank(mobile)) {
			alert("请输入手机号");
		} else if (!StringUtils.isBlank(mobile)
				&& !mobile.matches("^(13|15|18|14|17)[0-9]{9}$")) {
			alert("手机号格式错误");
		} else if (StringUtils.isBlank(idcard)) {
			alert("请输入身份证号");
		} else if (!StringUtils.isBlank(idcard)
				&& !idcard.matches("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])")) {
			alert("身份证号格式错误");
		} else if (StringUtils.isBlank(shopName)) {
			alert("请输入店铺名称");
		} else if (shopName.length() > 50) {
			alert("店铺名称在50字以内");
		} else if (idcardPicList1.size() == 0) {
			alert("必须上传证件照");
		} else {
			// Only local entries get uploaded. A picture still on the server gives an empty array,
			// so uploadIndex stays 0 and doPublish posts at once with the idcardPic1 value set by
			// init.
			String[] pic1Local = getLocalUrls(idcardPicList1);
			if (pic1Local.length > 0) {
				UploadImageUtils utils = new UploadImageUtils(
						EditPersonAuthInfo.this, "idcardPic1");
				List<File> uploadFiles = new ArrayList<File>();
				for (int i = 0; i < pic1Local.length; i++) {
					uploadFiles.add(new File(pic1Local[i].replace("file:///",
							"")));
				}
				utils.execute(uploadFiles);
				uploadIndex++;
			}
			if (uploadIndex == 0) {
				doPublish();
			} else {
				// Shows progress while the upload is pending; the "idcardPic1" reply then calls
				// doPublish.
				showProcess();
			}
		}
	}

	@Override
	public void httpCallBack(String result, String whichRequest) {
		try {
			if ("init".equals(whichRequest)) {
				JsonResponse<UserAuthInfo> response = (JsonResponse<UserAuthInfo>) JsonUtils
						.stringToJson(
								result,
								new TypeToken<JsonResponse<UserAuthInfo>>() {
								}.getType());
				if (response.isSuccess()) {
					init(response.getResult());
				}
			} else if ("updateAuthInfo".equals(whichRequest)) {
				JsonResponse<String> response = (JsonResponse<String>) JsonUtils
						.stringToJson(result, null);
				if (response.isSuccess()) {
					ToastUtils.show(EditPersonAuthInfo.this, "个人认证更新成功 ");
					// On success the screen clears its publish state and returns RESULT_OK to the
					// caller before closing.
					deletePublishImageFile();
					publishList.clear();
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ToastUtils.show(EditPersonAuthInfo.this,
							"个人认证更新失败 ," + response.getErrorMessage());
					dismiss();
				}
			} else if ("idcardPic1".equals(whichRequest)) {
				// The upload reply is stored unchanged and becomes the idcardPic1 form value in
				// doPublish.
				idcardPic1 = result;
				uploadIndex--;
				if (uploadIndex == 0) {
					doPublish();
				}
			} else if ("type_json".equals(whichRequest)) {
				// Caches the list in a static field on SystemParam so that other screens can read
				// it.
				SystemParam.WORKS_TYPE_JSON = new JSONObject(result)
						.getJSONArray("list");
				jsonArray = SystemParam.WORKS_TYPE_JSON;
			} else {
				// Any other tag is expected to carry a "list" array, which is shown in the popup.
				jsonArray = new JSONObject(result).getJSONArray("list");
				popShow(view, jsonArray, true, -110, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 140 is the browse screen opened by startBrowseMainActivity. Every other code except
		// 120 is treated as a picture written to currentFile.
		if (resultCode == RESULT_OK && requestCode != 120) {
			if (requestCode == 140) {
				String type = data.getStringExtra("optType");
				if ("delete".equals(type)) {
					String deleteFileName = data.getStringExtra("deleteFileName");
					publishList.remove(deleteFileName);
					Iterator<ArtPicJSON> ite = updateList.iterator();
					while (ite.hasNext()) {
						ArtPicJSON item = ite.next();
						// Substring match, so a server-relative pic_path matches the full URL that
						// contains it.
						if (deleteFileName.contains(item.getPic_path())) {
							ite.remove();
						}
					}
					setNeedDeletePicList(deleteFileName);
					updateTempBitmaps(deleteFileName);
					picName1 = "";
					idcardPicList1.remove(deleteFileName);
					cachNameMainList.clear();
					cachBitmapMainList.clear();
					// picName1 was cleared just before, so the redraw shows the placeholder tile.
					loadImage1();
					return;
				}
			} else {
				Log.d("InfoActivity", " requestCode=" + requestCode
						+ " , resultCode=" + resultCode + " , data=" + data
						+ ", whereOpenCamera=" + whereOpenCamera());
				// A gallery pick may not have created currentFile yet, so the image is copied
				// there through its URI. The later steps always read from currentFile.
				if (!currentFile.exists()) {// 选择的本地图片要拷贝一份
					BitmapUtils.copyFileByUri(data,
							EditPersonAuthInfo.this.getApplicationContext(),
							currentFile);
				}
				// 处理图片压缩
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the dimensions, so no pixel memory is allocated.
				options.inJustDecodeBounds = true;// 只读取图片尺寸
				BitmapFactory.decodeFile(currentFile.getAbsolutePath(),
						options);// 读取图片信息
				int height = options.outHeight;
				int width = options.outWidth;
				int maxSize = 1200;
				options.inPreferredConfig = Config.RGB_565;// 如果不计算alpha值选这个配置，节省内存
				// Only images wider or taller than 1200 are resampled and rewritten. For 4000x3000
				// the ratios are 4000/1200+1=4 and 3000/1200+1=3; the larger, 4, is requested and
				// gives roughly 1000x750.
				if (height > maxSize || width > maxSize) {
					int heightRatio = height / maxSize + 1;
					int widthRatio = width / maxSize + 1;
					if (heightRatio > widthRatio) {
						options.inSampleSize = heightRatio;
					} else {
						options.inSampleSize = widthRatio;
					}
					Log.d("gallery-android", "图片宽*高=" + width + "*" + height + ","
							+ options.inSampleSize);
					options.inJustDecodeBounds = false;
					Bitmap bm = BitmapFactory.decodeFile(
							currentFile.getAbsolutePath(), options);
					try {
						// Overwrites currentFile with the downscaled JPEG at quality 100, so the
						// upload and the thumbnails use the smaller file.
						FileOutputStream out = new FileOutputStream(currentFile,
								false);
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
					// Only type 1 is handled. It keeps the list at one entry by replacing the old
					// picture.
					if (currentFileType == 1) {
						if (idcardPicList1.size() == 0) {
							idcardPicList1.add(currentFile.getAbsolutePath());
						} else {
							idcardPicList1.set(0,
									currentFile.getAbsolutePath());
						}
						picName1 = currentFile.getAbsolutePath();
						// 加载图片
						loadImage1();
					}
				}
			}
		}
	}

	/**
	 * 浏览大图
	 * 
	 * @param index
	 */
	public void startBrowseMainActivity(int index, int type) {
		/**
		 * 事先把Http和本地图片分开
		 */
		String[] urls = getPic1();
		if (urls.length != 0) {
			Intent intent = new Intent(EditPersonAuthInfo.this,
					ImagePagerActivity.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", index);
			intent.putExtra("showOptionBtn", "2");// 主要是在查看大图时候做区分
			// Request code 140 makes a deletion on the browse screen come back to the delete
			// branch of onActivityResult.
			startActivityForResult(intent, 140);
		}
	}

	public String[] getPic1() {
		String[] urls = new String[idcardPicList1.size()];
		String[] http = getHttpUrls(idcardPicList1);
		for (int i = 0; i < http.length; i++) {
			urls[i] = http[i];
		}
		String[] local = getLocalUrls(idcardPicList1);
		for (int i = 0; i < local.length; i++) {
			urls[http.length + i] = local[i];
		}
		return urls;
	}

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
	
	/**
	 * An empty list draws only the placeholder. If there are no http entries, or cachBitmapList is
	 * non-empty, cached main bitmaps and local files (decoded through compressBitmap with 200) are
	 * drawn directly. Otherwise the http URLs go to ArtWorksImageDownloadUtils together with the
	 * container.
	 */
	public void loadImage1() {
		idcard_pic1_imgs.removeAllViews();
		if (idcardPicList1.size() == 0) {
			putImgToLayout(null, null, 1);
		} else {
			try {
				if (getHttpUrls(idcardPicList1).length == 0
						|| cachBitmapList.size() != 0) {
					for (int i = 0; i < cachBitmapMainList.size(); i++) {
						String fileName = cachNameMainList.get(i);
						Bitmap bitmap = cachBitmapMainList.get(i);
						putImgToLayout(bitmap, fileName, 1);
					}
					String[] localUrls = getLocalUrls(idcardPicList1);
					for (int i = 0; i < localUrls.length; i++) {
						String fileName = localUrls[i].replace("file:///", "");
						File localFile = new File(fileName);
						Uri uri = Uri.fromFile(localFile);
						Bitmap image = BitmapUtils.compressBitmap(
								getContentResolver().openInputStream(uri), 200);
						putImgToLayout(image, fileName, 1);
					}
					return;
				}
				ArtWorksImageDownloadUtils utils = new ArtWorksImageDownloadUtils(
						idcard_pic1_imgs, 5);
				utils.execute(getHttpUrls(idcardPicList1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 重新设置主图后，加载图片回调
	 * 
	 * @param bitmapList
	 */
	public void mainImgLoadCallback(List<Bitmap> bitmapList,
			List<String> imgUrl, int type) {

		// urls[i] pairs each bitmap with the http entry at the same index, so bitmapList must not
		// be longer than the number of http entries.
		String[] urls = getHttpUrls(idcardPicList1);
		for (int i = 0; i < bitmapList.size(); i++) {
			Bitmap bitmap = bitmapList.get(i);
			putImgToLayout(bitmap, urls[i], type);
			cachBitmapMainList.add(bitmap);
			cachNameMainList.add(imgUrl.get(i));
		}
	}

	/**
	 * Tile size comes from the screen. On a 1080x1920 display, (1080-200)/3=293 wide and
	 * (1920-640)/4=320 tall, with a tile 30 px larger. Only type 1 adds a view to the layout.
	 */
	private void putImgToLayout(Bitmap bitmap, String filePath, int type) {
		tileCount += 1;
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		int width = (screenWidth - 200) / 3;
		int height = (screenHeight - 640) / 4;
		ArtWorkImageView img = new ArtWorkImageView(EditPersonAuthInfo.this,
				width, height, 2);
		final RelativeLayout relativeLayout = new RelativeLayout(
				EditPersonAuthInfo.this);
		RelativeLayout.LayoutParams tileParams = new RelativeLayout.LayoutParams(
				width + 30, height + 30);
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
				width, height);
		imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgParams.leftMargin = 10;
		imgParams.topMargin = 10;
		if (type == 1) {
			img = new ArtWorkImageView(EditPersonAuthInfo.this, width, height, 1);
			tileParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tileParams.leftMargin = 15;
			tileParams.topMargin = 15;
			img.setLayoutParams(imgParams);
			relativeLayout.setLayoutParams(tileParams);
			relativeLayout.setId(1);
			// With no picture, a tap opens the camera and the result arrives in onActivityResult.
			// With a picture, a tap opens the browse screen, and a 60x60 delete icon appears in
			// the corner.
			if (picName1.equals("")) {
				img.setImageResource(R.drawable.id_card_p);
				relativeLayout.addView(img);
				final ArtWorkImageView imgView = img;
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openCamera(imgView, "publish_main");
					}
				});
			} else {
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startBrowseMainActivity(0, 1);
					}
				});
				img.setImageBitmap(bitmap);
				img.setBackgroundResource(R.drawable.artworks_bg);
				ImageView deleteView = new ImageView(EditPersonAuthInfo.this);
				RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(
						60, 60);
				deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				deleteParams.rightMargin = 5;
				deleteParams.topMargin = 5;
				deleteView.setImageResource(R.drawable.delete);
				deleteView.setLayoutParams(deleteParams);
				deleteView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						delete(0, 1);
					}
				});
				relativeLayout.addView(img);
				relativeLayout.addView(deleteView);
			}
			idcard_pic1_imgs.addView(relativeLayout);
			tileCount -= 1;
		}
	}

	/**
	 * Builds the full image URL by prefixing the image host to the server path and stores it in
	 * picName1 and idcardPicList1. idcardPic1 keeps the raw path, so an unchanged picture can be
	 * posted without uploading. Blank text fields from the server leave the inputs as they were.
	 */
	public void init(UserAuthInfo userAuth) {
		if(!StringUtils.isBlank(userAuth.getConnectMobile())){
			mobile_v.setText(userAuth.getConnectMobile());
		}
		String pic1 = userAuth.getIdcardPic1();
		userAuth.getIdcardPic2();
		userAuth.getIdcardPic3();
		picName1 = "http://img.gallery.example"+pic1;
		idcardPic1 = "[{\"pic_path\":\""+pic1+"\"}]";
		idcardPicList1.add("http://img.gallery.example"+ pic1);
		loadImage1();
		if(!StringUtils.isBlank(userAuth.getShopName())){
			shopName_val.setText(userAuth.getShopName());
		}
		if(!StringUtils.isBlank(userAuth.getConnectName())){
			name_val.setText(userAuth.getConnectName());
		}
		if(!StringUtils.isBlank(userAuth.getIdcard())){
			idcard_val.setText(userAuth.getIdcard());
		}
	}

	/**
	 * Merges updateList with the optional extra list and sets pic_type "1" on any item whose
	 * pic_path, or non-blank original name, occurs in picName1.
	 */
	public List<ArtPicJSON> getUpdateImagesList(
			List<ArtPicJSON> needDeleteListRetrun) {
		List<ArtPicJSON> all = new ArrayList<ArtPicJSON>();
		all.addAll(updateList);
		if (needDeleteListRetrun != null) {
			all.addAll(needDeleteListRetrun);
		}
		for (ArtPicJSON item : all) {
			if (picName1
					.contains(item.getPic_path())
					|| (picName1
							.contains(item.getPic_original_name()) && StringUtils
							.isNotBlank(item.getPic_original_name()))) {
				item.setPic_type("1");
			}
		}
		return all;
	}

	public void setNeedDeletePicList(String picPath) {
		if (picPath.startsWith("http")) {
			needDeleteFileList.add(picPath);
		}
	}

	/**
	 * 删除修改时候，删除缓存图片
	 * 
	 * @param filePath
	 */
	private void updateTempBitmaps(String filePath) {
		// Removes from both lists at the same index so that the remaining names and bitmaps stay
		// paired.
		for (int i = 0; i < cachNameList.size(); i++) {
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

	public boolean isHaveMainPic() {
		boolean flag = false;
		// True only when picName1 appears verbatim in publishList.
		if (publishList.contains(picName1)) {
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress display if one was created, so it does not outlive the activity.
		if (progress != null) {
			dismiss();
		}
	}

	private void authClickEvent() {
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button_publish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				publishOnClick();
			}
		});
	}

	/**
	 * Builds a form-urlencoded body with type fixed at 3. Every user-entered value goes through
	 * encodeParam, while authId is appended as it is. The "updateAuthInfo" tag sends the reply to
	 * the success/failure branch of httpCallBack.
	 */
	private void doPublish() {
		WebUtils webUtils = new WebUtils(EditPersonAuthInfo.this,
				"updateAuthInfo");
		String shopName = shopName_val.getText().toString();
		String name = name_val.getText().toString();
		String mobile = mobile_v.getText().toString();
		String idcard = idcard_val.getText().toString();

		StringBuffer val = new StringBuffer();
		val.append("id=");
		val.append(authId);
		val.append("&type=");
		val.append(3);
		val.append("&shopName=");
		val.append(encodeParam(shopName));
		val.append("&connectName=");
		val.append(encodeParam(name));
		val.append("&connectMobile=");
		val.append(encodeParam(mobile));
		val.append("&idcard=");
		val.append(encodeParam(idcard));
		val.append("&idcardPic1=");
		val.append(encodeParam(idcardPic1));
		webUtils.execute("http://app.gallery.example"+"/userAuthInfo/doUpdate.htm",
				"POST", val + "");
	}

	/**
	 * Null becomes "", and the rest is UTF-8 form-encoded: a space becomes "+" and each Chinese
	 * character becomes three %XX bytes. If the encoding fails, the raw value is returned.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void delete(final int index, final int type) {
		confirm("您确认要删除?", new OnClickListener() {
			@Override
			public void onClick(View v) {
				String deleteFileName = "";
				if (type == 1) {
					String[] urls = getPic1();
					deleteFileName = urls[index].replace("file:///", "");
					picName1 = "";
					idcardPicList1.remove(deleteFileName);
					cachNameMainList.clear();
					cachBitmapMainList.clear();
					loadImage1();
				}
				dialog.dismiss();
			}
		});
	}

	private String thumbnailUrl(String url) {
		return new StringBuilder(url.substring(0, url.lastIndexOf(".")))
				.append("@200_200").append(
						url.substring(url.lastIndexOf("."))).toString();
	}
}
