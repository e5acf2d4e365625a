/*
 * Activity that edits an existing auction item: it fetches the item by id, fills the form, lets
 * the user change images, prices, category, invoice and return options, then validates and sends
 * an update. onCreate requests the item and the reply reaches httpCallBack, which routes every
 * network reply by its tag string. init(Goods) then seeds the image lists and requests the
 * category and return-type lists. Image lists mix http URLs for server pictures with absolute
 * paths for new local ones. getHttpUrls and getLocalUrls split them, and tile indices follow that
 * http-then-local order. publishOnClick uploads any local images first and counts pending uploads
 * in uploadIndex, and doPublish runs once that count is back to zero.
 */
package com.pellatra.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pellatra.app.bean.ArtPicJSON;
import com.pellatra.app.bean.Goods;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.browse.ImagePagerActivity;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.ArtWorksImageDownloadUtils;
import com.pellatra.app.utils.BitmapUtils;
import com.pellatra.app.utils.HtmlUtils;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.UploadImageUtils;
import com.pellatra.app.utils.WebUtils;
import com.pellatra.app.view.ArtWorkImageView;
import com.pellatra.app.view.PellaTraEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPublishGoods extends HeaderBar implements HttpRequestCallBack{
	protected static final String TAG = "PublishGoods";
	private LinearLayout refunds_type_list,type_linear,ttpmh;
	private RelativeLayout main_imgs,layout_publish_imgs;
	private TextView type_val,publishTitle,price_guarantee_val,free_freight,free_price_reserve,have_invoice,no_invoice,do_tt,no_tt,ttpmhTs;
	private EditText price_start_val,price_range_val,max_price_val,freight_val,price_reserve_val,etText;
	private PellaTraEditText et_title;
	private View view;
	private PopupWindow pop;
	/**
	 * Category list, shared with SystemParam.WORKS_TYPE_JSON so it is fetched only when that cache
	 * is empty.
	 */
	private JSONArray categories;
	
	/**
	 * mainPicName is the URL or path of the chosen main picture, or "" when none is chosen.
	 * mainPic and detailPic hold JSON text: init sets mainPic to a one-element array of pic_path,
	 * and the upload callbacks replace both with the raw upload reply.
	 */
	private String mainPicName = "", mainPic = "", detailPic = "";
	/**
	 * publishList holds the detail images, each either a server http URL or an absolute local
	 * path. mainImageList holds at most one entry, because a new main photo replaces index 0.
	 */
	private List<String> publishList = new ArrayList<String>(),mainImageList = new ArrayList<String>();
	/**
	 * Server URLs the user removed; doPublish sends them as deleteImageArr.
	 */
	private List<String> needDeleteFileList = new ArrayList<String>();
	/**
	 * Number of tiles placed in layout_publish_imgs. It gives each tile its index and grid slot,
	 * and loadDemandImages resets it before redrawing.
	 */
	int tileCount = 0;
	Intent requestIntent = null;
	String goodsId = "";
	/**
	 * ArtPicJSON records for server pictures that are still kept. init seeds it, deletions prune
	 * it, and doPublish sends it together with newly uploaded pictures.
	 */
	List<ArtPicJSON> updateList = new ArrayList<ArtPicJSON>();
	
	/**
	 * Parallel caches of downloaded thumbnails: name i belongs to bitmap i, so both lists must be
	 * changed together.
	 */
	List<String> cachNameList = new ArrayList<String>();
	List<Bitmap> cachBitmapList = new ArrayList<Bitmap>();
	List<String> cachNameMainList = new ArrayList<String>();
	List<Bitmap> cachBitmapMainList = new ArrayList<Bitmap>();
	
	private Button button_publish;
	/**
	 * Number of upload batches still pending: 0, 1 or 2.
	 */
	private int uploadIndex = 0;
	
	/**
	 * Code of the selected return option, compared with the "code" values loaded by
	 * initReturnsType.
	 */
	private String returnsType = "3";//退货方式
	/**
	 * Set to 1 by the have-invoice toggle and 0 by the no-invoice toggle, then sent as the bill
	 * parameter.
	 */
	private int bill = 0;//是否需要发票
	/**
	 * Set to 1 or 0 by the do_tt / no_tt toggles, then sent as isJoin.
	 */
	private int isJoin = 0;

	/**
	 * Builds the form, wires the listeners, then requests the item so the fields can be filled in
	 * init(Goods).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_goods);
		init();
		leftAreaSetShow("true");
		
		
		publishTitle = findViewById(R.id.title);
		ttpmhTs = findViewById(R.id.ttpmh_ts);
		etText = findViewById(R.id.et_text);
		et_title = findViewById(R.id.et_title);
		et_title.publishSkill();
		publishTitle.setText("编辑拍品");
		
		main_imgs = findViewById(R.id.main_imgs);
		type_linear = findViewById(R.id.type_linear);
		ttpmh = findViewById(R.id.ttpmh);
		type_val = findViewById(R.id.type_val);
		price_start_val = findViewById(R.id.price_start_val);
		price_range_val = findViewById(R.id.price_range_val);
		price_guarantee_val = findViewById(R.id.price_guarantee_val);
		max_price_val = findViewById(R.id.max_price_val);
		button_publish = findViewById(R.id.button_publish);
		free_freight = findViewById(R.id.free_freight);
		freight_val = findViewById(R.id.freight_val);
		free_price_reserve = findViewById(R.id.free_price_reserve);
		price_reserve_val = findViewById(R.id.price_reserve_val);
		have_invoice = findViewById(R.id.have_invoice);
		no_invoice = findViewById(R.id.no_invoice);
		do_tt = findViewById(R.id.do_tt);
		no_tt = findViewById(R.id.no_tt);
		refunds_type_list = findViewById(R.id.refunds_type_list);
		
		// Full-screen focusable popup built from the works-type layout; httpCallBack shows it for
		// replies with an unmatched tag.
		view = LayoutInflater.from(this).inflate(R.layout.view_works_type,null);
		pop = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		
		layout_publish_imgs = findViewById(R.id.layout_publish_imgs);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// demandClickEvent installs its own back listener, replacing the one set just above; both
		// only finish the activity.
		demandClickEvent();
		requestIntent = getIntent();
		// The starting intent must carry a Bundle extra named "bundle" holding goodsId; without it
		// this line throws a NullPointerException.
		goodsId = requestIntent.getBundleExtra("bundle").getString("goodsId");
		WebUtils web = new WebUtils(this,"init");
		// Tagged "init", so the reply is parsed into a Goods in httpCallBack.
		web.execute("http://app.artshop.example/demand/getGoodsMessage.htm?id="+goodsId,"GET");
	}

	/**
	 * Runs the checks in order and shows an alert for the first one that fails, then stops. Only
	 * when every check passes does it start the uploads or call doPublish directly.
	 */
	public void publishOnClick(){
		String title = et_title.getText().toString();
		String des = etText.getText().toString();	
		String price_start_val = this.price_start_val.getText().toString();
		String price_range_val = this.price_range_val.getText().toString();	
		String price_guarantee_val = this.price_guarantee_val.getText().toString();
		String max_price_val = this.max_price_val.getText().toString();
		String freight = this.freight_val.getText().toString();
		String price_reserve_val = this.price_reserve_val.getText().toString();	
		// "[0-9]*" also matches the empty string, so each required field is checked for blank on
		// its own. The length <= 9 guards keep parseInt from overflowing int, whose maximum has
		// ten digits.
		Pattern pattern = Pattern.compile("[0-9]*");
		
		// Title must be non-blank and at most 25 chars; the description must be non-blank and at
		// most 300 chars.
		if(StringUtils.isBlank(title)){
			alert("请输入拍品名称");
		}else if(title.length()>25){
			alert("拍品名称在25字以内");
		}else if(StringUtils.isBlank(des)){
			alert("请输入描述");
		}else if(des.length()>300){
			alert("描述在300个字以内");
		}else if(StringUtils.isBlank(categorySelectedCode) || "null".equals(categorySelectedCode.toLowerCase(Locale.CHINA))){
			alert("请选择分类");
		}else if(publishList.size() == 0){
			alert("请上传图片");
		}else{
			Matcher isNumStart = pattern.matcher(price_start_val);
			if(StringUtils.isBlank(price_start_val) || !isNumStart.matches()){
				alert("起拍价不能为空");
			}else if (price_start_val.length() > 9) {
				alert("起拍价不能超过999999999");
			} else {
				Matcher isNumRange = pattern.matcher(price_range_val);
				// Start price, increment and guarantee are required. The increment and guarantee
				// must also be at least 1, so "0" fails here.
				if (StringUtils.isBlank(price_range_val)
						|| !isNumRange.matches() || (price_range_val.length() <= 9 && Integer.parseInt(price_range_val) < 1)) {
					alert("加价幅度必须大于0");
				} else if (price_range_val.length() > 9) {
					alert("加价幅度不能超过999999999");
				} else {
					Matcher isNumPrice = pattern.matcher(price_guarantee_val);
					if (StringUtils.isBlank(price_guarantee_val)
							|| !isNumPrice.matches() || (price_guarantee_val.length() <= 9 && Integer.parseInt(price_guarantee_val) < 1)) {
						alert("请选择参拍保证金");
					} else if (price_guarantee_val.length() > 9) {
						alert("保证金不能超过999999999");
					} else {
						Matcher isNumFreight = pattern.matcher(freight);
						// Freight, reserve and buy-now price are optional: blank skips the digit
						// test, and doPublish later sends 0 for them.
						if (!StringUtils.isBlank(freight)
								&& (!isNumFreight.matches() || (freight.length() <= 9 && Integer.parseInt(freight) < 0))) {
							alert("请输入正确的运费");
						} else if (freight.length() > 9) {
							alert("运费不能超过999999999");
						} else {
							Matcher isNumPriceReserve = pattern.matcher(price_reserve_val);
							if (!StringUtils.isBlank(price_reserve_val)
									&& (!isNumPriceReserve.matches() || (price_reserve_val.length() <= 9 && Integer.parseInt(price_reserve_val) < 0))) {
								alert("请输入正确的保留价");
							} else if (price_reserve_val.length() > 9) {
								alert("保留价不能超过999999999");
							} else {
								Matcher isNumMaxPrice = pattern.matcher(max_price_val);
								if (!StringUtils.isBlank(max_price_val)
										&& (!isNumMaxPrice.matches() || (max_price_val.length() <= 9 && Integer.parseInt(max_price_val) < 0))) {
									alert("请输入正确的一口价");
								} else if (max_price_val.length() > 9) {
									alert("一口价不能超过999999999");
								} else if (!StringUtils.isBlank(max_price_val) && Integer
												.parseInt(max_price_val) < Integer.parseInt(price_start_val)) {
									alert("一口价不能小于起拍价");
								} else {
									String[] mainLocal = getLocalUrls(mainImageList);
									if(mainLocal.length>0){
							    		UploadImageUtils utils = new UploadImageUtils(this,"mainPic");
							    		List<File> uploadFiles = new ArrayList<File>();
							    		for(int i=0;i<mainLocal.length;i++){
							    			uploadFiles.add(new File(mainLocal[i].replace("file:///", "")));
							    		}
							    		utils.execute(uploadFiles);
							    		uploadIndex++;
							    	}
									
									String[] local = getLocalUrls(publishList);
							    	if(local.length>0){
							    		UploadImageUtils utils = new UploadImageUtils(this,"detailPic");
							    		List<File> uploadFiles = new ArrayList<File>();
							    		for(int i=0;i<local.length;i++){
							    			uploadFiles.add(new File(local[i].replace("file:///", "")));
							    		}
							    		utils.execute(uploadFiles);
							    		uploadIndex++;
							    	}
							    	// With nothing to upload the update posts at once. Otherwise
							    	// the progress view shows and the last upload callback calls
							    	// doPublish: one new detail photo gives uploadIndex 1, and its
							    	// callback brings it to 0.
							    	if(uploadIndex == 0){
							    		doPublish();
							    	} else {
							    		showProcess();
							    	}
								}
								
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Routes each reply by the tag its WebUtils or UploadImageUtils was created with. A JSON parse
	 * error is only printed, so the screen is left as it was.
	 */
	@Override
	public void httpCallBack(String result, String whichRequest) {
		try {
			if("init".equals(whichRequest)){
				JsonResponse<Goods> response = JsonUtils.stringToJson(result,new TypeToken<JsonResponse<Goods>>(){}.getType());
				if(response.isSuccess()){
					init(response.getResult());
				}
			} else if("updateGoods".equals(whichRequest)){
				// On success it deletes the temp image files, returns RESULT_OK and closes. On
				// failure it shows the server message and dismisses the progress view so the user
				// can retry.
				JsonResponse<String> response = JsonUtils.stringToJson(result,null);
				
				if(response.isSuccess()){
					ToastUtils.show(this, "拍品更新成功 ");
					deletePublishImageFile();
					publishList.clear();
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					
					finish();
				}else{
					ToastUtils.show(this, "拍品更新失败 ," + response.getErrorMessage());
					dismiss();
				}
			} else if("mainPic".equals(whichRequest)){
				// The raw upload reply becomes mainPic; doPublish sends it only when mainImageList
				// is non-empty.
				mainPic = result;
				uploadIndex--;
		    	if(uploadIndex == 0){
		    		doPublish();
		    	} 
			} else if("detailPic".equals(whichRequest)){
				// doPublish parses this reply as a list of ArtPicJSON and adds it to the kept
				// server pictures.
				detailPic = result;
				uploadIndex--;
		    	if(uploadIndex == 0){
		    		doPublish();
		    	}
			} else if("type_json".equals(whichRequest)){
				// Stored in SystemParam so later screens skip this request.
				SystemParam.WORKS_TYPE_JSON = new JSONObject(result).getJSONArray("list");
				categories = SystemParam.WORKS_TYPE_JSON;
			} else if("returnsType".equals(whichRequest)){
				initReturnsType(result);
			} else{
				// Any other tag is treated as a category list and opens the popup.
				categories = new JSONObject(result).getJSONArray("list");
				popShow(view,categories,true,-110,null,null);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request 301 comes from the guarantee picker, 1 from the category picker, and 140 from the
	 * image browser. Other codes, except 120, are handled as a photo result written into
	 * currentFile.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(data != null){
			String retData = data.getStringExtra("retData");
			// Any reply with a non-blank retData is read as "text#code" and the method returns.
			// For 301 only the first part fills the guarantee field; for any other code, "Ink#305"
			// sets the shown category name to Ink and categorySelectedCode to 305.
			if(!StringUtils.isBlank(retData)){
				String[] arr = retData.split("#");
				if(requestCode == 301) {
					price_guarantee_val.setText(arr[0]);
					return;
				}else{
					type_val.setText(arr[0]);
					categorySelectedCode = arr[1];
					return;
				}
			}
		}
		if(resultCode == RESULT_OK && requestCode != 120){
			// Browser results: "delete" removes the entry from publishList, and any updateList
			// record whose pic_path the name contains. It records server URLs for deletion, drops
			// the cached thumbnail and redraws. "setMainPic" only repoints mainPicName.
			if(requestCode == 140){
				String type = data.getStringExtra("optType");
				if("delete".equals(type)){
					String deleteFileName = data.getStringExtra("deleteFileName");
					publishList.remove(deleteFileName);
					Iterator<ArtPicJSON> ite = updateList.iterator(); 
					while(ite.hasNext()){
						ArtPicJSON item = ite.next();
						if(deleteFileName.contains(item.getPic_path())){
							ite.remove();
						}
					}
					setNeedDeletePicList(deleteFileName);
					updateTempBitmaps(deleteFileName);
					
					loadDemandImages();
				}
				if("setMainPic".equals(type)){
					String mainFileName = data.getStringExtra("mainFileName");
					mainPicName = mainFileName;
					loadDemandImages();
				}
				return;
			}

			Log.d("InfoActivity", " requestCode=" + requestCode + " , resultCode=" + resultCode + " , data=" + data + ", whereOpenCamera=" + whereOpenCamera());
			// When the camera did not write the file, the picked image is copied from the result
			// URI into currentFile.
			if (!currentFile.exists()) {
				BitmapUtils.copyFileByUri(data, this.getApplicationContext(), currentFile);
			}
			
			// The first decode reads only the size. Images above 1200 px on either side are
			// downsampled by the larger of height/1200+1 and width/1200+1, then written back over
			// currentFile as JPEG. For 3000x2000, w = 3 and h = 2, so inSampleSize is 3.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);
			int height = options.outHeight;
		    int width = options.outWidth;
		    options.inPreferredConfig = Bitmap.Config.RGB_565;
		    //设置为1200尺寸
		    int size = 1200;
		    if(height>size || width>size){
			    int h = height / size + 1;
			    int w = width / size + 1;
			    if(h>w){
			    	options.inSampleSize = h;
			    }else{
			    	options.inSampleSize = w;
			    }

			    Log.d("artshop-android","图片宽*高="+width+"*"+height+","+options.inSampleSize);
			    options.inJustDecodeBounds = false;
			    Bitmap bm = BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);
			    FileOutputStream out;
				try {
					out = new FileOutputStream(currentFile, false);
				    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				    out.flush();
				    out.close();
				    Log.i("artshop-android", "压缩图片,并保存到本地");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
			
			// currentFileType 1 fills or replaces the single main image and makes it the main
			// picture; any other type appends a detail image.
			if(currentFile.exists()){
				if(currentFileType == 1){
					if(mainImageList.size() == 0){
						mainImageList.add(currentFile.getAbsolutePath());
					} else {
						mainImageList.set(0,currentFile.getAbsolutePath());
					}
					mainPicName = currentFile.getAbsolutePath();
					loadDemandMainImage();
				} else {
					publishList.add(currentFile.getAbsolutePath());
					loadDemandImages();
				}
			}
		}
	}

	/**
	 * index is a tile position in the getAllUrls order; the browser's result comes back as request
	 * 140.
	 */
	public void startBrowseActivity(int index){
		String[] urls = getAllUrls();
		if(urls.length != 0){
			Intent intent = new Intent(this,ImagePagerActivity.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", index);
			intent.putExtra("showOptionBtn", "2");
			startActivityForResult(intent,140);
		}
	
	}
	
	/**
	 * Called only with index 0 from the main tile, since there is at most one main image.
	 */
	public void startBrowseMainActivity(int index){
		String[] urls = getMainUrls();
		if(urls.length != 0){
			Intent intent = new Intent(this,ImagePagerActivity.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", index);
			intent.putExtra("showOptionBtn", "2");
			startActivityForResult(intent,140);
		}
	
	}
	
	public String[] getAllUrls(){
		String[] urls = new String[publishList.size()];
		String[] http = getHttpUrls(publishList);
		for(int i=0;i<http.length;i++){
			urls[i] = http[i];
		}
		
		String[] local = getLocalUrls(publishList);
		for(int i=0;i<local.length;i++){
			urls[http.length+i] = local[i];
		}
		return urls;
	}
	
	public String[] getMainUrls(){
		String[] urls = new String[mainImageList.size()];
		String[] http = getHttpUrls(mainImageList);
		for(int i=0;i<http.length;i++){
			urls[i] = http[i];
		}
		
		String[] local = getLocalUrls(mainImageList);
		for(int i=0;i<local.length;i++){
			urls[http.length+i] = local[i];
		}
		return urls;
	}
	
	public String[] getLocalUrls(List<String> publishList){
		List<String> list = new ArrayList<String>();
		for(int i=0;i<publishList.size();i++){
			String item = publishList.get(i);
			if(!item.startsWith("http")){
				list.add("file:///"+item);
			}
		}
		return list2Array(list);
	}
	
	public String[] getHttpUrls(List<String> publishList){
		List<String> list = new ArrayList<String>();
		for(int i=0;i<publishList.size();i++){
			String item = publishList.get(i);
			if(item.startsWith("http")){
				list.add(item);
			}
		}
		return list2Array(list);
	}
	
	/**
	 * Redraws the main-image slot. An empty list shows the add tile, and cached or local images
	 * are drawn directly. Otherwise the http image is downloaded and mainImgLoadCallback receives
	 * it.
	 */
	public void loadDemandMainImage(){
		main_imgs.removeAllViews();
		
		if(mainImageList.size()==0){
			putImgToLayout(null,null,1);
		} else {
			try{
				// Local images are thumbnailed through BitmapUtils.compressBitmap with 200. A
				// failure, such as a missing file from openInputStream, is printed and the
				// remaining tiles are not drawn.
				if(getHttpUrls(mainImageList).length == 0 || cachBitmapList.size() != 0){
					
					for(int i=0;i<cachBitmapMainList.size();i++){
						String filePath = cachNameMainList.get(i);
						Bitmap bitmap = cachBitmapMainList.get(i);
						putImgToLayout(bitmap,filePath,1);
					}
					String[] localUrls = getLocalUrls(mainImageList);
					for(int i=0;i<localUrls.length;i++){
						String fileName = localUrls[i].replace("file:///", "");
						File localFile = new File(fileName);
				    	Uri uri = Uri.fromFile(localFile);
				    	Bitmap image = BitmapUtils.compressBitmap(getContentResolver().openInputStream(uri),200);
						putImgToLayout(image,fileName,1);
					}
			
				} else {
					ArtWorksImageDownloadUtils utils = new ArtWorksImageDownloadUtils(main_imgs,10);
			    	utils.execute(getHttpUrls(mainImageList));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Redraws the detail grid from scratch, so tileCount restarts at 0 to keep tile indices
	 * matching getAllUrls.
	 */
	public void loadDemandImages(){
		tileCount = 0;
		layout_publish_imgs.removeAllViews();
		
		if(publishList.size()==0){
			putImgToLayout(null,null,2);
		} else {
			try{
				if(getHttpUrls(publishList).length == 0 || cachBitmapList.size() != 0){
					
					for(int i=0;i<cachBitmapList.size();i++){
						String filePath = cachNameList.get(i);
						Bitmap bitmap = cachBitmapList.get(i);
						putImgToLayout(bitmap,filePath,2);
					}
					String[] localUrls = getLocalUrls(publishList);
					for(int i=0;i<localUrls.length;i++){
						String fileName = localUrls[i].replace("file:///", "");
						File localFile = new File(fileName);
				    	Uri uri = Uri.fromFile(localFile);
				    	Bitmap image = BitmapUtils.compressBitmap(getContentResolver().openInputStream(uri),200);
						putImgToLayout(image,fileName,2);
					}
					// The trailing add tile appears while fewer than six cached thumbnails are
					// shown; putImgToLayout also drops it past the sixth tile.
					if(cachBitmapList.size() < 6){
						putImgToLayout(null,null,2);
					}
			
				} else {
					ArtWorksImageDownloadUtils utils = new ArtWorksImageDownloadUtils(layout_publish_imgs,11);
			    	utils.execute(getHttpUrls(publishList));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Bitmap i is assumed to belong to the i-th http entry of publishList. Cache names come from
	 * urlList, and delete looks them up through thumbnailUrl of the http entry, so those names
	 * must match.
	 */
	public void imagesLoadCallback(List<Bitmap> list,List<String> urlList){
		String[] urls = getHttpUrls(publishList);
		for(int i=0;i<list.size();i++){
			Bitmap bitmap = list.get(i);
			putImgToLayout(bitmap,urls[i],2);
			cachBitmapList.add(bitmap);
			cachNameList.add(urlList.get(i));
		}
		
		if(list.size() < 6){
			putImgToLayout(null,null,2);
		}
	}
	
	/**
	 * Same as the detail callback for the single main slot, without an add tile.
	 */
	public void mainImgLoadCallback(List<Bitmap> list,List<String> urlList){
		String[] urls = getHttpUrls(mainImageList);
		for(int i=0;i<list.size();i++){
			Bitmap bitmap = list.get(i);
			putImgToLayout(bitmap,urls[i],1);
			cachBitmapMainList.add(bitmap);
			cachNameMainList.add(urlList.get(i));
		}
	}
	
	/**
	 * Adds one tile; type 1 goes to the main slot and anything else to the detail grid. A null
	 * bitmap makes an add tile that opens the camera. index is captured before the increment, so
	 * it is the zero-based position used by browse and delete.
	 */
	private void putImgToLayout(Bitmap bitmap,String filePath,int type){
		final int index = tileCount;
		tileCount++;
		
		// Tile size comes from the screen: on 1080x1920 the image is 293x320, its container
		// 323x350, and the delete icon 60 px because the width exceeds 1000.
		int screenWidth = getResources().getDisplayMetrics().widthPixels,
			screenHeight = getResources().getDisplayMetrics().heightPixels,
			width = (screenWidth-200)/3,
			height = (screenHeight-640)/4;
		int deleteSize = 30;
		if(screenWidth>1000){
			deleteSize = 60;
		}
		final ArtWorkImageView img = new ArtWorkImageView(this,width,height,2);
		final RelativeLayout relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width+30,height+30);
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(width,height);
		
		imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgParams.leftMargin = 10;
		imgParams.topMargin = 10;
		
		// The main tile takes a tileCount slot only briefly; the decrement at the end keeps detail
		// indices from shifting.
		if(type==1){
			final ArtWorkImageView imgView = new ArtWorkImageView(this,width,height,1);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			relativeParams.leftMargin = 15;
			relativeParams.topMargin = 15;
			imgView.setLayoutParams(imgParams);
			relativeLayout.setLayoutParams(relativeParams);
			relativeLayout.setId(1);
			
			//addmainworks
			if(mainPicName.equals("")){
				imgView.setImageResource(R.drawable.addworks);
				relativeLayout.addView(imgView);
				imgView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openCamera(imgView,"publish_main");
					}
				});
			} else {
				imgView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startBrowseMainActivity(0);
					}
				});
				imgView.setImageBitmap(bitmap);
				imgView.setBackgroundResource(R.drawable.artworks_bg);
				ImageView deleteView = new ImageView(this);
				RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(deleteSize,deleteSize);
				deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				deleteParams.rightMargin = 5;
				deleteParams.topMargin = 5;
				deleteView.setImageResource(R.drawable.delete);
				deleteView.setLayoutParams(deleteParams);
				deleteView.getWidth();
				deleteView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						delete(0,1);
					}
				});
				relativeLayout.addView(imgView);
				relativeLayout.addView(deleteView);
			}
			main_imgs.addView(relativeLayout);
			tileCount--;
			return;
		}
		
		if(bitmap != null){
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
					openCamera(img,"publish");
				}
			});
		}
		
		// tileCount is now one-based: remainder 1 goes left, 2 center and 0 right. Tiles 1 to 3
		// sit on the top row, and later ones are placed below an existing child found through
		// tileCount % 3, whose id is its tileCount.
		if(tileCount%3==1){
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}else if(tileCount%3==2){
			relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}else if(tileCount%3==0){
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		
		if(tileCount<4){
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}else{
			View aboveRelative = layout_publish_imgs.getChildAt(tileCount%3);
			relativeParams.addRule(RelativeLayout.BELOW,aboveRelative.getId());
		}
		relativeParams.leftMargin = 15;
		relativeParams.topMargin = 15;
		img.setLayoutParams(imgParams);
		relativeLayout.setLayoutParams(relativeParams);
		relativeLayout.setId(tileCount);
		
		if(bitmap != null){
			img.setImageBitmap(bitmap);
			img.setBackgroundResource(R.drawable.artworks_bg);
			ImageView deleteView = new ImageView(this);
			RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(deleteSize,deleteSize);
			deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			deleteParams.rightMargin = 5;
			deleteParams.topMargin = 5;
			deleteView.setImageResource(R.drawable.delete);
			deleteView.setLayoutParams(deleteParams);
			deleteView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(index,2);
				}
			});
			relativeLayout.addView(img);
			relativeLayout.addView(deleteView);
		} else {
			img.setImageResource(R.drawable.addworks);
			relativeLayout.addView(img);
		}
		
		// Image tiles are always added, but an add tile is added only while tileCount is at most
		// 6.
		if(bitmap!=null || tileCount<=6){
			layout_publish_imgs.addView(relativeLayout);
		}
	}
	
	/**
	 * Fills the form from the fetched item. An item whose isCanAuction is not 1 becomes view-only,
	 * with the publish button and the ttpmh sections hidden.
	 */
	public void init(Goods goods){
		et_title.setText(goods.getName());
		
		etText.setText(""+HtmlUtils.delHTMLTag(goods.getDes()));
		if(goods.getIsCanAuction()!=1){
			publishTitle.setText("查看拍品");
			button_publish.setVisibility(View.GONE);
			ttpmh.setVisibility(View.GONE);
			ttpmhTs.setVisibility(View.GONE);
		}
		//init pic key,show pic
		String coverPic = goods.getMainPic();
		String detailPic = goods.getDetailPics();
		
		// The cover picture gets the image host prefix and becomes both the main picture and the
		// first detail entry. Its bare path goes into updateList, and mainImageList stays empty,
		// so mainPic is not sent unless a new main photo is taken.
		mainPicName = "http://img.artshop.example"+coverPic;
		mainPic = "[{\"pic_path\":\""+coverPic+"\"}]";
		publishList.add("http://img.artshop.example"+coverPic);
		ArtPicJSON main = new ArtPicJSON();
		main.setPic_path(coverPic);
		updateList.add(main);
		
		// Detail pictures arrive as a JSON list of ArtPicJSON; each is kept in updateList and
		// shown by its prefixed URL.
		if(!StringUtils.isBlank(detailPic)){
			List<ArtPicJSON> pics = JsonUtils.stringToJson(detailPic,new TypeToken<List<ArtPicJSON>>(){}.getType());
			updateList.addAll(pics);
			for(int i=0;i<pics.size();i++){
				ArtPicJSON item = pics.get(i);
				publishList.add("http://img.artshop.example"+item.getPic_path());
			}
		}
		loadDemandImages();
		
		categorySelectedCode = String.valueOf(goods.getCategory());
		categories = SystemParam.WORKS_TYPE_JSON;
		if(categories == null || categories.length() ==0){
			WebUtils web = new WebUtils(this,"type_json");
			web.execute("http://app.artshop.example/getArtCategory.htm","GET");
		}
		
		type_val.setText(goods.getCategoryName());
		price_start_val.setText(""+goods.getPriceStart());
		// Zero increment or guarantee leaves the field blank. A positive buy-now, reserve or
		// freight value fills its field, and for reserve and freight also switches the matching
		// "free" toggle to its unchecked look.
		if(goods.getPriceRange() !=0){
			price_range_val.setText(""+goods.getPriceRange());
		}
		if(goods.getPriceGuarantee()!=0){
			price_guarantee_val.setText(""+goods.getPriceGuarantee());
		}
		if(goods.getMaxPrice()>0){
			max_price_val.setText(""+goods.getMaxPrice());
		}
		if(goods.getPriceReserve()>0){
			free_price_reserve.setBackgroundResource(R.drawable.no_check_demand_button);
			free_price_reserve.setTextColor(getResources().getColor(R.color.transparent1));
			price_reserve_val.setText(""+goods.getPriceReserve());
		}
		if(goods.getFreight()>0){
			free_freight.setBackgroundResource(R.drawable.no_check_demand_button);
			free_freight.setTextColor(getResources().getColor(R.color.transparent1));
			freight_val.setText(""+goods.getFreight());
		}
		if(goods.getBill()==1){
			have_invoice.setBackgroundResource(R.drawable.check_demand_button);
			have_invoice.setTextColor(getResources().getColor(R.color.white));
			no_invoice.setBackgroundResource(R.drawable.no_check_demand_button);
			no_invoice.setTextColor(getResources().getColor(R.color.transparent1));
			bill = 1;
		}
		// The return-type list is fetched every time; initReturnsType highlights the entry whose
		// code equals this value.
		returnsType = goods.getReturnsType();
		WebUtils web = new WebUtils(this,"returnsType");
		web.execute("http://app.artshop.example/ajaxGoodsReturnsType.htm","GET");
	}
	
	/**
	 * Returns updateList plus list with pic_type set: "1" for the entry matching mainPicName by
	 * path or non-blank original name, "2" for the rest. The items are the same objects held in
	 * updateList, so those records are changed too.
	 */
	public List<ArtPicJSON> getUpdateImagesList(List<ArtPicJSON> list){
		List<ArtPicJSON> all = new ArrayList<ArtPicJSON>();
		all.addAll(updateList);
		if(list != null){
			all.addAll(list);
		}
		for(ArtPicJSON item:all){
			if(mainPicName.contains(item.getPic_path()) || (mainPicName.contains(item.getPic_original_name()) && StringUtils.isNotBlank(item.getPic_original_name()))){
				item.setPic_type("1");
			} else {
				item.setPic_type("2");
			}
		}
		if(all.size() == 1){
			updateList.get(0).setPic_type("1");
		}
		return all;
		
	}
	
	/**
	 * Only server URLs are recorded; local paths were never uploaded, so the server has nothing to
	 * delete.
	 */
	public void setNeedDeletePicList(String picPath){
		if(picPath.startsWith("http")){
			needDeleteFileList.add(picPath);
		}
	}
	
	/**
	 * Removes the bitmap and its name at the same index, keeping the two caches aligned.
	 */
	private void updateTempBitmaps(String filePath){
		for(int i=0;i<cachNameList.size();i++){
			if(cachNameList.get(i).equals(filePath)){
				cachBitmapList.remove(i);
				cachNameList.remove(i);
			}
		}
	}
	
	public String[] list2Array(List<String> list){
		String[] array = new String[list.size()];
		for(int i=0;i<list.size();i++){
			array[i] = list.get(i);
		}
		return array;
	}
	
	/**
	 * True when the main picture is also a detail entry, as for the cover right after init.
	 */
	public boolean isHaveMainPic(){
		boolean flag = false;
		if(publishList.contains(mainPicName)){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Dismisses the progress view if one exists, so it does not stay up after the screen goes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(progress != null){
			dismiss();
		}
	}
	
	/**
	 * Wires the form controls. Each pair of toggles is drawn by swapping the check and no-check
	 * backgrounds, and the matching field records the choice.
	 */
	private void demandClickEvent(){
		// Guarantee values are picked on a web page opened for request 301; the pick returns
		// through onActivityResult.
		price_guarantee_val.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(view.getContext(),NewWebView.class);
				String url = "http://app.artshop.example/auction/loadTemplateImage.htm?type="+"3";
				i.putExtra("SourceUrl", url);
				startActivityForResult(i,301);
			}
		});
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EditPublishGoods.this.finish();
			}
		});
		type_linear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EditPublishGoods.this, NewWebView.class);
				// The current category code is passed so the picker can open on it; the reply uses
				// request 1.
				if(categorySelectedCode == null){
					intent.putExtra("SourceUrl", "http://app.artshop.example/category.htm");
				}else{
					intent.putExtra("SourceUrl", "http://app.artshop.example/category.htm?categoryCode="+categorySelectedCode);
				}
				startActivityForResult(intent, 1);
			}
		});
		button_publish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				publishOnClick();
			}
		});
		// Choosing free freight clears the field, so doPublish sends freight 0.
		free_freight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				free_freight.setBackgroundResource(R.drawable.check_demand_button);
				free_freight.setTextColor(getResources().getColor(R.color.white));
				freight_val.setText("");
				freight_val.clearFocus();
			}
		});
		// Focusing the freight field unmarks "free"; leaving it empty marks "free" again.
		freight_val.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					free_freight.setBackgroundResource(R.drawable.no_check_demand_button);
					free_freight.setTextColor(getResources().getColor(R.color.transparent1));
				}else{
					if(String.valueOf(freight_val.getText()).equals("")){
						free_freight.setBackgroundResource(R.drawable.check_demand_button);
						free_freight.setTextColor(getResources().getColor(R.color.white));
					}
				}
			}
		});
		have_invoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				have_invoice.setBackgroundResource(R.drawable.check_demand_button);
				have_invoice.setTextColor(getResources().getColor(R.color.white));
				no_invoice.setBackgroundResource(R.drawable.no_check_demand_button);
				no_invoice.setTextColor(getResources().getColor(R.color.transparent1));
				bill = 1;
			}
		});
		no_invoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				have_invoice.setBackgroundResource(R.drawable.no_check_demand_button);
				have_invoice.setTextColor(getResources().getColor(R.color.transparent1));
				no_invoice.setBackgroundResource(R.drawable.check_demand_button);
				no_invoice.setTextColor(getResources().getColor(R.color.white));
				bill = 0;
			}
		});
		do_tt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				do_tt.setBackgroundResource(R.drawable.check_demand_button);
				do_tt.setTextColor(getResources().getColor(R.color.white));
				no_tt.setBackgroundResource(R.drawable.no_check_demand_button);
				no_tt.setTextColor(getResources().getColor(R.color.transparent1));
				isJoin = 1;
			}
		});
		no_tt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				do_tt.setBackgroundResource(R.drawable.no_check_demand_button);
				do_tt.setTextColor(getResources().getColor(R.color.transparent1));
				no_tt.setBackgroundResource(R.drawable.check_demand_button);
				no_tt.setTextColor(getResources().getColor(R.color.white));
				isJoin = 0;
			}
		});
		free_price_reserve.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				free_price_reserve.setBackgroundResource(R.drawable.check_demand_button);
				free_price_reserve.setTextColor(getResources().getColor(R.color.white));
				price_reserve_val.setText("");
				price_reserve_val.clearFocus();
			}
		});
		price_reserve_val.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					free_price_reserve.setBackgroundResource(R.drawable.no_check_demand_button);
					free_price_reserve.setTextColor(getResources().getColor(R.color.transparent1));
				}else{
					// On leaving the reserve field, an empty value or one of at most 9 chars that
					// is 0 or less marks "free reserve" again.
					if(String.valueOf(price_reserve_val.getText()).equals("") || (price_reserve_val.length() <= 9 && Integer.parseInt(price_reserve_val.getText().toString())<=0)){
						free_price_reserve.setBackgroundResource(R.drawable.check_demand_button);
						free_price_reserve.setTextColor(getResources().getColor(R.color.white));
					}
				}
			}
		});
	}
	
	/**
	 * Parses the price fields as ints, which relies on publishOnClick having passed, and sends 0
	 * for blank optional fields. It builds a form-encoded body with text values URL-encoded and
	 * numbers written raw.
	 */
	private void doPublish(){

		String title = et_title.getText().toString();
		String des = etText.getText().toString();
		WebUtils webUtils = new WebUtils(this,"updateGoods");
		
		int priceStart = Integer.parseInt(price_start_val.getText().toString());
		int priceRange = Integer.parseInt(price_range_val.getText().toString());
		int priceGuarantee= Integer.parseInt(price_guarantee_val.getText().toString());
		int freight = 0;
		if(!StringUtils.isBlank(freight_val.getText().toString())){
			freight = Integer.parseInt(freight_val.getText().toString());
		}
		int priceReserve = 0;
		if(!StringUtils.isBlank(price_reserve_val.getText().toString())){
			priceReserve = Integer.parseInt(price_reserve_val.getText().toString());
		}
		int max_price_val = 0;
		if(!StringUtils.isBlank(this.max_price_val.getText().toString())){
			max_price_val = Integer.parseInt(this.max_price_val.getText().toString());
		}
		
		StringBuilder sb = new StringBuilder();
		// Kept server pictures come first, followed by the new detail pictures parsed from the
		// upload reply.
		List<ArtPicJSON> sendList = new ArrayList<ArtPicJSON>(updateList);
		if(!StringUtils.isBlank(detailPic)){
			List<ArtPicJSON> pics = JsonUtils.stringToJson(detailPic,new TypeToken<List<ArtPicJSON>>(){}.getType());
			for(ArtPicJSON pic:pics){
				sendList.add(pic);
			}
		}
		
		String deletePics = JsonUtils.toJsonString(this.needDeleteFileList);
		sb.append("id="+encodeParam(goodsId)+"&name="+encodeParam(title)+"&des="+encodeParam(des)+"&category="+encodeParam(categorySelectedCode)
				+"&priceStart="+priceStart+"&priceRange="+priceRange
				+"&priceGuarantee="+priceGuarantee+"&maxPrice="+max_price_val
				+(mainImageList.size() > 0 ? "&mainPic="+encodeParam(mainPic) : "")
				+"&detailPics="+encodeParam(JsonUtils.toJsonString(sendList))
				+"&deleteImageArr="+encodeParam(deletePics)
				+"&freight="+freight+"&priceReserve="+priceReserve
				+"&returnsType="+encodeParam(returnsType)
				+"&bill="+bill+"&isJoin="+isJoin);
		webUtils.execute("http://app.artshop.example/auctionGoods/doUpdateGoods.htm","POST",sb.toString());
	}
	
	/**
	 * String.valueOf turns null into the text "null", so a null value is encoded rather than
	 * throwing. UTF-8 is always supported, so the catch is only there to satisfy the checked
	 * exception.
	 */
	private static String encodeParam(String value){
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Asks for confirmation, then removes the image at index. type 1 clears the main slot; any
	 * other type removes a detail image found through the getAllUrls order.
	 */
	private void delete(final int index,final int type){
		
		confirm("您确认要删除?", new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(type != 1){
					String[] urls = getAllUrls();
					String deleteFileName = urls[index].replace("file:///", "");
		
					publishList.remove(deleteFileName);
					Iterator<ArtPicJSON> ite = updateList.iterator(); 
					while(ite.hasNext()){
						ArtPicJSON item = ite.next();
						if(deleteFileName.contains(item.getPic_path())){
							ite.remove();
						}
					}
					setNeedDeletePicList(deleteFileName);
					// Cached thumbnails of server images are named by their thumbnail URL, so the
					// lookup uses thumbnailUrl for http names and the plain path for local ones.
					if(deleteFileName.contains("http")){
						updateTempBitmaps(thumbnailUrl(deleteFileName));
					} else {
						updateTempBitmaps(deleteFileName);
					}
					loadDemandImages();
				} else {
					String[] urls = getMainUrls();
					String deleteFileName = urls[index].replace("file:///", "");
		
					mainPicName = "";
					mainImageList.remove(deleteFileName);
					loadDemandMainImage();
				}
				dialog.dismiss();
			}});
	}
	private String thumbnailUrl(String url){
		return url.substring(0,url.lastIndexOf(".")) + "@200_200"+url.substring(url.lastIndexOf("."));
	}
	
	/**
	 * Builds a row of single-choice chips from the "list" array, using each item's name and code.
	 * The item whose code equals returnsType starts selected, and tapping a chip stores its code.
	 */
	public void initReturnsType(String result) throws JSONException{
		JSONArray jsonArray = new JSONObject(result).getJSONArray("list");
		final int length = jsonArray.length();
		final WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		LinearLayout layout = new LinearLayout(this);
		LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(lp);
		layout.setBackgroundResource(R.color.white);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		
		for(int i=0;i<length;i++){
			final JSONObject returnsItem = (JSONObject)jsonArray.get(i);
			final TextView textView = new TextView(this);
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			itemParams.setMargins(0, 0, (int)getRawSize(10), 0);
			textView.setLayoutParams(itemParams);
			textView.setMaxWidth(wm.getDefaultDisplay().getWidth()/3);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END); 
			textView.setPadding((int)getRawSize(5), (int)getRawSize(5), (int)getRawSize(5),(int)getRawSize(5));
			textView.setText(returnsItem.getString("name"));
			if(returnsItem.getString("code").equals(returnsType)){
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setBackgroundResource(R.drawable.check_demand_button);
			}else{
				textView.setTextColor(getResources().getColor(R.color.transparent1));
				textView.setBackgroundResource(R.drawable.no_check_demand_button);
			}
			// Ids run from 10 upward (10, 11, 12 for three items) so the click handler can find
			// and unselect every other chip with findViewById.
			textView.setId(i+10);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for(int j=0;j<length;j++){
						if(textView.getId() != j+10){
							TextView textView1 = findViewById(j+10);
							textView1.setBackgroundResource(R.drawable.no_check_demand_button);
							textView1.setTextColor(getResources().getColor(R.color.transparent1));
						}
					}
					try {
						returnsType = returnsItem.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					textView.setTextColor(getResources().getColor(R.color.white));
					textView.setBackgroundResource(R.drawable.check_demand_button);
				}
			});
			layout.addView(textView);
		}
		refunds_type_list.addView(layout);
	}
	
}
