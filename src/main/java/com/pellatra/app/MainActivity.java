/*
 * Shows a web page in a WebView inside the header-bar base activity, loading the URL from the
 * "SourceUrl" intent extra after the network check passes. Links the WebView asks about open in a
 * new NewWebView activity instead of loading in place. The activity is exposed to page JavaScript
 * under three names. It also serves as the HTTP callback: depending on the inherited markCode, it
 * parses a "list" array into a static SystemParam field and builds a row of category tabs from it.
 * Tapping a tab highlights it, grays the others and reloads the page with that category code.
 */
package com.pellatra.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellatra.app.interfaces.WebHeaderBar;
import com.pellatra.app.utils.ExitApplicationUtils;
import com.pellatra.app.utils.FaceConversionUtil;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.NetworkUtils;
import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends WebHeaderBar implements HttpRequestCallBack {
	private ProgressBar bar;
	private Intent intent;
	public String currentPage = "";
	protected WebView webview;
	protected Resources resources;
	protected Drawable btnDrawable;
	SharedPreferencesUtils share;
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static boolean isForeground = true;
    public static ProgressDialog dialog ;	
	protected static final String TAG = "HttpErrorRecieveDemo";

	/**
	 * Silences the lint warning for addJavascriptInterface, which initWebView calls with this
	 * activity.
	 */
	@SuppressLint("JavascriptInterface")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 后台线程加载表情数据
		new Thread(new Runnable(){
		    public void run(){
		        FaceConversionUtil.getInstace().getFileText(getApplication());
		    }
		}).start();
		setContentView(R.layout.activity_main);
		initWeb();

	}

	public void initWeb() {
		// Must be stored before initWebView, which reads the SourceUrl extra from it.
		intent = this.getIntent();
		ExitApplicationUtils.getInstance().addActivity(this);
		resources = this.getBaseContext().getResources();

		// Must be found before any page loads, because webChromeClient.onProgressChanged
		// dereferences it.
		bar = findViewById(R.id.myProgressBar);
		init();
		initWebView();

		ListView listView = new ListView(this);
		listView.addHeaderView(titleLayout);
	}

	protected void initWebView() {
		webview = findViewById(R.id.wv_main);
		setWebview(webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// The same object is registered under three JavaScript names, so page scripts using
		// headerBar, footerBar or app all reach this activity.
		webview.addJavascriptInterface(this, "headerBar");
		webview.addJavascriptInterface(this, "footerBar");
		webview.addJavascriptInterface(this, "app");
		webview.getSettings().setAppCacheEnabled(true);
		// LOAD_DEFAULT uses cached content while it is valid and otherwise fetches from the
		// network.
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		webview.setWebChromeClient(new webChromeClient());

		// Inherited field, assigned here before the first onPageFinished installs its refresh
		// listener.
		swipeLayout = findViewById(R.id.swipe_container);

		webview.setWebViewClient(new webViewClient());
		final String sourceUrl = intent.getStringExtra("SourceUrl");
		// Posting defers the network check and the load to a later turn of the UI loop, after
		// onCreate has returned.
		webview.post(new Runnable() {

			@Override
			public void run() {
				// With no network, nothing is loaded and only the title text changes.
				if (NetworkUtils.isNetwork(MainActivity.this)) {
					loadUrl(sourceUrl);
				} else {
					((TextView) findViewById(R.id.title)).setText("网络异常");
				}
			}
		});
	}

	 @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        // Returning true consumes Back here, so the default handling never runs for a child
	        // activity.
	        if(keyCode == KeyEvent.KEYCODE_BACK && isChild()){ // 标签页回到首页；从页面打开时返回键关闭
	        	TabMainActivity.callFooterButton(0);
	        	return true;
	        }  
	        return super.onKeyDown(keyCode, event);  
	    }  
	// webview
	class webViewClient extends WebViewClient {

		// 所有链接都在新的页面中打开
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			Log.i(TAG, "shouldOverrideUrlLoading: ");
			// The new activity receives the URL in the same SourceUrl extra this activity reads;
			// returning true keeps the current WebView on its page.
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, NewWebView.class);
			intent.putExtra("SourceUrl", url);
			startActivityForResult(intent, 0);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The listener is replaced on every page finish. Only the exact string "true" enables
			// real refresh; any other value, including null, makes a pull just stop the spinner.
			if ("true".equals(webViewRefresh)) {
				swipeLayout
						.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
							@Override
							public void onRefresh() {
								if (NetworkUtils.isNetwork(MainActivity.this)) {
									// Reloads the current URL; the spinner is cleared after a
									// fixed 1000 ms rather than when the load finishes.
									loadUrl(webview.getUrl());
									// onRefresh runs on the UI thread, so this Handler posts to
									// the main looper.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											swipeLayout.setRefreshing(false);
										}
									}, 1000);
								} else {
									ToastUtils.show(MainActivity.this,
											"连接服务器失败，请检查您的网络");
									swipeLayout.setRefreshing(false);
								}
							}
						});
				swipeLayout.setColorScheme(R.color.but);
			} else {
				swipeLayout
						.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
							@Override
							public void onRefresh() {
								swipeLayout.setRefreshing(false);
							}
						});
			}
			// When the current URL contains that host substring, the page's global onload() is
			// called through a javascript: URL, posted so it runs after this callback.
			if (webview.getUrl().indexOf("artshop.example") != -1) {

				webview.post(new Runnable() {
					@Override
					public void run() {
						loadUrl("javascript:onload();");
					}
				});
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The error is not inspected, so any certificate problem stops the page from showing.
			handler.cancel(); // 证书校验失败时拒绝加载
		}
	}

	// webchromeclient
	class webChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Below 100 the bar is shown again if it was hidden, so a new load after a finished
			// one makes it reappear.
			if (newProgress == 100) {
				bar.setVisibility(View.GONE);// 这是进度条到了100时候的操作
			} else {
				if (View.GONE == bar.getVisibility()) {
					bar.setVisibility(View.VISIBLE);
				}
				bar.setProgress(newProgress);// 不到100 的时候，更新进度条
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Puts the header back to its plain state, with a gray title and the right-hand area hidden
	 * and emptied.
	 */
	protected void resetImg() {
		title.setTextColor(getResources().getColor(
				R.color.grayFont));
		rightAreaSetShow("false");// 显示右边文字,false为隐藏
		rightAreaSet(0, "");
	}

	@Override
	public void httpCallBack(String result, String whichRequest) {
		// Base header handling runs first for every response; the branches below act on the
		// inherited markCode.
		headHttpCallBack(result,whichRequest);
		// Works categories are parsed only when the request tag is null, while knowledge
		// categories below are parsed for any tag.
		if("worksTypeVisible".equals(markCode)&& whichRequest==null){
			try {
				JSONObject jo = new JSONObject(result);
				// A blank list or the text null in any case leaves the existing tabs and static
				// array untouched; a missing "list" key throws and is only logged.
				if(StringUtils.isBlank(jo.getString("list"))||"null".equals(jo.getString("list").toLowerCase())){
					return;
				}
				SystemParam.WORKS_TYPE_JSON = jo.getJSONArray("list");
				resetType(SystemParam.WORKS_TYPE_JSON, 1);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if("knowledgeTypeVisible".equals(markCode)){
			try {
				JSONObject jo = new JSONObject(result);
				if(!StringUtils.isBlank(jo.getString("list"))&&!"null".equals(jo.getString("list").toLowerCase())){
				SystemParam.KNOWLEDGE_TYPE_JSON = jo.getJSONArray("list");
				resetType(SystemParam.KNOWLEDGE_TYPE_JSON, 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Rebuilds the tab row from scratch. Type 1 prepends an all-entry with code "0". An entry with
	 * code "0" is always highlighted. An entry with code "1" is highlighted only when type is 2.
	 * All other entries are grayed.
	 */
	public void resetType(JSONArray jsonArray ,int type) throws JSONException{
			view = LayoutInflater.from(MainActivity.this).inflate(R.layout.view_works_type, null);
			pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, 
					LayoutParams.MATCH_PARENT, true);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			// Estimates the total tab width at 50 per character plus 30 per tab. For example,
			// names of 2 and 3 characters give 130 + 180 = 310, which is compared with the screen
			// width at the end.
			int contentWidth = 0;
			typeLayout.removeAllViews();
			final List<TextView> textViews = new ArrayList<TextView>();
			// Copy so the prepended entry sits at index 0; every element must be a JSONObject
			// because of the cast below.
			final JSONArray jArray = new JSONArray();
			if(type==1){
				final JSONObject all = new JSONObject("{\"name\":\"全部\",\"code\":\"0\"}");
				jArray.put(all);
			}
				for(int i = 0;i<jsonArray.length();i++){
					jArray.put(jsonArray.get(i));	
				}
			
			// One-based: 0 means nothing is selected, and the view at index i gives i+1. If
			// several entries qualify, the last one wins.
			selectedId = 0;
			for (int i = 0; i < jArray.length(); i++) {
				final TextView textview = new TextView(MainActivity.this);
				final JSONObject o = (JSONObject) jArray.get(i);
				textview.setText(o.getString("name"));
				contentWidth += (textview.getText().length() * 50) + 30;
				// The id equals the index in jArray; the click handler compares ids to tell the
				// tapped tab from the rest.
				textview.setId(i);
				textview.setTextAppearance(this, R.style.header_type);
				if(!"0".equals(o.getString("code"))){
					// This reduces to: gray unless type is 2 and the code is "1".
					if(type!=2 || (type==2&&!"1".equals(o.getString("code")))){
						textview.setTextColor(getResources()
								.getColor(R.color.grayFont));	
					}else{
						selectedId = textview.getId()+1;
						textview.setTextColor(getResources()
								.getColor(R.color.but));
						Drawable btnDrawable = getResources().getDrawable(
								R.color.but);
						// The underline is 5 px high and its width is text length times screen
						// width over 26. For example, 2 characters on a 1080-px screen give
						// 2160/26 = 83.
						btnDrawable.setBounds(0, 0, textview.getText()
								.length() * wm.getDefaultDisplay().getWidth() / 26, 5);
						textview.setCompoundDrawables(null, null, null,
								btnDrawable);
					}
				}else{
					selectedId = textview.getId()+1;
					textview.setTextColor(getResources()
							.getColor(R.color.but));
					Drawable btnDrawable = getResources().getDrawable(
							R.color.but);
					btnDrawable.setBounds(0, 0, textview.getText()
							.length() * wm.getDefaultDisplay().getWidth() / 26, 5);
					textview.setCompoundDrawables(null, null, null,
							btnDrawable);
				}
				textview.setPadding(30, 0, 30, 0);
				textview.setGravity(Gravity.CENTER);
				textview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							textview.setTextColor(getResources()
									.getColor(R.color.but));
							Drawable btnDrawable = getResources().getDrawable(
									R.color.but);
							
							selectedId = textview.getId()+1;
							btnDrawable.setBounds(0, 0, textview.getText()
									.length() * wm.getDefaultDisplay().getWidth() / 26, 5);
							textview.setCompoundDrawables(null, null, null,
									btnDrawable);

							// Every tab other than the tapped one is grayed and loses its
							// underline, and the strip is scrolled to the tapped tab's x position.
							for (TextView tv : textViews) {
								if("worksTypeVisible".equals(markCode)){
									// Reloads the page with the tapped entry's code, as the
									// category parameter for works or the type parameter for
									// knowledge.
									loadUrl("http://app.artshop.example/index.htm?category="+o.getString("code"));
								}else if("knowledgeTypeVisible".equals(markCode)){
									loadUrl("http://app.artshop.example/knowledge/index.htm?type="+o.getString("code"));
								}
								if (textview.getId() == tv.getId()) {

								} else {
									findViewById(R.id.type_horizontal_view).scrollTo((int)textview.getX(),0); 
									tv.setTextColor(getResources()
											.getColor(R.color.grayFont));
									tv.setCompoundDrawables(null, null, null,
											null);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				textViews.add(textview);
				typeLayout.addView(textview);
			}
			// An empty view 80 px wide leaves trailing space after the last tab.
			TextView groundView = new TextView(MainActivity.this);
			groundView.setWidth(80);
			groundView.setHeight(LayoutParams.MATCH_PARENT);
			typeLayout.addView(groundView);
			int width = wm.getDefaultDisplay().getWidth();
			// If the estimate exceeds the screen width, xiala is shown and opens the popup with
			// all entries, offset upward by a 22nd of the screen height. For example, 310 against
			// 1080 keeps it hidden.
			if (width < contentWidth) {
				xiala.setVisibility(View.VISIBLE);
				xiala.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popShow(v, jArray, false, -(wm.getDefaultDisplay().getHeight() / 22),
								textViews,markCode);
					}
				});
			} else {
				xiala.setVisibility(View.GONE);
			}
	}
}
