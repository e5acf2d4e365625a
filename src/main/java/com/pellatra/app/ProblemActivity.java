/*
 * Collects a refund appeal: a reason of up to 200 characters plus at least one evidence photo,
 * shown in a thumbnail grid that offers an add button while fewer than five photos are attached.
 * Photos come back through onActivityResult, are shrunk when either side exceeds 1500 pixels,
 * appended to publishImageList, and loadArtWorksImages redraws the grid. Submitting takes two
 * requests in order. UploadImageUtils sends the files and reports under "publishUploadPic", and
 * its result string is then posted as imgUrl with the reason and refund id. That reply arrives
 * under "publish", and on success the activity finishes with RESULT_OK.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.browse.ImagePagerActivity;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.BitmapUtils;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemActivity extends HeaderBar implements HttpRequestCallBack {

	// 标题
	private TextView publishTitle;
	private EditText etReason;
	private Button publishBtn;
	private RelativeLayout layout_publish_imgs;
	/**
	 * Attached photos in display order; index i here is grid cell i and index i in the image
	 * browser's URL array.
	 */
	private List<File> publishImageList = new ArrayList<File>();
	/**
	 * Refund id from the launching Intent, sent as refundMainId; if it is absent, encodeParam
	 * sends the text "null".
	 */
	private String mainRefundId;
	private int informationId;

	/**
	 * Last "list" array received by httpCallBack for a request tag other than the two submit
	 * steps, handed to popShow.
	 */
	private JSONArray popList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);
		informationId = getIntent().getIntExtra("informationId", 0);
		init();
		leftAreaSetShow("true");
		rightAreaSetShow("false");
		mainRefundId = getIntent().getStringExtra("mainRefundId");
		publishTitle = findViewById(R.id.title);
		publishTitle.setText("申诉");
		etReason = findViewById(R.id.et_text);
		publishBtn = findViewById(R.id.button_publish);
		// 限制输入框的文字个数
		num = 200;
		// num is inherited state read by textChangedListener; its 200 matches the length check in
		// publishOnClick.
		textChangedListener(etReason, num);
		layout_publish_imgs = findViewById(R.id.layout_publish_imgs);
		publishBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				publishOnClick();
			}
		});

		// Each time the screen is created it starts with no photos, so the first grid shows only
		// the add button.
		deletePublishImageFile();
		publishImageList.clear();
		loadArtWorksImages();

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Checks in order for an empty reason, a reason over 200 characters, then no photo, and alerts
	 * only the first check that fails. When all pass, the upload starts and the progress indicator
	 * stays up until the "publish" reply. The reason is read again when the upload reports back,
	 * so edits made in the meantime are what gets sent.
	 */
	public void publishOnClick() {
		String des = etReason.getText().toString();
		if (des.length() == 0) {
			alert("请输入申诉说明");
		} else if (des.length() > 200) {
			alert("申诉说明不能操作200字");
		} else if (publishImageList.size() == 0) {
			alert("请上传凭证图");
		} else {
			// The tag routes the upload's completion into the second branch of httpCallBack, which
			// sends the appeal.
			UploadImageUtils utils = new UploadImageUtils(this,"publishUploadPic");
			utils.execute(publishImageList);
			showProcess();
		}
	}

	@Override
	public void httpCallBack(String result, String whichRequest) {
		try {
			// Final step: the server's reply to the appeal post.
			if ("publish".equals(whichRequest)) {
				JsonResponse<String> response = JsonUtils
						.stringToJson(result, null);

				if (response.isSuccess()) {
					ToastUtils.show(this, "申诉提交成功 ");
					// The selection is cleared only on success; on failure the photos stay so the
					// user can retry, and the progress indicator is dismissed.
					deletePublishImageFile();
					publishImageList.clear();
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.show(this, "申诉提交失败 ," + response.getErrorMessage());
					dismiss();
				}
			} else if("publishUploadPic".equals(whichRequest)){
				
				// Upload finished: its response text is forwarded, URL-encoded, as imgUrl, and the
				// progress indicator from publishOnClick stays showing for this second request.
				String des = etReason.getText().toString();
				WebUtils webUtils = new WebUtils(this, "publish");
				String params = "applyReason=" + encodeParam(des) + "&imgUrl=" + encodeParam(result)
						+ "&refundMainId=" + encodeParam(mainRefundId);
				webUtils.execute("http://app.artshop.example/refundProblem/refundProblemApply.htm", "POST",
						params);
				
			} else {
				// Any other tag is read as a list reply; a JSONException here or in either branch
				// above is only printed, and any progress indicator is left as it was.
				popList = new JSONObject(result).getJSONArray("list");
				popShow(view, popList, true, -110, null, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, and request code 120, are ignored.
		if (resultCode != RESULT_OK || requestCode == 120) {
			return;
		}
		// 140 is the image browser opened by startBrowseActivity; it may report a deletion by file
		// name, while "setMainPic" only redraws.
		if (requestCode == 140) {
			String type = data.getStringExtra("optType");
			if ("delete".equals(type)) {
				String deleteFileName = data.getStringExtra("deleteFileName");
				// File equality compares path strings, so the name must equal the stored file's
				// path, or the list stays unchanged.
				publishImageList.remove(new File(deleteFileName));
				loadArtWorksImages();
			}

			if ("setMainPic".equals(type)) {
				loadArtWorksImages();
			}
		} else {
	    	// Every other request code is taken as a camera or gallery result for the inherited
	    	// currentFile.
	    	Log.d("InfoActivity", " requestCode="+ requestCode + " , resultCode="+ resultCode + " , data="+ data + ", whereOpenCamera="+whereOpenCamera());
	    	
	    	// If nothing was written to currentFile, the picked image's URI in data is copied
	    	// there.
	    	if (!currentFile.exists()) {
	    		BitmapUtils.copyFileByUri(data, getApplicationContext(), currentFile);
	    	}
			
			BitmapFactory.Options options = new BitmapFactory.Options();  
            options.inJustDecodeBounds = true; //只解析图片边沿，获取宽高  
            BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);
            int height = options.outHeight;
            int width = options.outWidth;
            // outWidth and outHeight stay -1 when the file cannot be decoded, so such an image is
            // reported and never attached.
            if (height == -1 || width == -1) {
            	ToastUtils.show(this, "不能打开该图片,图片可能损坏");
            	return ;
            }
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
            options.inPreferredConfig  = Bitmap.Config.RGB_565;
            int maxHW = 1500;
            if (height > maxHW || width > maxHW) {
            	
            	// Each factor is integer division plus one, and the larger wins. For width 4000
            	// and height 3000, both give 3, so 3. For 1600x900, width gives 2 and height gives
            	// 1, so 2.
            	int sampleSizeH = (height / maxHW) + 1;
            	int sampleSizeW = (width / maxHW) + 1;
            	if (sampleSizeH > sampleSizeW) {
            		options.inSampleSize = sampleSizeH;
            	} else {
            		options.inSampleSize = sampleSizeW;
            	}
            	
            	Log.d("gallery-android", "图片宽*高=" + width+"*"+height + "," + options.inSampleSize);
            	
            	// This second decode returns pixels at the reduced size; images within 1500 on
            	// both sides skip it and keep their original file.
            	options.inJustDecodeBounds = false;
            	Bitmap bm = BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options); 
            	
            	//将图片再次保存到本地
            	try {
					// Overwrites currentFile in place as a quality-100 JPEG, so the list holds the
					// reduced file.
					FileOutputStream out =new FileOutputStream(currentFile, false);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
            		Log.i("gallery-android","压缩图片,并保存到本地");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            
            
			// Appended last, so the photo shows as the final thumbnail before the add button.
			if (currentFile.exists()) {
				publishImageList.add(currentFile);
				loadArtWorksImages();
			}
		}
	}

	/**
	 * Rebuilds the grid from publishImageList with three cells per row: one per photo, then an add
	 * button while fewer than five are attached. Each cell is a RelativeLayout with id i+1 holding
	 * an ArtWorkImageView, plus a delete icon for photos. Any exception, such as a thumbnail file
	 * that cannot be opened, ends the loop and keeps only the cells added so far.
	 */
	public void loadArtWorksImages() {
		layout_publish_imgs.removeAllViews();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// On a 1080x1920 screen, width is (1080-200)/3 = 293 and height is (1920-600)/4 = 330;
		// each container is 30 larger to fit the 15-pixel margins.
		final int width = (screenWidth - 200) / 3, height = (screenHeight - 600) / 4;

		List<String> fileNames = new ArrayList<String>();

		for (File file : publishImageList) {
			fileNames.add(file.getName());
		}

		// The "btn" entry goes last, so positions 0 to size-1 line up with publishImageList
		// indices; with five photos the button is left out.
		if (fileNames.size() < 5)
			fileNames.add("btn");

		try {
			// The i <= 5 bound caps the loop at six cells.
			for (int i = 0; i < fileNames.size() && i <= 5; i++) {
				final int position = i;

				final ArtWorkImageView img = new ArtWorkImageView(ProblemActivity.this, width, height, 2);

				if (!fileNames.get(i).equals("btn")) {
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startBrowseActivity(position);
						}
					});
				} else {
					// 添加图片按钮
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openCamera(img, "publish");
						}
					});
				}

				RelativeLayout relativeLayout = new RelativeLayout(this);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width + 30, height + 30);
				RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(width, height);

				imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				imgParams.leftMargin = 15;
				imgParams.topMargin = 15;

				// Column from i % 3: left, centred, right.
				if (i % 3 == 0) {
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else if (i % 3 == 1) {
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				} else if (i % 3 == 2) {
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				// Later rows sit below the cell in the same column of the first row, which is
				// child i % 3 with id (i % 3) + 1; for example, i = 4 goes below child 1, id 2.
				if (i < 3) {
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				} else {
					lp.addRule(RelativeLayout.BELOW, layout_publish_imgs.getChildAt(i % 3).getId());
				}

				lp.leftMargin = 15;
				lp.topMargin = 15;
				img.setLayoutParams(imgParams);
				relativeLayout.setLayoutParams(lp);
				relativeLayout.setId(i + 1);

				if (fileNames.get(i).equals("btn")) {
					img.setImageResource(R.drawable.addworks);
					relativeLayout.addView(img);
				} else {
					img.setBackgroundResource(R.drawable.artworks_bg);

					// Valid because a non-button cell at position i shows publishImageList index
					// i.
					Uri uri = Uri.fromFile(publishImageList.get(i));

					Bitmap image = BitmapUtils.compressBitmap(getContentResolver().openInputStream(uri), 200);

					img.setImageBitmap(image);

					ImageView deleteView = new ImageView(this);

					RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(60, 60);
					deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					deleteParams.rightMargin = 5;
					deleteParams.topMargin = 5;

					deleteView.setImageResource(R.drawable.delete);
					deleteView.setLayoutParams(deleteParams);

					// Only the cell position is captured; delete works out the path from the list
					// at click time.
					deleteView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							delete(position);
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
	 * URL-encodes a form value. String.valueOf turns null into the text "null", and because UTF-8
	 * support is guaranteed by Java, the raw-text fallback is not expected to run.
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
	 * Opens the pager over all attached photos, starting at index, with request code 140 so its
	 * result reaches the browser branch of onActivityResult; does nothing when no photo is
	 * attached.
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

	public String[] getAllUrls() {
		String[] urls = new String[publishImageList.size()];
		for (int i = 0; i < publishImageList.size(); i++) {
			urls[i] = "file:///" + publishImageList.get(i).getAbsolutePath();
		}
		return urls;
	}

	/**
	 * After confirmation, removes the photo at index, redraws, and closes the inherited dialog.
	 * Every removal rebuilds the grid, so cell positions stay in step with the list.
	 */
	private void delete(final int index) {
		confirm("您确认要删除?", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] urls = getAllUrls();
				String deleteFileName = urls[index].replace("file:///", "");
	
				publishImageList.remove(new File(deleteFileName));
	
				loadArtWorksImages();
				dialog.dismiss();
			}
		});
	}

}
