/*
 * Lets the user create or edit an auction session with a name, an auction duration, a small
 * picture and a large picture, then posts them to the server. The duration and template pictures
 * come back from a web-page activity through onActivityResult, keyed by request codes 302 to 304.
 * Camera or gallery pictures are downsampled into currentFile and kept in filePic1 or filePic2. On
 * publish, pending local files are uploaded first; each upload reply in httpCallBack fills pic1 or
 * pic2, and publish() runs once both are non-blank.
 */
package com.pellatra.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pellatra.app.bean.Auction;
import com.pellatra.app.bean.ImageBean;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.BitmapUtils;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.ImageDownloadUtils;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.UploadImageUtils;
import com.pellatra.app.utils.WebUtils;
import com.pellatra.app.view.PellaTraEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AuctionActivity extends HeaderBar implements HttpRequestCallBack {

	private TextView title;
	// 专场名称
	private PellaTraEditText et_title;
	// 竞拍时间
	private LinearLayout layout_auction_time;
	private TextView text_auction_time;

	// 小图模板
	private LinearLayout layout_template_1;
	// 大图模板
	private LinearLayout layout_template_2;

	private ImageView image_pic_1;
	private ImageView image_pic_2;
	// 发布专场按钮
	private Button button_publish;
	/**
	 * 专场的id
	 */
	private int id;
	/**
	 * Goods data from the "auctionGoods" intent extra, sent unchanged as goodsRelates when
	 * publishing.
	 */
	private String auctionGoods;
	/**
	 * Server-side path of the small picture, set from a picked template, a loaded session or an
	 * upload reply, and cleared just before its local file is uploaded.
	 */
	private String pic1;
	private String pic2;

	/**
	 * Local small-picture file taken from camera or gallery; non-null means it must be uploaded
	 * before publishing.
	 */
	private File filePic1;

	private File filePic2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_auction);

		title = findViewById(R.id.title);
		title.setText("发布专场");

		init();
		leftAreaSetShow("true");
		// 传递过来的商品数据
		Intent intent = getIntent();
		auctionGoods = intent.getStringExtra("auctionGoods");
		// Defaults to 0 when the extra is missing, which means a new session: no init request is
		// made and id=0 is posted.
		id = intent.getIntExtra("id", 0);

		// 竞拍时间
		layout_auction_time = findViewById(R.id.layout_auction_time);
		text_auction_time = findViewById(R.id.text_auction_time);

		layout_template_1 = findViewById(R.id.layout_template_1);
		layout_template_2 = findViewById(R.id.layout_template_2);

		image_pic_1 = findViewById(R.id.image_pic_1);
		image_pic_2 = findViewById(R.id.image_pic_2);
		button_publish = findViewById(R.id.button_publish);

		et_title = findViewById(R.id.et_title);

		initEvent();
		// Only an existing session is fetched; its reply reaches httpCallBack with the tag "init"
		// and is handled by updateLoadData.
		if (id > 0) {
			WebUtils webUtils = new WebUtils(this, "init");
			webUtils.execute(
					"http://app.galleryhub.example/auction/getAuctionById.htm?id=" + id, "GET");
		}
	}

	private void initEvent() {
		// 返回
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// 点击竞拍时长 事件处理
		layout_auction_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(view.getContext(), NewWebView.class);
				// 竞拍时间上传过去的type 为0
				i.putExtra("SourceUrl",
						"http://app.galleryhub.example/auction/loadTemplateImage.htm?type=0");
				// Request codes 302, 303 and 304 tell onActivityResult whether the returned value
				// is the duration, the small template or the large template.
				startActivityForResult(i, 302);
			}
		});
		/**
		 * 点击小图
		 */
		layout_template_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(view.getContext(), NewWebView.class);
				// 小图模板上传过去的type 为1
				i.putExtra("SourceUrl",
						"http://app.galleryhub.example/auction/loadTemplateImage.htm?type=1");
				startActivityForResult(i, 303);
			}
		});
		/**
		 * 点击大图
		 */
		layout_template_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(view.getContext(), NewWebView.class);
				// 大图模板上传过去的type 为2
				i.putExtra("SourceUrl",
						"http://app.galleryhub.example/auction/loadTemplateImage.htm?type=2");
				startActivityForResult(i, 304);
			}
		});

		// 拍摄或者上传图片
		image_pic_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The same tag is compared with whereOpenCamera() in onActivityResult to decide
				// which picture slot the new image fills.
				openCamera(view, "auctionPic1");
			}
		});
		// 拍摄或者上传图片
		image_pic_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openCamera(view, "auctionPic2");
			}
		});

		// 发布竞拍专场
		button_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = et_title.getText().toString();
				// The name must be non-blank and at most 100 characters.
				if (StringUtils.isBlank(name) || name.length() > 100) {
					alert("专场名称不能为空，最多100字");
					return;
				}
				String auctionTime = text_auction_time.getText().toString();
				if (StringUtils.isBlank(auctionTime)) {
					alert("竞拍时长不能为空");
					return;
				}

				// Each picture needs either a server path or a pending local file.
				if (StringUtils.isBlank(pic1) && filePic1 == null) {
					alert("请上传专场小图");
					return;
				}
				if (StringUtils.isBlank(pic2) && filePic2 == null) {
					alert("请上传专场大图");
					return;
				}

				// Both pictures already have server paths and no local file is pending, so the
				// form is posted without any upload.
				if (StringUtils.isNotBlank(pic1) && filePic1 == null
						&& StringUtils.isNotBlank(pic2) && filePic2 == null) {
					publish();
				}

				// Clearing pic2 makes the both-non-blank check in httpCallBack wait for this
				// upload's reply. For example, with only filePic2 set, pic1 keeps its path and
				// publish() runs when the "auctionPic2" reply arrives.
				if (filePic2 != null) {
					pic2 = null;
					UploadImageUtils utils = new UploadImageUtils(
							view.getContext(), "auctionPic2");
					List<File> list = new ArrayList<File>();
					list.add(filePic2);
					utils.execute(list);
				}
				if (filePic1 != null) {
					pic1 = null;
					UploadImageUtils utils = new UploadImageUtils(
							view.getContext(), "auctionPic1");
					List<File> list = new ArrayList<File>();
					list.add(filePic1);
					utils.execute(list);
				}

				// dismiss() is called in httpCallBack when the publish request fails.
				showProcess();

			}
		});
	}

	/**
	 * 发布专场
	 */
	private void publish() {
		// The "publish" tag routes the server reply to the publish branch of httpCallBack.
		WebUtils webUtils = new WebUtils(this, "publish");
		String name = et_title.getText().toString();
		// Every value is URL-encoded as a form field.
		String params = "id=" + id + "&goodsRelates=" + encodeParam(auctionGoods)
				+ "&name=" + encodeParam(name) + "&auctionTime="
				+ encodeParam(text_auction_time.getText().toString()) + "&picUpload1="
				+ encodeParam(pic1) + "&picUpload2=" + encodeParam(pic2);
		webUtils.execute("http://app.galleryhub.example/auction/doInsert.htm", "POST",
				params);
	}

	private static String encodeParam(String value) {
		try {
			// UTF-8 is a charset every Java platform must support, so the checked exception is
			// only rethrown unchecked.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With null data nothing is updated.
		if (data != null) {
			String retData = data.getStringExtra("retData");
			if (StringUtils.isNotBlank(retData)) {
				// retData must split on "#" into at least two parts, and only the first part is
				// used: the duration text or the template picture path.
				String[] arr = retData.split("#");
				if (arr != null && arr.length >= 2) {
					// 竞拍时长
					if (requestCode == 302) {
						text_auction_time.setText(arr[0]);
						return;
					}
					// 小图模板
					if (requestCode == 303) {
						ImageDownloadUtils u = new ImageDownloadUtils(
								image_pic_1);
						u.execute(arr[0]);
						// The template's path is stored directly as the server path, while the
						// image view loads it for display.
						pic1 = arr[0];
						return;
					}
					// 大图模板
					if (requestCode == 304) {
						ImageDownloadUtils u = new ImageDownloadUtils(
								image_pic_2);
						u.execute(arr[0]);
						pic2 = arr[0];
						return;
					}
				}
			}
			// Reached for camera or gallery results, or when retData is blank or has fewer than
			// two parts.
			BitmapFactory.Options options;
			Log.d("InfoActivity", " requestCode="
					+ requestCode + " , resultCode=" + resultCode + " , data="
					+ data + ", whereOpenCamera=" + whereOpenCamera());

			// When nothing has been written to currentFile yet, the image that the result intent
			// points at is copied there, so both sources continue from the same file.
			if (!currentFile.exists()) {
				BitmapUtils.copyFileByUri(data, getApplicationContext(),
						currentFile);
			}
			if (whereOpenCamera() != null) {
				if ("auctionPic1".equals(whereOpenCamera())) {
					options = new BitmapFactory.Options();
					// inJustDecodeBounds reads only the dimensions without allocating pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);
					// 图片的宽高值 -1 表示图片损坏，或者路径错误
					int outWidth = options.outWidth;
					int outHeight = options.outHeight;
					// A width or height of -1 means the file could not be decoded.
					if (outWidth != -1 && outHeight != -1) {
						// 宽或高超过1500PX时按比例缩小
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						if ((outWidth > 1500) || (outHeight > 1500)) {
							int size = 1500;
							// Each side gets side/1500+1, and the larger factor is used. For
							// 4000x3000 that gives 3 and 3, so inSampleSize is 3; for 1600x900 it
							// gives 2 and 1, so inSampleSize is 2 and the picture decodes at about
							// 800x450.
							int widthSize = (outWidth / size) + 1;
							int heightSize = (outHeight / size) + 1;
							if (widthSize > heightSize) {
								options.inSampleSize = widthSize;
							} else {
								options.inSampleSize = heightSize;
							}
							Log.d("galleryhub-android", "图片宽*高=" + outWidth + "*"
									+ outHeight + "," + options.inSampleSize);
							options.inJustDecodeBounds = false;
							Bitmap bm = BitmapFactory.decodeFile(
									currentFile.getAbsolutePath(), options);
							// 保存到本地
							try {
								// Overwrites currentFile with the downsampled JPEG, so a later
								// upload sends the smaller file.
								FileOutputStream out = new FileOutputStream(
										currentFile, false);
								bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.flush();
								out.close();
								Log.i("galleryhub-android", "压缩图片,并保存到本地");
								image_pic_1.setImageBitmap(bm);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// This runs whether or not the picture was resized: the file becomes the
						// pending upload and the view shows a preview produced by
						// BitmapUtils.compressBitmap.
						if (currentFile.exists()) {
							// 通过URI来压缩
							Uri uri = Uri.fromFile(currentFile);
							filePic1 = currentFile;
							try {
								Bitmap image = BitmapUtils.compressBitmap(
										getContentResolver().openInputStream(uri),
										200);
								image_pic_1.setImageBitmap(image);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else {
						// 不能打开该图片
						ToastUtils.show(this, "不能打开该图片,图片可能损坏");
						return;
					}
				}

				// Same steps as the small picture, filling filePic2 and image_pic_2 instead.
				if ("auctionPic2".equals(whereOpenCamera())) {
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);
					// 图片的宽高值 -1 表示图片损坏，或者路径错误
					int outWidth = options.outWidth;
					int outHeight = options.outHeight;
					if (outWidth != -1 && outHeight != -1) {
						// 宽或高超过1500PX时按比例缩小
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						if ((outWidth > 1500) || (outHeight > 1500)) {
							int size = 1500;
							int widthSize = (outWidth / size) + 1;
							int heightSize = (outHeight / size) + 1;
							if (widthSize > heightSize) {
								options.inSampleSize = widthSize;
							} else {
								options.inSampleSize = heightSize;
							}
							Log.d("galleryhub-android", "图片宽*高=" + outWidth + "*"
									+ outHeight + "," + options.inSampleSize);
							options.inJustDecodeBounds = false;
							Bitmap bm = BitmapFactory.decodeFile(
									currentFile.getAbsolutePath(), options);
							// 保存到本地
							try {
								FileOutputStream out = new FileOutputStream(
										currentFile, false);
								bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.flush();
								out.close();
								Log.i("galleryhub-android", "压缩图片,并保存到本地");
								image_pic_2.setImageBitmap(bm);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						if (currentFile.exists()) {
							// 通过URI来压缩
							Uri uri = Uri.fromFile(currentFile);
							filePic2 = currentFile;
							try {
								Bitmap image = BitmapUtils.compressBitmap(
										getContentResolver().openInputStream(uri),
										200);
								image_pic_2.setImageBitmap(image);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else {
						// 不能打开该图片
						ToastUtils.show(this, "不能打开该图片,图片可能损坏");
					}
				}
			}

		}
	}

	/**
	 * One callback serves every request, routed by tag: "init", "publish", "auctionPic1" and
	 * "auctionPic2".
	 */
	@Override
	public void httpCallBack(String result, String whichRequest) {
		// 给页面加载数据
		if ("init".equals(whichRequest)) {
			updateLoadData(result);
		} else if ("publish".equals(whichRequest)) {
			// 发布专场
			JsonResponse<String> response = JsonUtils.stringToJson(result, null);
			// On success it calls deletePublishImageFile, returns RESULT_OK to the caller and
			// closes; on failure it shows the server's error message and dismisses the progress.
			if (response.isSuccess()) {
				ToastUtils.show(this, "添加成功 ");
				deletePublishImageFile();
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				ToastUtils.show(this, "添加失败 ," + response.getErrorMessage());
				dismiss();
				return;
			}
		}
		if ("auctionPic1".equals(whichRequest)) {
			Gson gson = new Gson();
			// The upload reply is parsed as a JSON list of ImageBean and is expected to hold at
			// least one entry, whose pic_path becomes pic1.
			List<ImageBean> beans = gson.fromJson(result,
					new TypeToken<List<ImageBean>>() {
					}.getType());
			pic1 = beans.get(0).getPic_path();
			// With two uploads running, whichever reply arrives second finds both paths set and
			// triggers publish().
			if (StringUtils.isNotBlank(pic1) && StringUtils.isNotBlank(pic2)) {
				publish();
			}
		}

		if ("auctionPic2".equals(whichRequest)) {
			Gson gson = new Gson();
			List<ImageBean> beans = gson.fromJson(result,
					new TypeToken<List<ImageBean>>() {
					}.getType());
			pic2 = beans.get(0).getPic_path();
			if (StringUtils.isNotBlank(pic1) && StringUtils.isNotBlank(pic2)) {
				publish();
			}
		}
	}

	/**
	 * Fills the form from the "init" reply; picture paths are kept as server paths and loaded into
	 * the views with the image host prefixed.
	 */
	private void updateLoadData(String result) {
		JsonResponse<Auction> json = JsonUtils.stringToJson(result,
				new TypeToken<JsonResponse<Auction>>() {
				}.getType());
		Auction auction = json.getResult();
		// The id taken from the server is posted again on publish.
		id = auction.getId();
		et_title.setText(auction.getName());
		text_auction_time.setText(String.valueOf(auction.getAuctionDay()));
		pic1 = auction.getPicUpload1();
		ImageDownloadUtils u1 = new ImageDownloadUtils(image_pic_1);
		u1.execute("http://img.galleryhub.example" + pic1);

		pic2 = auction.getPicUpload2();
		ImageDownloadUtils u2 = new ImageDownloadUtils(image_pic_2);
		u2.execute("http://img.galleryhub.example" + pic2);
	}

}
