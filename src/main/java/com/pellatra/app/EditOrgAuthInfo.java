/*
 * Activity that edits an existing organisation verification record: it fetches the record by the
 * id it was launched with, fills the form, and lets the user replace the single business-licence
 * picture before sending the update. Every network reply comes back through httpCallBack, and its
 * tag string picks the branch. A new local picture must be uploaded first; its result is stored in
 * businessPic, and only then does doPublish post the form. The picture strip is rebuilt by
 * loadImage2 from businessPicList, which holds remote URLs and local absolute paths. businessName
 * and the cache lists decide whether a placeholder or a real tile is drawn.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

public class EditOrgAuthInfo extends HeaderBar implements HttpRequestCallBack {
	protected static final String TAG = "orgAuth";
	private Button button_publish;
	private TextView publishTitle;
	private PopupWindow pop;
	private View view;

	/**
	 * Path of the licence picture currently shown; while it is empty, putImgToLayout draws the
	 * placeholder tile that opens the camera instead of the image with a delete button.
	 */
	private String businessName = "";// 营业执照 旧的照片地址
	/**
	 * Licence pictures as remote URLs (starting with "http") or local absolute paths; getPic2,
	 * getHttpUrls and getLocalUrls tell them apart by that prefix.
	 */
	private List<String> businessPicList = new ArrayList<String>();// 营业执照

	/**
	 * Value sent as businessLicensePic: the JSON built in init for the existing picture, or the
	 * raw upload reply once a new picture has been uploaded.
	 */
	private String businessPic = ""; // 营业执照照片
	private List<String> publishList = new ArrayList<String>();
	private RelativeLayout business_license_pic_imgs; // 营业执照照片区域

	private List<String> needDeleteFileList = new ArrayList<String>();// 删除原有图片

	// 店铺名称 姓名 手机号 身份证号 机构名称 机构法人姓名
	private EditText shopName_val, name_val, mobile_v, idcard_val, orgName_val,
			orgLegalName_val;
	int tileCount = 0;
	Intent requestIntent = null;

	String authId = "";

	/**
	 * The cach lists are used in pairs, with a name and a bitmap at the same index; the Main pair
	 * holds downloaded licence bitmaps that loadImage2 redraws without downloading again.
	 */
	List<String> cachNameList = new ArrayList<String>();
	List<Bitmap> cachBitmapList = new ArrayList<Bitmap>();
	List<String> cachNameMainList = new ArrayList<String>();
	List<Bitmap> cachBitmapMainList = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_auth);
		init();
		leftAreaSetShow("true");
		publishTitle = findViewById(R.id.title);

		publishTitle = findViewById(R.id.title);
		publishTitle.setText("机构认证");
		business_license_pic_imgs = findViewById(R.id.business_license_pic_imgs);

		shopName_val = findViewById(R.id.shopName_val);
		name_val = findViewById(R.id.name_val);
		mobile_v = findViewById(R.id.mobile_v);
		idcard_val = findViewById(R.id.idcard_val);
		orgName_val = findViewById(R.id.orgName_val);
		orgLegalName_val = findViewById(R.id.orgLegalName_val);
		button_publish = findViewById(R.id.button_publish);

		// The popup is built up front so that httpCallBack's fallback branch can show a list in
		// it.
		view = LayoutInflater.from(EditOrgAuthInfo.this).inflate(
				R.layout.view_works_type, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				EditOrgAuthInfo.this.finish();
			}
		});
		authClickEvent();
		// The launching intent must carry a Bundle extra named "bundle"; without it getString is
		// called on null and onCreate throws NullPointerException.
		requestIntent = this.getIntent();
		Bundle bundle = requestIntent.getBundleExtra("bundle");
		authId = bundle.getString("authId");

		// webutils 发送
		WebUtils web = new WebUtils(this, "init");
		String interFacePath = "http://app.artmarket.example/userAuthInfo/getAuth.htm";

		// The reply arrives in httpCallBack under the tag "init" and fills the form through
		// init(UserAuthInfo).
		web.execute(new String[] { interFacePath + "?id=" + encodeParam(authId), "GET" });
	}

	// 发布
	public void publishOnClick() {
		// Fields are checked in on-screen order, and the first failure shows an alert and stops;
		// length limits count UTF-16 chars, so a 50-character name passes and 51 fails.
		String shopName = shopName_val.getText().toString();
		String name = name_val.getText().toString();
		String mobile = mobile_v.getText().toString();
		String idcard = idcard_val.getText().toString();
		String orgName = orgName_val.getText().toString();
		String orgLegalName = orgLegalName_val.getText().toString();
		if (StringUtils.isBlank(orgName)) {
			alert("请输入企业名称");
			return;
		}
		if (orgName.length() > 50) {
			alert("企业名称在50字以内");
			return;
		}

		if (StringUtils.isBlank(orgLegalName)) {
			alert("请输入法人姓名");
			return;
		}
		if (orgLegalName.length() > 20) {
			alert("法人姓名在20字以内");
			return;
		}

		if (StringUtils.isBlank(idcard)) {
			alert("请输入法人身份证号");
			return;
		}
		if (!StringUtils.isBlank(idcard)) {
			// Accepts 15 characters (14 digits plus a digit or letter) or 18 characters (17 digits
			// plus a digit or letter).
			if (!idcard.matches("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])")) {
				alert("身份证号格式错误");
				return;
			}
		}

		if (StringUtils.isBlank(shopName)) {
			alert("请输入店铺名称");
			return;
		}
		if (shopName.length() > 50) {
			alert("标题在50字以内");
			return;
		}

		if (StringUtils.isBlank(name)) {
			alert("请输入姓名");
			return;
		}
		if (name.length() > 20) {
			alert("姓名在20字以内");
			return;
		}

		if (StringUtils.isBlank(mobile)) {
			alert("请输入手机号");
			return;
		}
		if (!StringUtils.isBlank(mobile)) {
			// Requires exactly 11 digits starting with 13, 14, 15, 17 or 18.
			if (!mobile.matches("^(13|15|18|14|17)[0-9]{9}$")) {
				alert("手机号格式错误");
				return;
			}
		}
		if (businessPicList.size() == 0) {
			alert("必须上传证件照");
			return;
		}
		// All local pictures go in one upload batch, so uploadIndex rises by one per batch, not
		// per file; with only a remote URL present nothing is uploaded and businessPic keeps the
		// JSON made in init.
		String[] pic2Local = this.getLocalUrls(businessPicList);
		if (pic2Local.length > 0) {
			UploadImageUtils utils = new UploadImageUtils(this, "businessPic");

			List<File> uploadFiles = new ArrayList<File>();
			for (int i = 0; i < pic2Local.length; i++) {
				uploadFiles.add(new File(pic2Local[i].replace("file:///", "")));
			}
			utils.execute(new List[] { uploadFiles });
			uploadIndex++;
		}
		// With nothing pending the form posts at once; otherwise a progress dialog stays up until
		// the "businessPic" reply brings uploadIndex back to zero.
		if (uploadIndex == 0) {
			doPublish();
		} else {
			showProcess();
		}
	}

	public void httpCallBack(String result, String whichRequest) {
		try {
			// whichRequest is the tag given to WebUtils or UploadImageUtils when the request was
			// made.
			if ("init".equals(whichRequest)) {

				JsonResponse<UserAuthInfo> response = (JsonResponse<UserAuthInfo>) JsonUtils.stringToJson(
						result,
						new TypeToken<JsonResponse<UserAuthInfo>>() {
						}.getType());
				if (response.isSuccess()) {
					init(response.getResult());
				}

			} else if ("updateAuthInfo".equals(whichRequest)) {
				JsonResponse<String> response = (JsonResponse<String>) JsonUtils.stringToJson(result,
						null);
				if (response.isSuccess()) {
					ToastUtils.show(this, "机构认证更新成功 ");
					// On success the locally written picture files are removed and RESULT_OK tells
					// the caller the record changed.
					deletePublishImageFile();
					publishList.clear();
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					EditOrgAuthInfo.this.finish();
				} else {
					ToastUtils.show(this,
							"机构认证更新失败 ," + response.getErrorMessage());
					// On failure the activity stays open with the user's input, and only the
					// progress dialog is closed.
					dismiss();
				}
			} else if ("businessPic".equals(whichRequest)) {
				// The raw reply body becomes businessPic; doPublish sends it unchanged as
				// businessLicensePic.
				businessPic = result;
				uploadIndex--;
				if (uploadIndex == 0) {
					doPublish();
				}
			} else if ("type_json".equals(whichRequest)) {
				SystemParam.WORKS_TYPE_JSON = new JSONObject(result)
						.getJSONArray("list");
				jsonArray = SystemParam.WORKS_TYPE_JSON;
			} else {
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
		// Results with requestCode 120 and any non-OK result are ignored; 140 is the viewer opened
		// by startBrowseMainActivity, and every other code is treated as a camera or gallery
		// result.
		if (resultCode == RESULT_OK && requestCode != 120) {
			if (requestCode == 140) {
				// 浏览
				String type = data.getStringExtra("optType");
				if ("delete".equals(type)) {
					String deleteFileName = data
							.getStringExtra("deleteFileName");

					// The deleted name is dropped from each list that may hold it, so later
					// publishing and redrawing no longer see it.
					publishList.remove(deleteFileName);
					for (Iterator<ArtPicJSON> ite = updateList.iterator(); ite
							.hasNext();) {
						ArtPicJSON item = ite.next();
						if (deleteFileName.contains(item.getPic_path())) {
							ite.remove();
						}
					}
					this.setNeedDeletePicList(deleteFileName);
					this.updateTempBitmaps(deleteFileName);
					businessName = "";
					businessPicList.remove(deleteFileName);
					cachNameMainList.clear();
					cachBitmapMainList.clear();
					loadImage2();

				}

			} else {
				Log.d("InfoActivity", " requestCode=" + requestCode
						+ " , resultCode=" + resultCode + " , data=" + data
						+ ", whereOpenCamera=" + whereOpenCamera());
				// If the capture did not write currentFile directly, the picked content is copied
				// into it so the code below always works on that file.
				if (!currentFile.exists()) {
					BitmapUtils.copyFileByUri(data, getApplicationContext(),
							currentFile);
				}

				// 压缩图片
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the size, with no pixel memory used, to choose a
				// sample size.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);
				int height = options.outHeight;
				int width = options.outWidth;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				int maxImageWidth = 1200;

				if (height > maxImageWidth
						|| width > maxImageWidth) {
					// The divisor is one more than the whole multiple of 1200; for a 3000x2000
					// image the width ratio is 3000/1200+1 = 3 and the height ratio is 2000/1200+1
					// = 2, so inSampleSize becomes the larger, 3.
					int heightRatio = height / maxImageWidth + 1;
					int widthRatio = width / maxImageWidth + 1;
					if (heightRatio > widthRatio)
						options.inSampleSize = heightRatio;
					else
						options.inSampleSize = widthRatio;
					Log.d("artmarket-android", "图片宽*高=" + width + "*" + height + ","
							+ options.inSampleSize);
					options.inJustDecodeBounds = false;
					Bitmap bm = BitmapFactory.decodeFile(
							currentFile.getAbsolutePath(), options);
					try {
						// The downsampled bitmap overwrites currentFile as a JPEG at quality 100;
						// images within 1200 px on both sides are left as they are.
						FileOutputStream out = new FileOutputStream(
								currentFile, false);
						bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
						Log.i("artmarket-android", "压缩图片,并保存到本地");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (currentFile.exists()) {
					// Type 3 is the licence slot: the new path replaces entry 0 or becomes the
					// first entry. businessName is set so the redraw shows the image with its
					// delete button.
					if (currentFileType == 3) {
						if (businessPicList.size() == 0)
							businessPicList.add(currentFile.getAbsolutePath());
						else
							businessPicList.set(0,
									currentFile.getAbsolutePath());
						businessName = currentFile.getAbsolutePath();
						this.loadImage2();
					}
				}
			}

		}
	}

	// 图片浏览
	public void startBrowseMainActivity(int index, int type) {

		// Index positions follow getPic2's order, with remote URLs first and then local files.
		String[] urls = this.getPic2();

		if (urls.length != 0) {
			Intent intent = new Intent(this, ImagePagerActivity.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", index);
			intent.putExtra("showOptionBtn", "2");
			startActivityForResult(intent, 140);
		}
	}

	public String[] getPic2() {

		String[] urls = new String[businessPicList.size()];

		String[] http = this.getHttpUrls(businessPicList);

		for (int i = 0; i < http.length; i++) {
			urls[i] = http[i];
		}

		String[] local = this.getLocalUrls(businessPicList);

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
				list.add(("file:///" + item));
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

	public void loadImage2() {

		// Tiles are rebuilt from scratch on every call, so the layout always matches
		// businessPicList.
		business_license_pic_imgs.removeAllViews();

		if (businessPicList.size() == 0) {
			// 没有图片显示一个基础背景 和 加号图案
			this.putImgToLayout(null, null, 2);
		} else {
			try {

				// 下载http
				String[] httpUrls = getHttpUrls(businessPicList);
				// Remote pictures are downloaded asynchronously only while cachBitmapList is
				// empty; otherwise the cached main bitmaps are drawn and local files are decoded
				// here.
				if (httpUrls.length != 0 && cachBitmapList.size() == 0) {
					ArtWorksImageDownloadUtils utils = new ArtWorksImageDownloadUtils(
							business_license_pic_imgs, 9);
					utils.execute(new String[][] { httpUrls });

				} else {

					for (int i = 0; i < cachBitmapMainList.size(); i++) {
						String fileName = cachNameMainList.get(i);
						Bitmap bitmap = cachBitmapMainList.get(i);
						this.putImgToLayout(bitmap, fileName, 2);

					}

					// 新添加的图片 置后
					String[] localUrls = getLocalUrls(businessPicList);

					for (int i = 0; i < localUrls.length; i++) {
						String fileName = localUrls[i].replace("file:///", "");
						File localFile = new File(fileName);
						Uri uri = Uri.fromFile(localFile);
						Bitmap image = BitmapUtils.compressBitmap(
								getContentResolver().openInputStream(uri), 200);
						this.putImgToLayout(image, fileName, 2);
					}

				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Bitmaps are paired by index with the remote URLs in businessPicList for the tile, and cached
	 * under the names in urlList so later redraws skip the download.
	 */
	public void mainImgLoadCallback(List<Bitmap> list, List<String> urlList,
			int type) {

		String[] urls = getHttpUrls(businessPicList);
		for (int i = 0; i < list.size(); i++) {
			Bitmap bitmap = list.get(i);

			this.putImgToLayout(bitmap, urls[i], type);
			cachBitmapMainList.add(bitmap);
			cachNameMainList.add(urlList.get(i));
		}
	}

	/**
	 * Number of upload batches still waiting for their "businessPic" reply.
	 */
	private int uploadIndex = 0;

	/***
	 * type 2：营业执照
	 * */
	private void putImgToLayout(Bitmap bitmap, final String filePath,
			final int type) {
		// Tile size comes from the screen: on 1080x1920, width = (1080-200)/3 = 293 and height =
		// (1920-640)/4 = 320, inside a 323x350 container.
		tileCount++;
		int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = this.getResources().getDisplayMetrics().heightPixels;

		int width = (screenWidth - 200) / 3;
		int height = (screenHeight - 640) / 4;

		// 创建 一个基础 图像容器
		new ArtWorkImageView(this, width, height, 2);

		RelativeLayout all = new RelativeLayout(this);

		RelativeLayout.LayoutParams layout_param_all = new RelativeLayout.LayoutParams(
				width + 30, height + 30);

		RelativeLayout.LayoutParams layout_param = new RelativeLayout.LayoutParams(
				width, height);
		layout_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout_param.leftMargin = 10;
		layout_param.topMargin = 10;

		// Only type 2, the business licence, builds a tile; other types add nothing to the layout.
		if (type == 2) {

			final ArtWorkImageView img = new ArtWorkImageView(this, width,
					height, 1);
			layout_param_all.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layout_param_all.leftMargin = 15;
			layout_param_all.topMargin = 15;

			img.setLayoutParams(layout_param);
			all.setLayoutParams(layout_param_all);
			all.setId(1);
			if (businessName.equals("")) {
				// 空白图
				img.setImageResource(R.drawable.the_business_license);
				all.addView(img);
				final ArtWorkImageView imgView = img;
				img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The tag string passed to openCamera identifies which capture this tile
						// requested.
						openCamera(imgView, "publish_IDCARD1");
					}

				});

			} else {

				img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// With a single licence picture the viewer always opens at index 0.
						startBrowseMainActivity(0, 2);

					}

				});

				img.setImageBitmap(bitmap);
				img.setBackgroundResource(R.drawable.artworks_bg);
				ImageView deleteView = new ImageView(this);
				RelativeLayout.LayoutParams lp_delete = new RelativeLayout.LayoutParams(
						60, 60);
				lp_delete.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp_delete.rightMargin = 5;
				lp_delete.topMargin = 5;
				deleteView.setImageResource(R.drawable.delete);
				deleteView.setLayoutParams(lp_delete);

				deleteView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Index 0 is the only licence slot; delete asks for confirmation before
						// removing it.
						delete(0, 2);
					}
				});

				all.addView(img);
				all.addView(deleteView);
			}
			business_license_pic_imgs.addView(all);
			tileCount--;
		}
	}

	/**
	 * Blank server values leave the matching field unchanged, so existing text is not cleared.
	 */
	public void init(UserAuthInfo userAuth) {
		// 店铺名称 姓名 手机号 身份证号 机构名称 机构法人姓名

		if (!StringUtils.isBlank(userAuth.getConnectMobile()))
			mobile_v.setText(userAuth.getConnectMobile());

		userAuth.getIdcardPic3();

		String pic2 = userAuth.getBusinessLicensePic();

		// The server holds a relative path; prefixing the image host turns it into a remote URL,
		// so loadImage2 downloads it and the tile shows the image with a delete button.
		businessName = "http://img.artmarket.example" + pic2;

		// businessPic is preset as a one-element JSON array, so publishing without a new picture
		// sends back the existing path.
		businessPic = "[{\"pic_path\":\"" + pic2 + "\"}]";

		businessPicList.add("http://img.artmarket.example" + pic2);

		this.loadImage2();

		if (!StringUtils.isBlank(userAuth.getShopName()))
			shopName_val.setText(userAuth.getShopName());

		if (!StringUtils.isBlank(userAuth.getConnectName()))
			name_val.setText(userAuth.getConnectName());

		if (!StringUtils.isBlank(userAuth.getIdcard()))
			idcard_val.setText(userAuth.getIdcard());

		if (!StringUtils.isBlank(userAuth.getOrgName()))
			orgName_val.setText(userAuth.getOrgName());

		if (!StringUtils.isBlank(userAuth.getOrgLegalName()))
			orgLegalName_val.setText(userAuth.getOrgLegalName());

	}

	private JSONArray jsonArray;

	List<ArtPicJSON> updateList = new ArrayList<ArtPicJSON>();

	/**
	 * The returned list copies the references, not the items, so setPic_type below also changes
	 * the objects inside this.updateList and the argument.
	 */
	public List<ArtPicJSON> getUpdateImagesList(List<ArtPicJSON> updateList) {
		List<ArtPicJSON> list = new ArrayList<ArtPicJSON>();

		list.addAll(this.updateList);

		if (updateList != null)
			list.addAll(updateList);
		for (Iterator<ArtPicJSON> ite = list.iterator(); ite.hasNext();) {
			ArtPicJSON item = ite.next();
			// An item counts as the licence picture when its path, or its non-blank original name,
			// appears in businessName.
			if (this.businessName.contains(item.getPic_path())
					|| (this.businessName.contains(item.getPic_original_name())
							&& StringUtils.isNotBlank(item
									.getPic_original_name()))) {
				item.setPic_type("2");
			}
		}

		return list;

	}

	/**
	 * Only remote pictures are queued, because local files were never stored on the server.
	 */
	public void setNeedDeletePicList(String picPath) {
		if (picPath.startsWith("http"))
			needDeleteFileList.add(picPath);
	}

	// 删除原插入的图片
	private void updateTempBitmaps(String filePath) {
		// Names and bitmaps are removed at the same index so the two lists stay paired.
		for (int i = 0; i < cachNameList.size(); i++) {
			if (cachNameList.get(i).equals(filePath)) {
				cachBitmapList.remove(i);
				cachNameList.remove(i);
			}
		}

	}

	private String thumbnailUrl(String url) {
		StringBuilder sb = new StringBuilder(url.substring(0,
				url.lastIndexOf(".")));
		sb.append("@200_200");
		sb.append(url.substring(url.lastIndexOf(".")));
		return sb.toString();
	}

	/**
	 * The result has the list's order and size; an empty list gives an empty array.
	 */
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
		// Any progress dialog still open from a request is closed together with the activity.
		if (progress != null)
			this.dismiss();
	}

	private void authClickEvent() {
		backLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				EditOrgAuthInfo.this.finish();
			}
		});

		// Publishing runs through publishOnClick, which validates the form and may upload before
		// doPublish.
		button_publish.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				publishOnClick();
			}
		});

	}

	private void doPublish() {
		// 店铺名称 姓名 手机号 身份证号 机构名称 机构法人姓名
		WebUtils webUtils = new WebUtils(this, "updateAuthInfo");
		String shopName = shopName_val.getText().toString();
		String name = name_val.getText().toString();
		String mobile = mobile_v.getText().toString();
		String idcard = idcard_val.getText().toString();
		String orgName = orgName_val.getText().toString();
		String orgLegalName = orgLegalName_val.getText().toString();

		// Every value is URL-encoded, and type is fixed at 12; authId is the id read from the
		// intent in onCreate.
		String paramStr = "id=" + encodeParam(this.authId) + "&type=12&shopName="
				+ encodeParam(shopName) + "&connectName=" + encodeParam(name)
				+ "&connectMobile=" + encodeParam(mobile) + "&idcard="
				+ encodeParam(idcard) + "&businessLicensePic="
				+ encodeParam(businessPic) + "&orgName=" + encodeParam(orgName)
				+ "&orgLegalName=" + encodeParam(orgLegalName);

		String interFacePath = "http://app.artmarket.example/userAuthInfo/doUpdate.htm";
		// The third element carries the form-encoded POST body, and the reply comes back tagged
		// "updateAuthInfo".
		webUtils.execute(new String[] { interFacePath, "POST", ("" + paramStr) });

	}

	private static String encodeParam(String value) {
		try {
			// String.valueOf turns a null into the text "null", which is what gets sent; UTF-8 is
			// always available, so the wrapped exception does not occur in practice.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void delete(final int index, final int type) {
		confirm("您确认要删除?", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (type == 2) {
					// businessPic
					String[] urls = EditOrgAuthInfo.this.getPic2();
					String deleteFileName = urls[index].replace("file:///", "");
					// Clearing businessName and the main cache makes loadImage2 draw the
					// placeholder tile again.
					businessName = "";
					businessPicList.remove(deleteFileName);
					cachNameMainList.clear();
					cachBitmapMainList.clear();
					loadImage2();
				}
				dialog.dismiss();
			}
		});
	}

}
