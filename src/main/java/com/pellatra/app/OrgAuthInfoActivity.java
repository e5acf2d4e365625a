/*
 * Collects an organization's verification details, validates them, uploads the license photo and
 * then posts the text fields. The publish button runs publishOnClick, which starts an upload
 * tagged "businessPic". httpCallBack stores the upload result and calls doPublish, whose "publish"
 * response either finishes the screen or reports the error. businessPicList and businessName hold
 * the chosen photo. Camera results, the image viewer and delete change them, and each then calls
 * LoadImage2 to redraw the placeholder or the thumbnail.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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

/**
 * 机构认证
 */
public class OrgAuthInfoActivity extends HeaderBar implements
		HttpRequestCallBack {
	protected static final String TAG = "orgAuth";
	private TextView publishTitle;
	private View view;
	private PopupWindow pop;
	private Button button_publish;
	private EditText name_val, mobile_v, idcard_val;
	private RelativeLayout business_license_pic_imgs;
	/**
	 * Holds the license photo; the shown code adds only when the list is empty and otherwise
	 * replaces slot 0, so it never exceeds one file.
	 */
	private List<File> businessPicList = new ArrayList<File>();
	/**
	 * Raw upload response, sent unchanged as businessLicensePic by doPublish.
	 */
	private String businessPic = "";
	/**
	 * Empty means no photo is chosen; LoadImage2 shows the placeholder in that case and a
	 * thumbnail of slot 0 otherwise.
	 */
	private String businessName = "";
	private EditText orgName_val;
	private EditText orgLegalName_val;
	private EditText shopName_val;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_auth);
		init();
		leftAreaSetShow("true");
		publishTitle = findViewById(R.id.title);
		publishTitle.setText("机构认证");

		view = LayoutInflater.from(this).inflate(R.layout.view_works_type, null);
		pop = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		business_license_pic_imgs = findViewById(R.id.business_license_pic_imgs);

		deletePublishImageFile();
		// With businessName still empty, this draws the clickable placeholder.
		LoadImage2();

		shopName_val=findViewById(R.id.shopName_val);
		name_val = findViewById(R.id.name_val);
		mobile_v = findViewById(R.id.mobile_v);
		idcard_val = findViewById(R.id.idcard_val);
		orgName_val=findViewById(R.id.orgName_val);
		orgLegalName_val=findViewById(R.id.orgLegalName_val);
		button_publish = findViewById(R.id.button_publish);

		// 获取退货类型
		WebUtils web = new WebUtils(this, "returnsType");
		web.execute("https://app.shop.example/ajaxGoodsReturnsType.htm", "GET");

		authClickEvent();
	}

	/**
	 * Checks run in a fixed order and the first failure alerts and stops; only when every check
	 * passes does the upload start.
	 */
	public void publishOnClick() {
		String shopName = shopName_val.getText().toString();
		String name = name_val.getText().toString();
		String mobile = mobile_v.getText().toString();
		String idcard = idcard_val.getText().toString();
		String orgName=orgName_val.getText().toString();
		String orgLegalName=orgLegalName_val.getText().toString();
		// Length limits count UTF-16 characters, so 50 Chinese characters pass the 50 limit.
		if (StringUtils.isBlank(orgName)) {
			alert("请输入企业名称");
		} else if (orgName.length() > 50) {
			alert("企业名称在50字以内");
		}
		else if (StringUtils.isBlank(orgLegalName)) {
			alert("请输入法人姓名");
		} else if (orgLegalName.length() > 20) {
			alert("法人姓名在20字以内");
		}
		else if (StringUtils.isBlank(idcard)) {
			alert("请输入法人身份证号");
		} else if (!StringUtils.isBlank(idcard)
				&& !idcard
						.matches("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])")) {
			alert("身份证号格式错误");
		}
		else if (StringUtils.isBlank(shopName)) {
			alert("请输入店铺名称");
		} else if (shopName.length()>50) {
			alert("店铺名称在50字以内");
		}
		else if (StringUtils.isBlank(name)) {
			alert("请输入姓名");
		} else if (name.length() > 20) {
			alert("姓名在20字以内");
		} else if (StringUtils.isBlank(mobile)) {
			alert("请输入手机号");
		} else if (!StringUtils.isBlank(mobile)
				&& !mobile.matches("^(13|15|18|14|17)[0-9]{9}$")) {
			alert("手机号格式错误");
		}
		
		else if (businessPicList.size() == 0) {
			alert("必须上传证件照");
		} else {
			// The "businessPic" tag routes the upload result to the matching branch of
			// httpCallBack, which then sends the form.
			UploadImageUtils utils = new UploadImageUtils(this, "businessPic");
			utils.execute(businessPicList);
			showProcess();
		}

	}

	/**
	 * Any exception, including a failed cast or a null response, ends in the failure toast and
	 * closes the progress dialog.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void httpCallBack(String result, String whichRequest) {

		try {
			if ("publish".equals(whichRequest)) {
				JsonResponse<String> response = (JsonResponse<String>) JsonUtils
						.stringToJson(result, null);
				if (response.isSuccess()) {
					ToastUtils.show(this, "机构认证发布成功 ");
					deletePublishImageFile();
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.show(this,
							"机构认证发布失败 ," + response.getErrorMessage());
					dismiss();
				}
			} else if ("businessPic".equals(whichRequest)) {// 证件照
				businessPic = result;
				// doPublish runs only while a photo is still selected, so a photo deleted during
				// the upload stops the form from being sent.
				if (businessPicList.size() > 0) {
					doPublish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.show(this, "机构认证发布失败 ");
			dismiss();
		}

	}

	/**
	 * 每次从相机/相册返回需要处理的事情放在这里
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result carrying retData only sets the category code, taken as the text after the first
		// '#' ("a#12" gives "12"), and skips photo handling.
		if (data != null) {
			String retData = data.getStringExtra("retData");
			if (!StringUtils.isBlank(retData)) {
				String categoryCode = retData.split("#")[1];
				categorySelectedCode = categoryCode;
				return;
			}
		}

		if (resultCode != RESULT_OK) {
			return;
		} else if (requestCode == 120) {

		} else if (requestCode == 140) {
			String type = data.getStringExtra("optType");
			if ("delete".equals(type)) {
				businessName = "";
				businessPicList.remove(new File(data.getStringExtra("deleteFileName")));
				LoadImage2();
			}
		} else {
			Log.d("InfoActivity", " requestCode=" + requestCode
					+ " , resultCode=" + resultCode + " , data=" + data
					+ ", whereOpenCamera=" + whereOpenCamera());

			if (!currentFile.exists()) {
				BitmapUtils.copyFileByUri(data, getApplicationContext(),
						currentFile);
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the size, so a huge image is measured without allocating
			// pixels.
			options.inJustDecodeBounds = true; // 不会加载到内存中
			BitmapFactory
					.decodeFile(currentFile.getAbsolutePath(), options);

			// 得到图片的宽和高
			int imgHeight = options.outHeight;
			int imgWidth = options.outWidth;

			// A size of -1 means the file could not be decoded, so nothing is stored.
			if (imgHeight == -1 || imgWidth == -1) {
				ToastUtils.show(this, "不能打开该图片,图片可能损坏");
				return;
			}

			options.inPreferredConfig = Bitmap.Config.RGB_565;
			int maxSize = 1500;
			// 超过尺寸时按比例缩小
			if (imgHeight > maxSize || imgWidth > maxSize) {
				int heightRatio = imgHeight / maxSize + 1;
				int widthRatio = imgWidth / maxSize + 1;
				if (heightRatio > widthRatio) {
					options.inSampleSize = heightRatio;
				} else {
					options.inSampleSize = widthRatio;
				}

				Log.d("pellatra-android", "图片宽*高=" + imgWidth + "*" + imgHeight
						+ "," + options.inSampleSize);
				options.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(
						currentFile.getAbsolutePath(), options);
				// 重新保存文件
				try {
					// Overwrites the picked file with the reduced JPEG, so the later upload sends
					// the smaller image.
					FileOutputStream out = new FileOutputStream(currentFile,
							false);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
					Log.i("pellatra-android", "压缩图片,并保存到本地");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			// Only file type 3 is taken as the license; set(0) replaces an earlier pick instead of
			// adding a second.
			if (currentFile.exists() && currentFileType == 3) {// 证件照
				if (businessPicList.size() == 0) {
					businessPicList.add(currentFile);
				} else {
					businessPicList.set(0, currentFile);
				}
				// Keeps just the file name after the last '/'; LoadImage2 only tests whether it is
				// empty.
				businessName = currentFile.toString().substring(
						currentFile.toString().lastIndexOf("/") + 1);
				LoadImage2();
			}
		}

	}

	/**
	 * 启动浏览图片Activity
	 */
	public void startBrowseActivity(int index, int type) {

		// Request code 140 sends the viewer's delete choice back to onActivityResult.
		String[] urls = getPic2();

		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", index);
		intent.putExtra("showOptionBtn", "2");
		startActivityForResult(intent, 140);
	}

	/**
	 * 获取证件照图片地址
	 */
	public String[] getPic2() {
		String[] urls = new String[businessPicList.size()];
		for (int i = 0; i < businessPicList.size(); i++) {
			String url = "file:///" + businessPicList.get(i).getAbsolutePath();
			urls[i] = url;
		}
		return urls;
	}

	public void LoadImage2() {
		// The container is rebuilt from scratch on every call, so repeated calls never stack
		// thumbnails.
		business_license_pic_imgs.removeAllViews();

		int width = this.getResources().getDisplayMetrics().widthPixels;
		int height = this.getResources().getDisplayMetrics().heightPixels;

		// On a 1080x1920 screen this gives (1080-200)/3=293 by (1920-600)/4=330 pixels.
		int imgWidth = (width - 200) / 3;
		int imgHeight = (height - 600) / 4;

		try {
			final ArtWorkImageView img = new ArtWorkImageView(this, imgWidth,
					imgHeight, 1);

			RelativeLayout rl = new RelativeLayout(this);
			// The wrapper is 30 pixels larger than the image so the 10-pixel image margins and the
			// corner delete icon fit inside it.
			LayoutParams rlLayoutParams = new LayoutParams(imgWidth + 30,
					imgHeight + 30);
			// 设定背景位置
			LayoutParams imgLayoutParams = new LayoutParams(imgWidth,
					imgHeight);
			imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			imgLayoutParams.leftMargin = 10;
			imgLayoutParams.topMargin = 10;

			rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlLayoutParams.leftMargin = 15;
			rlLayoutParams.topMargin = 15;

			img.setLayoutParams(imgLayoutParams);

			rl.setLayoutParams(rlLayoutParams);
			rl.setId(1);

			if (businessName.equals("")) {
				img.setImageResource(R.drawable.the_business_license);
				rl.addView(img);

				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the placeholder starts a capture whose result comes back through
						// onActivityResult.
						openCamera(img, "publish_IDCARD1");
					}
				});

			} else {
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startBrowseActivity(0, 2);

					}
				});
				Uri uri = Uri.fromFile(businessPicList.get(0));
				img.setBackgroundResource(R.drawable.artworks_bg);
				// If the file is gone, the exception lands in the catch after removeAllViews,
				// leaving the container empty.
				Bitmap image = BitmapUtils.compressBitmap(this
						.getContentResolver().openInputStream(uri), 200);
				img.setImageBitmap(image);
				ImageView del = new ImageView(this);
				LayoutParams delparams = new LayoutParams(60, 60);
				delparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				delparams.rightMargin = 5;
				delparams.topMargin = 5;

				del.setImageResource(R.drawable.delete);
				del.setLayoutParams(delparams);
				del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						delete(0, 2);
					}

				});
				rl.addView(img);
				rl.addView(del);
			}
			business_license_pic_imgs.addView(rl);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a still-open progress dialog when the screen is destroyed during an upload or
		// post.
		if (progress != null) {
			dismiss();
		}
	}

	private void authClickEvent() {

		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OrgAuthInfoActivity.this.finish();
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
	 * 发布机构认证资料
	 */
	private void doPublish() {
		// Fields are read again at send time, so edits made during the upload are what gets
		// posted.
		WebUtils webUtils = new WebUtils(this, "publish");
		// 企业名称:orgName ; 法人姓名:orgLegalName; 法人身份证号:idcard; 店铺名称:shopName
		String shopName=shopName_val.getText().toString();
		String name = name_val.getText().toString();
		String mobile = mobile_v.getText().toString();
		String idcard = idcard_val.getText().toString();
		String orgName=orgName_val.getText().toString();
		String orgLegalName=orgLegalName_val.getText().toString();
		// Each value is URL-encoded; type=12 is sent as a fixed value.
		String postData = "type=12&shopName="+encodeParam(shopName)+
				"&connectName=" + encodeParam(name) + "&connectMobile=" + encodeParam(mobile) + "&idcard="
				+ encodeParam(idcard) + "&businessLicensePic=" + encodeParam(businessPic)
				+"&orgName="+encodeParam(orgName)+"&orgLegalName="+encodeParam(orgLegalName);
		webUtils.execute("https://app.shop.example/userAuthInfo/doInsert.htm", "POST",
				"" + postData);
	}

	/**
	 * Null becomes an empty string and a space becomes '+', e.g. "A B" is sent as "A+B"; if UTF-8
	 * encoding is unavailable the raw value is returned.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void delete(final int index, final int type) {
		// Nothing changes until the user confirms; the dialog closes whether or not the type
		// matches.
		confirm("您确认要删除?", new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (type == 2) {
					String[] urls = getPic2();
					String deleteFileName = urls[index].replace("file:///", "");

					// Clearing businessName makes the following LoadImage2 draw the placeholder
					// again.
					businessName = "";
					businessPicList.remove(new File(deleteFileName));
					LoadImage2();
				}
				dialog.dismiss();
			}
		});
	}

}
