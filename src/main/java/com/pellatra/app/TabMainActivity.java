/*
 * Hosts a five-tab bottom navigation with an optional full-screen ad overlay, an update check and
 * a red dot on the fourth button. onCreate shows an ad image and link that an earlier launch
 * cached on external storage, with a skip countdown. It then builds the tabs and fires several
 * WebUtils requests, whose replies return through httpCallBack keyed by request name. The static
 * buttons, red dot and handler let static methods switch tabs or toggle the dot from other
 * classes. The update path runs from a version reply through a user prompt to updateVersionTask,
 * which downloads the APK, checks its signature and opens the installer.
 */
package com.pellatra.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.google.gson.reflect.TypeToken;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.utils.FaceConversionUtil;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.NetworkUtils;
import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.WebUtils;
import com.pellatra.app.view.CircleView;
import com.pellatra.broadcastreceiver.ConnectionChangeReceiver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public class TabMainActivity extends TabActivity implements
		View.OnClickListener, HttpRequestCallBack {
	protected static final String TAG = "HttpErrorRecieveDemo";
	public TabHost mTabHost;
	private Intent mAIntent;
	private Intent mBIntent;
	private Intent mCIntent;
	private Intent mDIntent;
	private Intent mEIntent;
	/**
	 * Static so the static callFooterButton can reach them; they hold whichever buttons onCreate
	 * assigned last.
	 */
	private static RadioButton radio_button0;
	private static RadioButton radio_button1;
	private static RadioButton radio_button2;
	private static RadioButton radio_button3;
	private static RadioButton radio_button4;
	private Context _this; // 记录this
	private Resources resources; // 记录资源
	/**
	 * Null until onCreate builds it, which is why tipShow and tipHide test it before posting.
	 */
	private static CircleView redDot; // 加入自定义小红点
	/**
	 * Scratch field that resetButton overwrites for every button; it holds no lasting state.
	 */
	private Drawable btnDrawable;
	
	private ImageView ad;
	private FrameLayout adLayout;
	private Button jump;
	private String urlLink;
	private String adPath;

	/**
	 * Seconds left on the skip countdown. Starting from 5, the first tick shows "4s" and the fifth
	 * tick reaches 0 and hides the overlay.
	 */
	private int adSecondsLeft=5;


	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		resources = getBaseContext().getResources();

		ad =findViewById(R.id.adview);
		adLayout =findViewById(R.id.adLayout);

		// An activity started with firstIn set to true hides the overlay at once.
		boolean isFirst =getIntent().getBooleanExtra("firstIn", false);
		if(isFirst){
			adLayout.setVisibility(View.GONE);
		}
		jump =findViewById(R.id.adbutton);
		jump.setText("跳过"+adSecondsLeft+"s");
		// Alpha 100 of 255 leaves the skip button's background partly transparent over the ad.
		jump.getBackground().setAlpha(100);
		jump.setOnClickListener(new View.OnClickListener(){
			@Override
				public void onClick(View view) {
					adLayout.setVisibility(View.GONE);
				}
		});
		// Without mounted external storage, this block is skipped and the overlay keeps its layout
		// visibility.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			adPath=Environment.getExternalStorageDirectory().getPath()+"/pellatra/ad/ad.png";
			File imgFile = new File(adPath);
			if(imgFile.exists()){
				// The countdown starts only when a cached image exists, with its first tick one
				// second from now.
				handler.postDelayed(runnable ,1000);
				Bitmap adBitmap = BitmapFactory.decodeFile(adPath);
				Drawable drawable = new BitmapDrawable(adBitmap);

				ad.setBackground(drawable);
				final String txtpath=Environment.getExternalStorageDirectory().getPath()+"/pellatra/ad/ad.txt";
				File txtFile = new File(txtpath);

				if(txtFile.exists()){
			        FileInputStream in;
					try {
						in = new FileInputStream(txtFile);
						// The buffer is sized by available(), and the whole text becomes the
						// click-through link.
						byte[] buffer = new byte[in.available()];
				        in.read(buffer);
				        urlLink = new String(buffer);
				     if(urlLink.indexOf("http://")!=-1||urlLink.indexOf("https://")!=-1){
				          ad.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View view) {
									Intent i =new Intent();
									i.setClass(TabMainActivity.this,NewWebView.class);
									i.putExtra("SourceUrl",urlLink);
									// onActivityResult acts only on request code 100, so the
									// result for code 0 is ignored.
									startActivityForResult(i, 0); // 请求码为0
									adLayout.setVisibility(View.GONE);
								}
				          });
				     }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				// There is no cached ad yet, so the overlay is hidden immediately rather than
				// counted down.
				adLayout.setVisibility(View.GONE);
			}
		}
		
		// 子线程中加载表情数据
	    new Thread(new Runnable() {
			@Override
			public void run() {
				FaceConversionUtil.getInstace().getFileText(
						getApplication());
			}
		}).start();
		// Content intents for the five tabs; setupIntent binds them to the tags A_TAB through
		// E_TAB.
		mAIntent = new Intent(this, InformationViewActivity.class);
		mBIntent = new Intent(this, TransactionActivity.class);
		mCIntent = new Intent(this, KnowledgeActivity.class);
		mDIntent = new Intent(this, UserInfoActivity.class);
		mEIntent = new Intent(this, AuctionInfoActivity.class);

		radio_button0 = findViewById(R.id.radio_button0);
		radio_button0.setOnClickListener(this);
		radio_button1 = findViewById(R.id.radio_button1);
		radio_button1.setOnClickListener(this);
		radio_button2 = findViewById(R.id.radio_button2);
		radio_button2.setOnClickListener(this);
		radio_button3 = findViewById(R.id.radio_button3);
		radio_button3.setOnClickListener(this);
		radio_button4 = findViewById(R.id.radio_button4);
		radio_button4.setOnClickListener(this);
		_this = this; // 记录this

		// 上报登录日志：设备ID、用户ID和版本号
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId requires the phone-state permission on the platform.
		String driverId = telephonyManager.getDeviceId();
		SharedPreferencesUtils prefs = new SharedPreferencesUtils(this);
		WebUtils webUtils = new WebUtils(this, "appLoginLog");
		StringBuilder data = new StringBuilder();
		String versionName =getVersionName();

		// The report is a form-encoded POST body; httpCallBack has no branch for "appLoginLog", so
		// its reply is not acted on.
		data.append("driverId=" + driverId + "&os=android&userId="
				+ prefs.getLoginUserId() + "&version=" + versionName);
																		
		String[] params = { "http://app.gallery.example/generateAppLoginLog.htm", "POST",
				data.toString() };
		webUtils.execute(params);
		// Must run before any click, because onClick and resetButton use mTabHost.
		setupIntent(); // 初始化五个tab底导航
		checkVersion(); // 检测版本更新
		// Downloads the ad for the next launch; the ad shown now is the one cached earlier.
		getAD();
		
		{
		// 初始化消息推送小红点
		ViewGroup.LayoutParams lp = radio_button3.getLayoutParams();
		ViewParent parent = radio_button3.getParent();
		FrameLayout container = new FrameLayout(getApplicationContext());
		ViewGroup group = (ViewGroup) parent;
		int index = group.indexOfChild(radio_button3);
		redDot = new CircleView(this);
		group.removeView(radio_button3);
		group.addView(container, index, lp);
		container.addView(radio_button3);
		container.addView(redDot);
		// Stays hidden until the "tips" reply reports success.
		redDot.setVisibility(View.GONE);
		group.invalidate();
		}
		// 如果是登录状态要发个请求
		String userId = prefs.getLoginUserId();
		// A stored user id of "0" counts as logged out, the same as blank.
		if (StringUtils.isNotBlank(userId) && !"0".equals(userId)) {
			WebUtils tipWebUtils = new WebUtils(this, "tips");
			tipWebUtils.execute(new String[] {
				"http://app.gallery.example/system/is_show_tips.htm", "POST",
				"userId=" + userId });
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_button0:
			mTabHost.setCurrentTabByTag("A_TAB");
			break;
		case R.id.radio_button1:
			mTabHost.setCurrentTabByTag("B_TAB");
			break;
		case R.id.radio_button2:
			mTabHost.setCurrentTabByTag("C_TAB");
			break;
		case R.id.radio_button3:
			// The D tab requires login. Otherwise LoginActivity starts with request code 100, and
			// onActivityResult clicks this button again after a successful login.
			SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(
					_this);
			Intent intent = new Intent();
			if (sharedPreferencesUtils.isLogined()) {
				mTabHost.setCurrentTabByTag("D_TAB");
			} else {
				intent.putExtra("from", "from_html_page");
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 100); // 100为请求码
			}
			break;
		case R.id.radio_button4:
			mTabHost.setCurrentTabByTag("E_TAB");
			break;
		}
		// Runs after every click, including the login redirect, so the highlighted button always
		// follows the tab that is actually current.
		resetButton();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the login screen (code 100) is handled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				UserInfoActivity.isRefresh = true;
				// The user is now logged in, so this click switches to D_TAB.
				radio_button3.callOnClick();
				break;
			}
		}
	}

	// 初始化五个tab
	private void setupIntent() {
		// The order of these calls fixes the tab indices 0 to 4 that resetButton switches on.
		mTabHost = getTabHost();
		mTabHost.addTab(buildTabSpec("A_TAB", R.string.information,
				mAIntent));
		mTabHost.addTab(buildTabSpec("B_TAB", R.string.transaction,
				mBIntent));
		mTabHost
				.addTab(buildTabSpec("C_TAB", R.string.knowledge, mCIntent));
		mTabHost.addTab(buildTabSpec("D_TAB", R.string.userinfo, mDIntent));
		mTabHost.addTab(buildTabSpec("E_TAB", R.string.auctionbtn, mEIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel,
			final Intent content) {
		return this.mTabHost.newTabSpec(tag)
				.setIndicator(this.getString(resLabel)).setContent(content);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	private void resetButton() {
		// 未选中状态
		btnDrawable = resources.getDrawable(R.drawable.foot_btn1);
		// First paints all five buttons inactive, then re-highlights the current one below.
		// Buttons 2, 3 and 4 use foot_btn4, foot_btn5 and foot_btn3, so each enabled drawable must
		// keep matching its inactive one.
		radio_button0.setCompoundDrawablesWithIntrinsicBounds(null, btnDrawable,
				null, null);

		btnDrawable = resources.getDrawable(R.drawable.foot_btn2);
		radio_button1.setCompoundDrawablesWithIntrinsicBounds(null, btnDrawable,
				null, null);

		btnDrawable = resources.getDrawable(R.drawable.foot_btn4);
		radio_button2.setCompoundDrawablesWithIntrinsicBounds(null, btnDrawable,
				null, null);

		btnDrawable = resources.getDrawable(R.drawable.foot_btn5);
		radio_button3.setCompoundDrawablesWithIntrinsicBounds(null, btnDrawable,
				null, null);

		btnDrawable = resources.getDrawable(R.drawable.foot_btn3);
		radio_button4.setCompoundDrawablesWithIntrinsicBounds(null, btnDrawable,
				null, null);

		// 未选中状态字体色

		ColorStateList colorState = getResources().getColorStateList(
				R.color.grayFont);
		radio_button0.setTextColor(colorState);
		radio_button1.setTextColor(colorState);
		radio_button2.setTextColor(colorState);
		radio_button3.setTextColor(colorState);
		radio_button4.setTextColor(colorState);

		ColorStateList colorStateList = getResources().getColorStateList(
				R.color.but);

		// The index follows the addTab order in setupIntent: 0 is A_TAB and 4 is E_TAB.
		switch (mTabHost.getCurrentTab()) {
		case 0:
			btnDrawable = resources.getDrawable(R.drawable.foot_btn1_enable);
			radio_button0.setCompoundDrawablesWithIntrinsicBounds(null,
					btnDrawable, null, null);
			radio_button0.setTextColor(colorStateList);
			break;
		case 1:
			btnDrawable = resources.getDrawable(R.drawable.foot_btn2_enable);
			radio_button1.setCompoundDrawablesWithIntrinsicBounds(null,
					btnDrawable, null, null);
			radio_button1.setTextColor(colorStateList);
			break;
		case 2:
			btnDrawable = resources.getDrawable(R.drawable.foot_btn4_enable);
			radio_button2.setCompoundDrawablesWithIntrinsicBounds(null,
					btnDrawable, null, null);
			radio_button2.setTextColor(colorStateList);
			break;
		case 3:
			btnDrawable = resources.getDrawable(R.drawable.foot_btn5_enable);
			radio_button3.setCompoundDrawablesWithIntrinsicBounds(null,
					btnDrawable, null, null);
			radio_button3.setTextColor(colorStateList);
			break;
		case 4:
			btnDrawable = resources.getDrawable(R.drawable.foot_btn3_enable);
			radio_button4.setCompoundDrawablesWithIntrinsicBounds(null,
					btnDrawable, null, null);
			radio_button4.setTextColor(colorStateList);
			break;
		}
	}

	/**
	 * 静态回调方法
	 * 
	 * @param code 要切换到的底部按钮序号
	 */
	public static void changeFooterButton(int code) {
		// Sends message code 888 through the handler, so callFooterButton runs later on the
		// handler's looper instead of in the caller.
		Message msg = new Message();
		msg.what = 888;
		msg.arg1 = code;
		handler.sendMessage(msg);
	}

	/**
	 * Shared by changeFooterButton, the ad countdown runnable, tipShow and tipHide.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 888) {
				callFooterButton(msg.arg1);
			}
		}
	};

	public static void callFooterButton(int code) {
		// Codes outside 0 to 4 fall through and do nothing.
		switch (code) {
		case 0:
			radio_button0.callOnClick();
			break;
		case 1:
			radio_button1.callOnClick();
			break;
		case 2:
			radio_button2.callOnClick();
			break;
		case 3:
			// Marks user info for reloading before switching to its tab.
			UserInfoActivity.isRefresh = true;
			radio_button3.callOnClick();
			break;
		case 4:
			radio_button4.callOnClick();
			break;
		}
	}
	
	
	Runnable runnable = new Runnable() {  
        @Override  
        public void run() {  
        	// Each tick reschedules itself while seconds remain, and hides the overlay when the
        	// count reaches 0.
        	adSecondsLeft--;
        	if(adSecondsLeft>0){
        	 jump.setText("跳过"+adSecondsLeft+"s");  
        	 handler.postDelayed(this, 1000);
        	}else{
        		adLayout.setVisibility(View.GONE);
        	}
        }  
  
    }; 
	
	/**
	 * 获取版本号
	 */
	private String getVersionName() {
		PackageInfo packInfo = null;
		try {
			PackageManager packageManager = this.getPackageManager();
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}

		// Supplies the local version for the login report and for the comparison in httpCallBack.
		return packInfo.versionName;
	}

	/**
	 * Created in httpCallBack before the prompt, then shown and dismissed by updateVersionTask.
	 */
	public static ProgressDialog dialog;
	private String version;
	private SharedPreferencesUtils share;
	private ConnectionChangeReceiver myReceiver;

	/**
	 * 检查版本更新
	 */
	private void checkVersion() {
		// share is created here and read in httpCallBack, so checkVersion must run before the
		// version reply arrives.
		share = new SharedPreferencesUtils(this);
		WebUtils webUtils = new WebUtils(this, "isNeedCheckVesion");
		String[] params = { "http://app.gallery.example/getAppVersion.htm?os=android", "GET" };
		webUtils.execute(params);
	}
	
	private void getAD(){
		WebUtils webUtils = new WebUtils(this, "getAD");
		String[] params = { "http://app.gallery.example/getAppAd.htm", "GET" };
		webUtils.execute(params);
	}
	
	private List<String>resultList;
	@Override
	@SuppressWarnings("unchecked")
	public void httpCallBack(String result, String whichRequest) {
		// The reply's message carries the server version string.
		if ("isNeedCheckVesion".equals(whichRequest)) {
			JsonResponse<String> jsonResponse = (JsonResponse<String>) JsonUtils
					.stringToJson(result,
							new TypeToken<JsonResponse<String>>() {
							}.getType());
			if (jsonResponse == null) {
				ToastUtils.show(this,
						"请求失败,或者解析返回数据错误 , result = " + result);
				return;
			}
			version = jsonResponse.getMessage();
			String versionName = getVersionName();

			// 获取服务器的版本号不对应需要比较
			if (share.isContainsKey("serviceVersionCode")
					&& compareVersion(share.get("serviceVersionCode"), version) < 0) {
				share.put("check_number", "0");
			}
			// This is a string comparison. After five declines the prompt stops, so the counter
			// stops at "5".
			if (share.isContainsKey("check_number")
					&& (share.get("check_number").compareTo("5") >= 0))
				return;
			// 网络不存在时候，不进行升级
			if (!NetworkUtils.isNetwork(this)) {
				return;
			}
			// Built before the comparison so the dialog already exists when the task's
			// onPreExecute shows it.
			dialog = new ProgressDialog(this);
			dialog.setTitle("升级中..");
			// 不可user back key
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Prompts only when the server version is greater. For example, server "1.10" against
			// local "1.9" compares 10 with 9 and is positive.
			if (compareVersion(version, versionName) > 0) {
				share.put("newVersionOne", "true");
				// Remembers the version just offered so that a later, newer server version resets
				// the decline count.
				share.put("serviceVersionCode", version);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("新版本");
				builder.setMessage("检测到新版本，是否需要升级");
				builder.setCancelable(false);
				builder.setPositiveButton("现在升级",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								// 确定更新
								dialog.dismiss();
								new updateVersionTask()
										.execute("http://app.gallery.example/app-android.apk");

							}
						});
				builder.setNegativeButton("下次再说",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// Each "later" answer adds one to the stored decline count,
								// starting at 1.
								if (share.isContainsKey("check_number")) {
									share.put(
											"check_number",
											String.valueOf(Integer.parseInt(share
													.get("check_number")) + 1)); // 点击过
								} else {
									share.put("check_number", "1"); // 第一次点击
								}
							}
						});
				builder.show();
			}
		}
		if ("tips".equals(whichRequest)) {
			JsonResponse<String> jsonResponse = (JsonResponse<String>) JsonUtils
					.stringToJson(result,
							new TypeToken<JsonResponse<String>>() {
							}.getType());
			// A missing or unsuccessful reply hides the dot.
			if (jsonResponse != null && jsonResponse.isSuccess()) {
				tipShow();
			} else {
				tipHide();
			}
		}
		if ("getAD".equals(whichRequest)) {
			JsonResponse<String> jsonResponse = (JsonResponse<String>) JsonUtils
					.stringToJson(result,
							new TypeToken<JsonResponse<String>>() {
							}.getType());
			if (jsonResponse == null) {
				return;
			}
			// Element 0 is the image URL and element 1 is the link text; both are saved on a
			// background thread for the next launch.
			resultList = jsonResponse.getList();
			if (jsonResponse.isSuccess()) {
					new Thread(new Runnable() {
						public void run() {
				               if(resultList!=null&&resultList.size()>0){
				            	   saveImage(resultList.get(0));  
				               }
				               if(resultList!=null&&resultList.size()>1){
				            	   saveFile(resultList.get(1));
				               }
			               }
				   }).start();
			}
		}
	}
	public void saveImage(String imageUrl) {
		// Creates the ad folder if needed, buffers the whole download in memory, then overwrites
		// ad.png.
		File file  = new File(Environment.getExternalStorageDirectory().getPath()+"/pellatra/ad");
		if (!file.exists()) {
			file.mkdirs();
		}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/pellatra/ad/ad.png");
			URL url = new URL(imageUrl);
			InputStream in = url.openStream();
			BufferedInputStream bi = new BufferedInputStream(in);
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int len = 0;
			while ((len = bi.read(buffer)) != -1) {
				downloaded.write(buffer, 0, len);
			}
			downloaded.flush();
			buffer = downloaded.toByteArray();
			fos.write(buffer);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static  void saveFile(String content) {
		// Writes the link as ad.txt using the default charset, which matches the default-charset
		// decoding in onCreate.
		String filePath=Environment.getExternalStorageDirectory().getPath()+"/pellatra/ad/ad.txt";
        try {  
            File file = new File(filePath);
            if (!file.exists()) {  
                File dir = new File(file.getParent());  
                dir.mkdirs();  
                file.createNewFile();  
            }  
            FileOutputStream outStream = new FileOutputStream(file);  
            outStream.write(content.getBytes());  
            outStream.close();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
	}
	/**
	 * 打开APK安装文件
	 * 
	 * @param file 下载好的APK文件
	 */
	private void openFile(File file) {
		// An ACTION_VIEW intent with the APK MIME type hands the file to the system installer.
		// NEW_TASK lets it start as a separate task.
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 判断安装包是否为本应用且与本应用签名一致
	 */
	public static boolean isSignedAsThisApp(Context context, File file) {
		// Returns false if the archive cannot be parsed, carries no signatures or has another
		// package name. Otherwise the signature arrays must match the installed app's, element by
		// element.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 按段比较版本号，数字段按数值（1.10 比 1.9 新），结果同 compareTo
	 */
	public static int compareVersion(String a, String b) {
		// Splits both strings on dots and treats a missing segment as "0". Segments that are both
		// numeric compare as BigInteger, others lexically. So "1.0" equals "1", and "1.0a" is
		// greater than "1.0". Neither argument may be null.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int d = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private void registerReceiver() {
		// Registered for the length of a download; the cancel path and onPostExecute unregister it
		// and null myReceiver so it is not removed twice.
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver(myReceiver, filter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(myReceiver);
		myReceiver = null;
	}

	/**
	 * Downloads the APK with a progress dialog and cancels itself when the network drops.
	 */
	class updateVersionTask extends AsyncTask<String, Integer, Map<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			registerReceiver();
			dialog.show();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// 下载是否完成
			boolean isDownloaded=false;
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			//定义手机存储用来存放下载的apk.
			File dir = new File("//sdcard//pellatra//");
			if (!dir.exists()) {
				dir.mkdir();
			}
			// The same file name is reused, so each download overwrites the previous one.
			File file = new File("//sdcard//pellatra//淘艺术.apk");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					Log.e("HttpErrorRecieveDemo", e.toString());
					e.printStackTrace();
				}
			}
			Log.i("HttpErrorRecieveDemo","file.exists():"+file.exists()+">>");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();

			}
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				Log.i("HttpErrorRecieveDemo","resultCode:"+httpResponse.getStatusLine().getStatusCode()+">>");
				long file_length = httpResponse.getEntity().getContentLength();
				Log.i("HttpErrorRecieveDemo", "file_length:" + file_length);
				long total_length = 0;
				int len = 0;
				byte[] data = new byte[1024];
				int progress_value = 0;
			    Log.i("HttpErrorRecieveDemo",httpResponse.getStatusLine().getStatusCode()+">>");
			    // Bytes are copied only for HTTP 200 with an open output stream; otherwise
			    // isDownloaded stays false.
			    if(httpResponse.getStatusLine().getStatusCode() == 200 && fos != null){
			    	Log.i("HttpErrorRecieveDemo",!NetworkUtils.isNetwork(TabMainActivity.this)+">>network");
				 InputStream is = httpResponse.getEntity().getContent();
				 while ((len = is.read(data)) != -1) {
					Log.i("HttpErrorRecieveDemo",!NetworkUtils.isNetwork(TabMainActivity.this)+">>network1");
					total_length += len;
					// Percentage from bytes so far over the content length. For example, 512 KB of
					// 1024 KB gives 50. The download counts as complete only once a chunk brings
					// this value to 100.
					progress_value = (int) (((float) total_length / file_length) * 100);
					publishProgress(progress_value);
					fos.write(data, 0, len);
					fos.flush();
					// Checked after each chunk. Returning here skips onPostExecute, because
					// AsyncTask calls onCancelled for a cancelled task.
					if(isCancelled()){			
						return null;
					}
					if(progress_value==100){
						isDownloaded=true;
					}
				}
			     }
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			Map<String, Object>resultMap = new HashMap<String, Object>();
			resultMap.put("isDownloaded", isDownloaded);
			resultMap.put("file", file);
			return resultMap;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Losing the network cancels the task. The dialog and receiver are cleaned up here
			// because onPostExecute will not run.
			if(!NetworkUtils.isNetwork(TabMainActivity.this)){
				cancel(true);
			}
			if (isCancelled()) {
				dialog.dismiss();
				if (myReceiver != null) {
					unregisterReceiver();
				}
			} else {
				dialog.setProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Map<String, Object> resultMap) {	
			super.onPostExecute(resultMap);
			 boolean isDownloaded = (Boolean) resultMap.get("isDownloaded");
			Log.i("isDownloaded", isDownloaded+">>");
			dialog.dismiss();
			if (myReceiver != null) { // 如果没有取消注册，就取消
				unregisterReceiver();
			}
			File apkFile = (File) resultMap.get("file");
			// The downloaded file is installed only if it matches this app's package and
			// signature; a mismatched file is deleted.
			if (isDownloaded && !isSignedAsThisApp(TabMainActivity.this, apkFile)) {
				Log.e("openfile:", "apk signature mismatch");
				apkFile.delete();
				isDownloaded = false;
			}
			if (isDownloaded) {
				Log.i("openfile:", "openfile>>start");
				openFile(apkFile);
				Log.i("openfile:", "openfile>>end");
			}
		}
	}

	public static void tipShow() {
		// Posting to the handler lets callers on any thread request the change. Before onCreate
		// has built the dot, the call does nothing.
		if (redDot != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					redDot.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public static void tipHide() {
		if (redDot != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					redDot.setVisibility(View.GONE);
				}
			});
		}
	}

}
