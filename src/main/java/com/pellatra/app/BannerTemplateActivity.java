/*
 * Builds a form for a new banner with a title of at most 15 characters, a small image and a large
 * image, and posts it to the server. An image arrives in one of two ways. It can come back from
 * another screen as a server path (request codes 303 and 304). It can also come from the
 * openCamera flow as a local file, which is downsampled and written back to currentFile. On
 * publish, each pending local file is uploaded under its tag, and httpCallBack stores the returned
 * path in pic1 or pic2. Once both paths are non-blank it sends the insert request, and a
 * successful "publish" reply closes the screen with RESULT_OK.
 */
package com.pellatra.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BannerTemplateActivity extends HeaderBar implements
		HttpRequestCallBack{
	private TextView title;
	private ImageView image_pic_1;
	private ImageView image_pic_2;
	private Button button_publish;
	private PellaTraEditText et_title;
	/**
	 * Local image files still to be uploaded; null means no new file was picked for that slot.
	 */
	private File filePic1;
	private File filePic2;
	/**
	 * Server-side image paths; blank until an upload reply, a 303/304 result or updateLoadData
	 * fills them, and publish needs both.
	 */
	private String pic1;
	private String pic2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_template);
		title = findViewById(R.id.title);
		title.setText("新增海报");
		init();
		leftAreaSetShow("true");
		getIntent();
		image_pic_1 = findViewById(R.id.image_pic_1);
		image_pic_2 = findViewById(R.id.image_pic_2);
		button_publish = findViewById(R.id.button_publish);
		et_title = findViewById(R.id.et_title);
		initEvent();
	}

	private void initEvent() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		image_pic_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag passed here is read back through whereOpenCamera() in onActivityResult
				// and is also the whichRequest key that the upload reply carries into
				// httpCallBack.
				openCamera(v,"auctionPic1");
			}
		});
		image_pic_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera(v,"auctionPic2");
			}
		});
		button_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each image passes the checks if it has either a server path or a pending file,
				// so a title of "" or of 16 characters stops here before any upload starts.
				String name = et_title.getText().toString();
				if(StringUtils.isBlank(name)
						|| name.length()>15){
					alert("名称不能为空，且不得超过15个字");
					return;
				}
				if(StringUtils.isBlank(pic1)
						&& filePic1 == null){
					alert("请上传海报小图");
					return;
				}
				if(StringUtils.isBlank(pic2)
						&& filePic2 == null){
					alert("请上传海报大图");
					return;
				}
				
				// both images already on the server, nothing to upload
				if(!StringUtils.isBlank(pic1)
						&& filePic1 == null 
						&& !StringUtils.isBlank(pic2)
						&& filePic2 == null){
					// Both files are null here, so neither upload block below runs and this is the
					// only publish call for this click.
					publish();
				}
				if(filePic2!=null){
					// The old path is cleared so that the both-paths check in httpCallBack waits
					// for the new upload. For example, with pic1 already set and filePic2 pending,
					// publish fires only when the auctionPic2 reply fills pic2. With both files
					// pending, whichever reply arrives second publishes.
					pic2 = null;
					UploadImageUtils uploadImageUtils2 = new UploadImageUtils(v.getContext(),"auctionPic2");
					List<File> files = new ArrayList<File>();
					files.add(filePic2);
					uploadImageUtils2.execute(files);
				}
				if(filePic1!=null){
					pic1 = null;
					UploadImageUtils uploadImageUtils1 = new UploadImageUtils(v.getContext(),"auctionPic1");
					List<File> files = new ArrayList<File>();
					files.add(filePic1);
					uploadImageUtils1.execute(files);
				}
				// This is paired with dismiss() in httpCallBack when the publish reply reports
				// failure.
				showProcess();
			}
		});
	}
	private void publish(){
		// The "publish" tag routes the server reply to the matching branch of httpCallBack.
		WebUtils webUtils = new WebUtils(this,"publish");
		String title = et_title.getText().toString();
		// The body is form-encoded, with pic1 sent as samllImg and pic2 as bigImg.
		String params = "title="+encodeParam(title)+"&samllImg="+encodeParam(pic1)+"&bigImg="+encodeParam(pic2);
		String url = "http://app.artshop.example/bannerTemplate/doInsert.htm";
		webUtils.execute(url,"POST",params);
	}
	private static String encodeParam(String value){
		try {
			// String.valueOf turns a null value into the text "null" before encoding. UTF-8 is a
			// standard charset, so the catch only rewraps the checked exception.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with null data are ignored entirely, including any file flow.
		if(data!=null){
			String retData = data.getStringExtra("retData");
			if(StringUtils.isNotBlank(retData)){
				// retData must split on '#' into at least two parts, and only the first part is
				// used, both as the stored path and as the download source.
				String[] arr = retData.split("#");
				if(arr!=null&&arr.length>=2){
					// A retData result with any request code other than 303 or 304 falls through
					// to the file handling below.
					if(requestCode==303){
						ImageDownloadUtils d = new ImageDownloadUtils(image_pic_1);
						d.execute(arr[0]);
						pic1 = arr[0];
						return;
					}else if(requestCode==304){
						ImageDownloadUtils d = new ImageDownloadUtils(image_pic_2);
						d.execute(arr[0]);
						pic2 = arr[0];
						return;
					}
				}
			}
			
			Log.d("InfoActivity", " requestCode=" + requestCode + " , resultCode=" + resultCode + " , data=" + data+ ", whereOpenCamera=" + whereOpenCamera());
			// When the picked image is not already at currentFile, its content is copied there
			// from the result's URI so that every later step can read one path.
			if (!currentFile.exists()) {
				BitmapUtils.copyFileByUri(data, this.getApplicationContext(),
						currentFile);
			}
			if(whereOpenCamera()==null)return;
			if("auctionPic1".equals(whereOpenCamera())){
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// 设置此参数是仅仅读取图片的宽高到options中，不会将整张图片读到内存中，防止oom
				opts.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, only outWidth and outHeight are filled; a value of
				// -1 means the file could not be decoded.
				Bitmap bmp = BitmapFactory.decodeFile(currentFile.getAbsolutePath(), opts);
				int height = opts.outHeight;
				int width = opts.outWidth;
				//有时不能获取到bitmap的宽高
				if (height == -1 || width == -1) {
					ToastUtils.show(BannerTemplateActivity.this, "不能打开该图片,图片可能损坏");
					return;
				}
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				boolean keptAsPicked = true;
				//压缩尺寸
				int savedPicSize = 1500;//保存时的大小
				if (height > savedPicSize || width > savedPicSize) {
					keptAsPicked = false;
					// Integer division plus one keeps the sample size at 2 or more whenever this
					// branch runs. For example, a 4000x1200 image gives widthRatio 4000/1500+1 = 3
					// and heightRatio 1200/1500+1 = 1, so inSampleSize becomes 3. A side of
					// exactly 1500 does not enter the branch.
					int heightRatio = height / savedPicSize + 1;
					int widthRatio = width / savedPicSize + 1;
					//根据图片大小计算出缩放比例  
					if (heightRatio > widthRatio) {  
						opts.inSampleSize = heightRatio;  
					} else {  
						opts.inSampleSize = widthRatio;  
					} 
					Log.d("pellatra-android", "图片宽*高=" + width + "*" + height + "," + opts.inSampleSize);
				}
				if (!keptAsPicked) {
					//设置了此属性一定要记得将值设置为false 
					opts.inJustDecodeBounds = false;
					// 获得压缩后原图的位图,选择内存压缩模式
					bmp = BitmapFactory.decodeFile(currentFile.getAbsolutePath(), opts); // 此时返回bm为压缩后的位图
					try {
						// Inside this branch keptAsPicked is always false, so the file is overwritten rather
						// than appended to.
						FileOutputStream fos = new FileOutputStream(currentFile, keptAsPicked);
						// This replaces currentFile with the downsampled JPEG, so the file
						// uploaded later is the reduced one rather than the original.
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 把压缩后的数据存放到本地文件中
						fos.flush();
						fos.close();
						Log.i("pellatra-android", "压缩图片,并保存到本地");
						image_pic_1.setImageBitmap(bmp);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (currentFile.exists()) {
					Uri presentUri = Uri.fromFile(currentFile);
					// filePic1 marks the small image as pending upload. The preview decoded
					// through compressBitmap replaces the one set just above.
					filePic1 = currentFile;
					try {
						InputStream in = getContentResolver().openInputStream(presentUri);
						Bitmap image = BitmapUtils.compressBitmap(in, 200);
						image_pic_1.setImageBitmap(image);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The large image takes the same steps as the small one but fills filePic2 and
			// image_pic_2.
			if("auctionPic2".equals(whereOpenCamera())){
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// 设置此参数是仅仅读取图片的宽高到options中，不会将整张图片读到内存中，防止oom
				opts.inJustDecodeBounds = true;
				Bitmap bmp = BitmapFactory.decodeFile(currentFile.getAbsolutePath(), opts);
				int height = opts.outHeight;
				int width = opts.outWidth;
				//有时不能获取到bitmap的宽高
				if (height == -1 || width == -1) {
					ToastUtils.show(BannerTemplateActivity.this, "不能打开该图片,图片可能损坏");
					return;
				}
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				boolean keptAsPicked = true;
				//压缩尺寸
				int savedPicSize = 1500;//保存时的大小
				if (height > savedPicSize || width > savedPicSize) {
					keptAsPicked = false;
					int heightRatio = height / savedPicSize + 1;
					int widthRatio = width / savedPicSize + 1;
					//根据图片大小计算出缩放比例  
					if (heightRatio > widthRatio) {  
						opts.inSampleSize = heightRatio;  
					} else {  
						opts.inSampleSize = widthRatio;  
					} 
					Log.d("pellatra-android", "图片宽*高=" + width + "*" + height + "," + opts.inSampleSize);
				}
				if (!keptAsPicked) {
					//设置了此属性一定要记得将值设置为false 
					opts.inJustDecodeBounds = false;
					// 获得压缩后原图的位图,选择内存压缩模式
					bmp = BitmapFactory.decodeFile(currentFile.getAbsolutePath(), opts); // 此时返回bm为压缩后的位图
					try {
						FileOutputStream fos = new FileOutputStream(currentFile, keptAsPicked);
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 把压缩后的数据存放到本地文件中
						fos.flush();
						fos.close();
						Log.i("pellatra-android", "压缩图片,并保存到本地");
						image_pic_2.setImageBitmap(bmp);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (currentFile.exists()) {
					Uri presentUri = Uri.fromFile(currentFile);
					filePic2 = currentFile;
					try {
						InputStream in = getContentResolver().openInputStream(presentUri);
						Bitmap image = BitmapUtils.compressBitmap(in, 200);
						image_pic_2.setImageBitmap(image);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	@Override
	public void httpCallBack(String result, String whichRequest) {
		// Replies are routed by the tag their request was created with: "init", "publish", or one
		// of the two image upload tags.
		if("init".equals(whichRequest)){
			updateLoadData(result);
			return;
		}else if("publish".equals(whichRequest)){
			// A null type is passed here, so only isSuccess and getErrorMessage are read from the
			// reply.
			JsonResponse<String> response = JsonUtils.stringToJson(result,null);
			if(response.isSuccess()){
				ToastUtils.show(this, "添加成功 ");
				// On success the local image files are deleted before the result is set and the
				// screen closes, while failure leaves the form open for another try.
				deletePublishImageFile();
				setResult(RESULT_OK);
				finish();
			}else{
				ToastUtils.show(this, "添加失败 ,"+response.getErrorMessage() );
				dismiss();
			}
		}
		if("auctionPic1".equals(whichRequest)){
			Gson gson = new Gson();
			Type type = new TypeToken<List<ImageBean>>(){}.getType();
			// The upload reply is parsed as a JSON list of ImageBean, and only the first entry's
			// path is used.
			List<ImageBean> arr = gson.fromJson(result, type);
			pic1 = arr.get(0).getPic_path();
			if(!StringUtils.isBlank(pic1)
					&& !StringUtils.isBlank(pic2)){
				// With both images uploaded in one click, this check lets only the later of the
				// two replies trigger publish.
				publish();
			}
		}
		if("auctionPic2".equals(whichRequest)){
			Gson gson = new Gson();
			Type type = new TypeToken<List<ImageBean>>(){}.getType();
			List<ImageBean> arr = gson.fromJson(result, type);
			pic2 = arr.get(0).getPic_path();
			if(!StringUtils.isBlank(pic1)
					&& !StringUtils.isBlank(pic2)){
				publish();
			}
		}
	}
	
	private void updateLoadData(String result){
		JsonResponse<Auction> json = JsonUtils.stringToJson(result,
				new TypeToken<JsonResponse<Auction>>() {
				}.getType());
		Auction auction = json.getResult();
		et_title.setText(auction.getName());
		pic1 = auction.getPicUpload1();
		ImageDownloadUtils d1 = new ImageDownloadUtils(image_pic_1);
		// Paths from the loaded Auction are relative, so the image host is prefixed for download.
		// Only the relative path is kept in pic1 and pic2 for a later publish.
		d1.execute("http://img.artshop.example"+pic1);
		pic2 = auction.getPicUpload2();
		ImageDownloadUtils d2 = new ImageDownloadUtils(image_pic_2);
		d2.execute("http://img.artshop.example"+pic2);
	}
}
