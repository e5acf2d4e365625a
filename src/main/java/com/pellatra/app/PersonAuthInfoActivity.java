/*
 * Collects a name, mobile number, ID number and shop name plus one ID-card photo, checks them,
 * uploads the photo and then posts the form. A photo returns through onActivityResult, which
 * shrinks large pictures, keeps the file as the single entry of idcardPicList1 and sets picName1,
 * after which LoadImage1 redraws the tile. Publishing is two chained requests: publishOnClick
 * starts the upload tagged "idcardPic1", httpCallBack stores its result and calls doPublish, and
 * the "publish" reply closes the screen on success.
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

public class PersonAuthInfoActivity extends HeaderBar implements
		HttpRequestCallBack {
	protected static final String TAG = "personAuth";

	private EditText shopName_val, name_val , mobile_v , idcard_val; //店铺名称、姓名、手机号、身份证号
	
	private Button button_publish; 
	private PopupWindow pop;
	private TextView publishTitle;
	private View view;

	// 证件照
	private RelativeLayout  idcard_pic1_imgs;
	/**
	 * Holds at most one file, because the camera path adds only when the list is empty and
	 * otherwise replaces index 0; an empty list blocks publishing.
	 */
	private List<File> idcardPicList1 = new ArrayList<File>();
	/**
	 * Filled with the upload result in httpCallBack and sent as the idcardPic1 form parameter.
	 */
	private String idcardPic1 = "" ;
	/**
	 * Only the file name part of the photo path; an empty value makes LoadImage1 draw the camera
	 * placeholder instead of the preview.
	 */
	private String picName1 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_auth);
		init();
		leftAreaSetShow("true");
		publishTitle = findViewById(R.id.title);
		publishTitle.setText("个人认证");
		view = LayoutInflater.from(this).inflate(R.layout.view_works_type, null);

		pop = new PopupWindow(view, RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT, true);
		pop.setFocusable(true);// 使窗口可以点击
		pop.setOutsideTouchable(true);

		idcard_pic1_imgs = findViewById(R.id.idcard_pic1_imgs);
		// Runs before LoadImage1 so the tile starts from the empty placeholder state.
		deletePublishImageFile(); // 删除没用的图片
		LoadImage1();

		shopName_val = findViewById(R.id.shopName_val);
		name_val = findViewById(R.id.name_val);
		mobile_v = findViewById(R.id.mobile_v);
		idcard_val = findViewById(R.id.idcard_val);
		button_publish = findViewById(R.id.button_publish);

		authClickEvent();
	}

	// 发布
	public void publishOnClick() {
		String shopName  = shopName_val.getText().toString();
		String name  = name_val.getText().toString();
		String mobile  =mobile_v.getText().toString();
		String idcard  = idcard_val.getText().toString();
		// Checks run in a fixed order and only the first failure is shown, so a blank name hides
		// every later error.
		if (StringUtils.isBlank(name)) {
			alert("请输入姓名");
		} else if (name.length() > 30) {
			alert("姓名在30字以内");
		} else if (StringUtils.isBlank(mobile)) {
			alert("请输入手机号");
		}else if (!StringUtils.isBlank(mobile) && !mobile.matches("^(13|15|18|14|17)[0-9]{9}$")) {
			   alert("手机号格式错误");
		}else if (StringUtils.isBlank(idcard)) {
			alert("请输入身份证号");
	    }else if(!StringUtils.isBlank(idcard) && !idcard.matches("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])")){
	    	alert("身份证号格式错误");
	    }else if (StringUtils.isBlank(shopName)) {
			alert("请输入店铺名称");
		} else if (shopName.length() > 50) {
			alert("店铺名称在50字以内");
		}else if (idcardPicList1.size() == 0) {
			alert("必须上传证件照");
		}else {
			// 先上传证件照,上传完成后再发布
			UploadImageUtils upload = new UploadImageUtils(this, "idcardPic1");
			// The tag passed to the constructor matches the "idcardPic1" branch of httpCallBack,
			// which is where doPublish is started, so the form is posted only after the upload
			// reports back.
			upload.execute(idcardPicList1);
			showProcess();
		}
	}

	// 回调方法
	@Override
	public void httpCallBack(String result, String whichRequest) {
		try {
			if ("publish".equals(whichRequest)) { // 发布个人认证信息
				// A reply that cannot be parsed or cast throws into the catch below, which shows
				// the same failure toast as an error reply.
				JsonResponse<String> json = (JsonResponse<String>) JsonUtils
						.stringToJson(result, null);
				if (json.isSuccess()) {
					ToastUtils.show(this, "个人认证发布成功 ");
					// Temporary photo files are cleared only on success, so a failed publish keeps
					// the photo for a retry.
					deletePublishImageFile(); // 删除没用的图片
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.show(this, "个人认证发布失败 ," + json.getErrorMessage());
					dismiss();
				}
			} else if ("idcardPic1".equals(whichRequest)) { // 第一个上传文件
				idcardPic1 = result;
				// The list check means a photo deleted while the upload was running stops the form
				// from being posted.
				if (idcardPicList1.size() > 0)
					doPublish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.show(this, "个人认证发布失败 ");
			dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request code 120 is ignored, 140 comes from the image browser started in
			// startBrowseActivity, and any other code is handled as a camera result.
			if (requestCode != 120) {
				// 图片删除
				if (requestCode == 140) {
					String optType = data.getStringExtra("optType");
					if ("delete".equals(optType)) {
						picName1 = "";
						// Removal works because File equality compares path names, so a new File
						// built from the same path matches the stored entry.
						idcardPicList1.remove(new File(data.getStringExtra("deleteFileName")));
						LoadImage1();
					}
				} else {
					// 拍照
					Log.d("InfoActivity", " requestCode=" + requestCode
							+ " , resultCode=" + resultCode + " , data=" + data
							+ ", whereOpenCamera=" + whereOpenCamera());

					// currentFile and whereOpenCamera are not declared here; when the file is
					// missing, it is rebuilt from the returned intent data.
					if (!currentFile.exists()) { // 如果拍照过程中,系统丢弃掉了,
						// 这里copy一份出来
						BitmapUtils.copyFileByUri(data,
								getApplicationContext(), currentFile);
					}
					// 读取当前照片的宽度和高度
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(currentFile.getAbsolutePath(),
							opts);
					int picHeight = opts.outHeight;
					int picWidth = opts.outWidth; // 避免文件找不到这里判断非空
					// A failed bounds decode leaves width and height at -1, which sends the user
					// to the damaged-image toast instead.
					if (picHeight != -1 && picWidth != -1) {
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						int maxSize = 1500;
						if (picHeight > maxSize || picWidth > maxSize) {
							// The sample size is the larger of the two ratios; a 3200 by 2000
							// photo gives 3200/1500+1 = 3 and 2000/1500+1 = 2, so the image is
							// decoded at about a third of its size.
							int heightRatio = picHeight / maxSize + 1;
							int widthRatio = picWidth / maxSize + 1;
							if (heightRatio > widthRatio) {
								opts.inSampleSize = heightRatio;
							} else {
								opts.inSampleSize = widthRatio;
							}
							Log.d("artshop-android", "图片宽*高=" + picWidth + "*"
									+ picHeight + "," + opts.inSampleSize);
							// 再次decode
							opts.inJustDecodeBounds = false;
							Bitmap bm = BitmapFactory.decodeFile(
									currentFile.getAbsolutePath(), opts);

							try {
								// 开始保存这个新压缩的文件,替换当前拍下来的
								FileOutputStream fos = new FileOutputStream(
										currentFile, false);
								bm.compress(Bitmap.CompressFormat.JPEG, 100,
										fos);
								fos.flush();
								fos.close();
								Log.i("artshop-android", "压缩图片,并保存到本地");
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						if (currentFile.exists()) { // 如果图片文件存在
							// 有可能打开相机,返回一个空的图片文件
							if (currentFileType == 1) {
								if (idcardPicList1.size() == 0) {
									idcardPicList1.add(currentFile);
								} else {
									idcardPicList1.set(0, currentFile);
								}
								picName1 = currentFile.toString().substring(
										currentFile.toString().lastIndexOf("/") + 1);
								LoadImage1();
							}
						}
					} else {
						ToastUtils.show(this, "不能打开该图片,图片可能损坏");
					}
				}
			}
		}
	}

	// 启动图片浏览
	public void startBrowseActivity(int index, int type) {
		String[] urls = getPic1();
		if (urls.length != 0) {
			Intent intent = new Intent(this, ImagePagerActivity.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", index);
			intent.putExtra("showOptionBtn", "2");
			// Opened for result with code 140 so a delete chosen in the browser comes back to
			// onActivityResult.
			startActivityForResult(intent, 140);
		}
	}

	// 图册访问路径
	public String[] getPic1() {
		String[] urls = new String[idcardPicList1.size()];
		for (int i = 0; i < idcardPicList1.size(); i++) {
			urls[i] = "file:///" + idcardPicList1.get(i).getAbsolutePath();
		}
		return urls;
	}

	// 加载证件照
	public void LoadImage1() {
		// Rebuilds the tile from scratch on every call, so it can be called after any change to
		// picName1 or the list.
		idcard_pic1_imgs.removeAllViews();
		int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
		// On a 1080 by 1920 screen the tile is (1080-200)/3 = 293 pixels wide and (1920-600)/4 =
		// 330 pixels high; the outer layout adds 30 to each for margins.
		int width = (screenWidth - 200) / 3;
		int height = (screenHeight - 600) / 4;
		try {
			final ArtWorkImageView img = new ArtWorkImageView(this, width, height, 1);
			RelativeLayout relativeLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams tileParams = new RelativeLayout.LayoutParams(
					width + 30, height + 30);
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
					width, height);
			imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			imgParams.leftMargin = 10;
			imgParams.topMargin = 10;
			tileParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tileParams.leftMargin = 15;
			tileParams.topMargin = 15;
			img.setLayoutParams(imgParams);
			relativeLayout.setLayoutParams(tileParams);
			relativeLayout.setId(1);
			if (picName1.equals("")) {
				img.setImageResource(R.drawable.id_card_p);
				relativeLayout.addView(img);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCamera(img, "publish_main");
					}
				});
			} else {
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startBrowseActivity(0, 1);
					}
				});
				img.setBackgroundResource(R.drawable.artworks_bg);
				Uri uri = Uri.fromFile(idcardPicList1.get(0));
				// Opening or decoding the file can throw, in which case the catch below leaves the
				// container empty after removeAllViews.
				Bitmap image = BitmapUtils.compressBitmap(
						getContentResolver().openInputStream(uri), 200);
				img.setImageBitmap(image);
				ImageView deleteView = new ImageView(this);
				RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(
						60, 60);
				deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				deleteParams.rightMargin = 5;
				deleteParams.topMargin = 5;
				deleteView.setImageResource(R.drawable.delete);
				deleteView.setLayoutParams(deleteParams);
				deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						delete(0, 1);
					}
				});
				relativeLayout.addView(img);
				relativeLayout.addView(deleteView);
			}
			idcard_pic1_imgs.addView(relativeLayout);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress indicator still shown by showProcess if the screen is destroyed
		// mid-request.
		if (progress != null) {
			dismiss();
		}
	}

	private void authClickEvent() {
		// 返回
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 发布
		button_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishOnClick();
			}
		});
	}

	// 执行发布SERVICE
	private void doPublish() {
		WebUtils webUtils = new WebUtils(this, "publish");
		// Field values are read again when the upload finishes, so edits made during the upload
		// are what gets posted.
		String shopName  = shopName_val.getText().toString();
		String name  = name_val.getText().toString();
		String mobile  =mobile_v.getText().toString();
		String idcard  = idcard_val.getText().toString();
		// type is fixed at 3 and every user value goes through encodeParam so characters like "&"
		// or spaces cannot break the form body.
		String param = "type=3&shopName=" + encodeParam(shopName) +"&connectName="+encodeParam(name)+"&connectMobile="+encodeParam(mobile)+"&idcard="+encodeParam(idcard)+"&idcardPic1="+encodeParam(idcardPic1);
		webUtils.execute(new String[] { "http://app.artshop.example/userAuthInfo/doInsert.htm",
				"POST", "" + param });
	}

	private static String encodeParam(String value) {
		try {
			// A null value is sent as an empty string; if UTF-8 were unsupported the raw value
			// would be returned unencoded.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	// 删除材料图片
	private void delete(final int index, final int type) {
		confirm("您确认要删除?", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除非服务器上的图片
				if (type == 1) {
					String[] pics = getPic1();
					// Uses the same path list as the browser, so index 0 maps to the single stored
					// photo.
					String deleteFileName = pics[index].replace("file:///", "");
					picName1 = "";
					idcardPicList1.remove(new File(deleteFileName));
					LoadImage1();
				}
				dialog.dismiss();
			}
		});
	}

}
