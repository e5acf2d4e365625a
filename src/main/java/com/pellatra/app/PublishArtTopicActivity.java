/*
 * Posts a topic to a circle: text of up to 200 characters and photos in a grid that offers an add
 * button while fewer than five are attached, with at least one of text or photos required. Photos
 * come back through onActivityResult, are shrunk when a side exceeds 1500 pixels, appended to
 * publishImageList, and loadArtWorksImages redraws the grid. A text-only topic is posted straight
 * to addDiscuss. With photos, UploadImageUtils first reports under "publishUploadPic", and its
 * result string is posted as images along with title and circleId. Both paths answer under
 * "publish", where success clears the selection and finishes with RESULT_OK.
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

public class PublishArtTopicActivity extends HeaderBar  implements HttpRequestCallBack {
	
	/**
	 * Circle id from the launching Intent, sent with every post; if it is null, encodeParam sends
	 * the text "null".
	 */
	private String circleId;
	//标题
	private TextView publishTitle;
	//标题
	private EditText etTitle;
	private Button publishBtn;
	private RelativeLayout layout_publish_imgs;
	/**
	 * Attached photos in display order; index i is grid cell i and index i in the image browser's
	 * URL array.
	 */
	private List<File>publishImageList=new ArrayList<File>();
	
	/**
	 * Holds the "list" array from any reply whose tag is neither submit step, shown through
	 * popShow.
	 */
	private JSONArray jsonArray;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.art_circle_topic);
		circleId=getIntent().getStringExtra("circleId");
		init();
		leftAreaSetShow("true");
		rightAreaSetShow("false");
		publishTitle=findViewById(R.id.title);
		publishTitle.setText("发布话题");
		etTitle=findViewById(R.id.et_text);
		publishBtn=findViewById(R.id.button_publish);
		
		//限制输入框的文字个数
		num = 200;
		// num is inherited and read by textChangedListener; its 200 mirrors the length check in
		// publishOnClick.
		textChangedListener(etTitle, num);
		layout_publish_imgs=findViewById(R.id.layout_publish_imgs);
		publishBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				publishOnClick();
			}
		});
		
		// Each creation starts with no photos, so the first grid shows only the add button.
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
	 * Rejects only when text and photos are both empty, then when the text is over 200 characters.
	 * Without photos, a single request posts the title directly and no progress indicator is
	 * shown. With photos, the upload runs first and the title is read again when it reports back.
	 */
	public void publishOnClick(){
		String title=etTitle.getText().toString();
		
		if(title.length()==0&&publishImageList.size()==0){
			alert("还没发表的您的想法呢");
		} else if (title.length() > 200) {
			alert("发布内容不能操作200字");
		} else if (publishImageList.size() == 0) {
			// Text-only post: the images parameter is left out entirely.
			WebUtils webUtils = new WebUtils(this, "publish");
	        String params = "title=" + encodeParam(title) + "&circleId=" + encodeParam(circleId);
	        webUtils.execute("http://app.artshop.example/addDiscuss.htm", "POST", "" + params);
		} else {
			// The tag routes the upload's completion into the second branch of httpCallBack, which
			// sends the post.
			UploadImageUtils utils = new UploadImageUtils(this,"publishUploadPic");
			utils.execute(publishImageList);
			showProcess();
		}
		
		
	}
	@Override
	public void httpCallBack(String result, String whichRequest) {
		try {
			// Reply to the addDiscuss post from either path.
			if ("publish".equals(whichRequest)) {
				JsonResponse<String> response = JsonUtils
						.stringToJson(result, null);

				// On success the selection is cleared and a RESULT_OK result is set before
				// finishing; on failure the photos stay for a retry and the progress indicator is
				// dismissed.
				if (response.isSuccess()) {
					ToastUtils.show(this, "话题发布成功 ");
					deletePublishImageFile();
					publishImageList.clear();
					
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
					
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.show(this, "话题发布失败 ," + response.getErrorMessage());
					dismiss();
				}
			} else if("publishUploadPic".equals(whichRequest)){
				
				// Upload done: its response text is forwarded, URL-encoded, as images with the
				// current title, and the progress indicator stays up until the "publish" reply.
				String title = etTitle.getText().toString();
				WebUtils webUtils = new WebUtils(this, "publish");
				String params = "title=" + encodeParam(title) + "&images=" + encodeParam(result)
						+ "&circleId=" + encodeParam(circleId);
				webUtils.execute("http://app.artshop.example/addDiscuss.htm", "POST",
						"" + params);
				
			} else {
				// Other tags are read as a list reply; a JSONException here or above is only
				// printed.
				jsonArray = new JSONObject(result).getJSONArray("list");
				popShow(view, jsonArray, true, -110, null, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, and request code 120, stop here.
		if (resultCode != RESULT_OK || requestCode == 120) {
			return;
		}
		// 140 is the browser opened by startBrowseActivity; a "delete" result names the file to
		// drop, while "setMainPic" only redraws.
		if (requestCode == 140) {
			String type = data.getStringExtra("optType");
			if ("delete".equals(type)) {
				String deleteFileName = data.getStringExtra("deleteFileName");
				// File equality compares paths, so the name must match the stored path exactly, or
				// nothing is removed.
				publishImageList.remove(new File(deleteFileName));
				loadArtWorksImages();
			}

			if ("setMainPic".equals(type)) {
				loadArtWorksImages();
			}
		} else {
	    	// Any other request code is treated as a camera or gallery result for the inherited
	    	// currentFile.
	    	Log.d("InfoActivity", " requestCode="+ requestCode + " , resultCode="+ resultCode + " , data="+ data + ", whereOpenCamera="+whereOpenCamera());
	    	
	    	// When the capture did not write the file, the image URI in data is copied into it.
	    	if (!currentFile.exists()) {
	    		BitmapUtils.copyFileByUri(data, getApplicationContext(), currentFile);
	    	}
			
			BitmapFactory.Options options = new BitmapFactory.Options();  
            options.inJustDecodeBounds = true; //只解析图片边沿，获取宽高  
            BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);
            int height = options.outHeight;
            int width = options.outWidth;
            // Bounds stay -1 for files that cannot be decoded; such an image is reported and not
            // attached.
            if (height == -1 || width == -1) {
            	ToastUtils.show(this, "不能打开该图片,图片可能损坏");
            	return ;
            }
            options.inPreferredConfig  = Bitmap.Config.RGB_565;
            int maxHW = 1500;
            if (height > maxHW || width > maxHW) {
            	
            	// Integer division plus one for each side, and the larger wins: width 3000 and
            	// height 2000 give 3 and 2, so inSampleSize is 3.
            	int sampleSizeH = (height / maxHW) + 1;
            	int sampleSizeW = (width / maxHW) + 1;
            	if (sampleSizeH > sampleSizeW) {
            		options.inSampleSize = sampleSizeH;
            	} else {
            		options.inSampleSize = sampleSizeW;
            	}
            	
            	Log.d("gallery-android", "图片宽*高=" + width+"*"+height + "," + options.inSampleSize);
            	
            	// Real decode at the reduced size; the RGB_565 set above uses half the memory per
            	// pixel of ARGB_8888.
            	options.inJustDecodeBounds = false;
            	Bitmap bm = BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options); 
            	
            	//将图片再次保存到本地
            	try {
					// Rewrites currentFile in place as a quality-100 JPEG, so the attached file is
					// the reduced one; images within 1500 on both sides keep their original file.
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
	 * Form-encodes in UTF-8, which Java guarantees to support; null input is sent as the text
	 * "null".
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
	 * Shows all attached photos in the pager, starting at index, using request code 140 so the
	 * result reaches the browser branch of onActivityResult; nothing happens when no photo is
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
	 * Clears and rebuilds the grid with three cells per row: one per photo, then an add button
	 * while fewer than five are attached. Cell containers get id i+1 so later rows can be placed
	 * below earlier ones. An exception, such as a thumbnail that fails to open, ends the loop with
	 * only the cells added so far.
	 */
	public void loadArtWorksImages() {
		layout_publish_imgs.removeAllViews();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// For a 720x1280 screen, width is (720-200)/3 = 173 and height is (1280-600)/4 = 170;
		// containers add 30 to fit the 15-pixel margins.
		final int width = (screenWidth - 200) / 3, height = (screenHeight - 600) / 4;

		List<String> fileNames = new ArrayList<String>();

		for (File file : publishImageList) {
			fileNames.add(file.getName());
		}

		// The button is appended after the photos so cell index equals list index; five photos
		// hide it.
		if (fileNames.size() < 5)
			fileNames.add("btn");

		try {
			// At most six cells are built.
			for (int i = 0; i < fileNames.size() && i <= 5; i++) {
				final int position = i;

				final ArtWorkImageView img = new ArtWorkImageView(PublishArtTopicActivity.this, width, height, 2);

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
							openCamera(img,"publish");
						}
					});
				}

				RelativeLayout relativeLayout = new RelativeLayout(this);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width + 30, height + 30);
				RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(width, height);

				imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				imgParams.leftMargin = 15;
				imgParams.topMargin = 15;

				// i % 3 picks the column: left, centre, right.
				if (i % 3 == 0) {
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else if (i % 3 == 1) {
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				} else if (i % 3 == 2) {
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				// Cells from i = 3 onward go below the first-row cell in their column, found at
				// child index i % 3 with id (i % 3) + 1; for example, i = 5 sits below child 2.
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

					// Same index as the cell, because the button is always last.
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

					// delete receives the cell position and works out the path at click time.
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
	 * Dismisses the inherited progress indicator whenever one was created, so it does not outlive
	 * the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(progress != null){
			dismiss();
		}
		
	}
	
	/**
	 * Asks for confirmation, then removes the photo at index, redraws, and closes the inherited
	 * dialog; each removal rebuilds the grid, so positions stay in step with the list.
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
