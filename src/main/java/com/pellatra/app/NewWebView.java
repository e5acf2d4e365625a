/*
 * Shows a web page in an activity whose header bar and shared fields (webview, pop, markCode,
 * typeLayout, wm, xiala, swipeLayout) come from WebHeaderBar. onCreate chooses one of two layouts
 * from the "SourceUrl" extra. One route loads that address straight into x5Webview; the other sets
 * up webview with a progress bar, clients and pull-to-refresh, then loads after a network check.
 * Page scripts can call this object, for example resetNavigationmenu, which rebuilds the category
 * tab strip through resetType. httpCallBack routes server replies by markCode and request tag, and
 * a delete reply sets the static deleteFlag so a restarted instance reloads.
 */
package com.pellatra.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellatra.app.interfaces.WebHeaderBar;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.NetworkUtils;
import com.pellatra.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewWebView extends WebHeaderBar implements HttpRequestCallBack {
	private ProgressBar bar;
	private Intent intent;
	/**
	 * Static, so one value is shared by every instance: httpCallBack sets it before finishing, and
	 * onRestart of whichever NewWebView comes back reads it and clears it.
	 */
	static String deleteFlag=null;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = getIntent();
		 String sourceUrl = intent.getStringExtra("SourceUrl");
		 // The match is a substring test, so the same path with a query string still takes this
		 // branch; the SourceUrl extra must be present, because contains is called on it directly.
		 if(sourceUrl.contains("http://www.partner.example/app/detail.htm")){
			 setContentView(R.layout.x5_webview);
			 init();
			 // This branch never calls initWebView, so no progress bar, web clients or refresh
			 // handling are set up for x5Webview.
			 x5Webview = findViewById(R.id.wv_main3);
			 /**
			  * 创建本地代码的引用对象
			  * （用于js代码的方法调用）
			  */
			 x5Webview.addJavascriptInterface(this, "headerBar");
			 // The same object is registered under three names, so page scripts can call any
			 // @JavascriptInterface method through headerBar, footerBar or app.
			 x5Webview.addJavascriptInterface(this, "footerBar");
			 x5Webview.addJavascriptInterface(this, "app");
			 back.setVisibility(View.VISIBLE);
			 x5Webview.loadUrl(sourceUrl);
		 }else{
			 setContentView(R.layout.webview_main);
				bar = findViewById(R.id.secProgressBar);
				
				init();
				initWebView();
				
					ListView listView=new ListView(this);
					listView.addHeaderView(titleLayout);
					back.setVisibility(View.VISIBLE);
				
					ll_facechoose = findViewById(R.id.ll_facechoose);
					
				
		}
	}

	/**
	 * Binds webview, hands it to the base class, enables JavaScript and picks the chrome client
	 * and target address from SourceUrl before posting the first load.
	 */
	private void initWebView() {
		webview = findViewById(R.id.wv_main2);
		setWebview(webview);

		webview.getSettings().setJavaScriptEnabled(true);

		/**
		 * 创建本地代码的引用对象
		 * （用于js代码的方法调用）
		 */
		webview.addJavascriptInterface(this, "headerBar");
		webview.addJavascriptInterface(this, "footerBar");
		webview.addJavascriptInterface(this, "app");
		swipeLayout = findViewById(R.id.swipe_container);

		webview.setWebViewClient(new webViewClient());

		String sourceUrl = intent.getStringExtra("SourceUrl");
		final String url;
		// "publish" is a marker rather than an address; the page to load comes from the "address"
		// extra instead.
		if ("publish".equals(sourceUrl)) {
			webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (newProgress == 100) {
						// 网页加载完成
						bar.setVisibility(View.GONE);
					} else {
						// 加载中
						if (View.GONE == bar.getVisibility()) {
							bar.setVisibility(View.VISIBLE);
						}
						bar.setProgress(newProgress);
					}
					super.onProgressChanged(view, newProgress);
				};
			});
			// markCode is set before titleSelect so that the next reply reaching httpCallBack
			// takes the publishTypeShow branch and shows the list in a popup.
			markCode = "publishTypeShow";
			titleSelect();
			url = intent.getStringExtra("address");

		} else {
			webview.setWebChromeClient(new webChromeClient());
			url = sourceUrl;
		}
		
	// 加载页面
		webview.post(new Runnable() {
			@Override
			public void run() {
				if (!NetworkUtils.isNetwork(NewWebView.this)) {
					((TextView) findViewById(R.id.title)).setText("网络异常");
					ToastUtils.show(NewWebView.this, "连接服务器失败，请检查您的网络");
				} else {
					loadUrl(url);
				}
	
			}
		});
	}
	// 显示分享弹窗
	public void showPop(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_share_in,
				null);
        pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.showAtLocation(v, Gravity.BOTTOM, 0, 50);
        pop.showAsDropDown(v);
		TextView cancel_id = view
				.findViewById(R.id.cancel_id);
		LinearLayout gap = view.findViewById(R.id.gap);
		// Both the cancel text and the gap area close the popup, so a tap outside the share
		// buttons dismisses it.
		cancel_id.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				
			}
		});
		gap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results act: 300 closes this page too, 220, 240 and 260 reload it, and
		// 100 does nothing; children started from webViewClient use request code 0 and so fall
		// through.
		if(resultCode == RESULT_OK){
		if( requestCode ==300){
			finish();
		}else
		if( requestCode ==100){
		}else
			if( requestCode ==220){
				webview.reload();
			}else
				if( requestCode ==240){
					webview.reload();
				}else
					if( requestCode ==260){
						webview.reload();
		}
		}
	}

	/*
	 * 网络请求回调 分享
	 * 
	 * @see com.pellatra.app.utils.HttpRequestCallBack#httpCallBack(java.lang.String)
	 */
	@Override
	public void httpCallBack(String result, String whichRequest) {
		// headHttpCallBack sees every reply first, and the markCode tests come before the
		// request-tag tests. While markCode holds either category value, share replies take that
		// branch, and any other reply is treated as a successful delete.
		headHttpCallBack(result, whichRequest);
		// 作品分类
		if ("publishTypeShow".equals(markCode)) {
			try {
				JSONArray jsonArray = new JSONObject(result)
						.getJSONArray("list");
				popShow(view, jsonArray,true, 80, null, markCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// 知识分类
		} else if ("knowledgeTypeVisible".equals(markCode)) {
			try {
				// Kept in SystemParam so resetNavigationmenu can rebuild the knowledge tabs later
				// without a new request.
				SystemParam.KNOWLEDGE_TYPE_JSON = new JSONObject(result)
						.getJSONArray("list");
				resetType(SystemParam.KNOWLEDGE_TYPE_JSON,1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (whichRequest == "share1") {

			ToastUtils.show(this, "分享失败");

		} else if (whichRequest == "share2") {

			ToastUtils.show(this, "分享成功");

		} else if (whichRequest == "share3") {

			ToastUtils.show(this, "分享取消");
			// 删除我的作品 
		} else{
			ToastUtils.show(this, "删除成功");
			deleteFlag = "fromDeleteArtWorks";
			finish();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads only once per delete, because the flag is cleared right after.
		if("fromDeleteArtWorks".equals(deleteFlag)){
			webview.reload();
			deleteFlag = null;
		}
	}

	/**
	 * 绘制作品分类条目
	 * 
	 * @throws JSONException
	 */
	public void resetType(JSONArray jsonArray,int type) throws JSONException {
		// Builds a fresh full-screen popup and refills typeLayout with one tab per entry; type 1
		// puts a "全部" entry with code "0" first. contentWidth estimates the strip width as
		// characters × 50 + 30 per tab, so "全部" adds 130; when the total exceeds the screen width,
		// the xiala arrow is shown.
		view = LayoutInflater.from(NewWebView.this).inflate(
				R.layout.view_works_type, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		
		// 计算作品(知识)分类一组文字的总长度以判断的否显示下拉标志
		int contentWidth = 0;
		typeLayout.removeAllViews();// 清空绘制作品分类条目控件中已有部分
		List<TextView> textViews = new ArrayList<TextView>();
		JSONArray jArray = new JSONArray();
		if (type == 1) {
			JSONObject all = new JSONObject("{\"name\":\"全部\",\"code\":\"0\"}");
			jArray.put(all);
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			jArray.put(jsonArray.get(i));
		}
		// selectedId stays 0 when no entry has a default code; otherwise it becomes the default
		// tab's index plus 1.
		selectedId=0;

		for (int i = 0; i < jArray.length(); i++) {
			final TextView textview = new TextView(NewWebView.this);
			final JSONObject o = (JSONObject) jArray.get(i);
			textview.setText(o.getString("name"));
			contentWidth += textview.getText().length() * 50 + 30;
			// Ids are list positions, so with type 1 the "全部" tab has id 0 and, being code "0",
			// gives selectedId 1.
			textview.setId(i);

			// Code "0" is always the default tab; with type 2 code "1" is too, so a later match
			// overwrites selectedId.
			if ("0".equals(o.getString("code")) || (type==2&&"1".equals(o.getString("code")))) {// 是否是默认选中的条目
				textview.setTextAppearance(NewWebView.this, R.style.header_type);
				selectedId = textview.getId() + 1;
				textview.setTextColor(getResources().getColor(R.color.but));
				Drawable drawable = getResources().getDrawable(R.color.but);
				// Underline width is characters × screen width / 26, evaluated left to right; on a
				// 1080-pixel screen a two-character name gets 2160 / 26 = 83 pixels, 5 pixels
				// high.
				drawable.setBounds(0, 0,
						textview.getText().length() * wm.getDefaultDisplay()
								.getWidth() / 26, 5);
				textview.setCompoundDrawables(null, null, null, drawable);

			} else {
				textview.setTextAppearance(NewWebView.this, R.style.header_type);
				textview.setTextColor(getResources()
						.getColor(R.color.grayFont));
			}
			textview.setPadding(30, 0, 30, 0);
			textview.setGravity(Gravity.CENTER);

			// textViews is read when the tap happens, after the loop has filled it, so every tab
			// in the strip is visited.
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						textview.setTextColor(getResources().getColor(
								R.color.but));
						Drawable drawable = getResources().getDrawable(
								R.color.but);
						selectedId = textview.getId() + 1;
						drawable.setBounds(0, 0, textview.getText().length()
								* wm.getDefaultDisplay().getWidth() / 26, 5);
						textview.setCompoundDrawables(null, null, null,
								drawable);

						// 以下是新页面需要加载的地址
						for (TextView item : textViews) {
							// 作品分类
							if ("worksTypeVisible".equals(markCode)){
								// The page loaded depends on markCode, with the tapped entry's
								// code appended as the query value.
								loadUrl("http://app.gallery.example/index.htm?category="
										+ o.getString("code"));
							// 知识分类
							}else if("knowledgeTypeVisible".equals(markCode)){
								loadUrl("http://app.gallery.example/knowledge/home.htm?type="
										+ o.getString("code"));
							}
							// Every other tab loses its color and underline, and the strip scrolls
							// so the tapped tab's x position is at the left edge.
							if (textview.getId() != item.getId()) {
								findViewById(R.id.type_horizontal_view).scrollTo((int) textview.getX(), 0);
								item.setTextColor(getResources().getColor(
										R.color.grayFont));
								item.setCompoundDrawables(null, null, null, null);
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
		TextView textview = new TextView(NewWebView.this);
		textview.setWidth(80);
		textview.setHeight(LayoutParams.MATCH_PARENT);

		typeLayout.addView(textview);
		int width = wm.getDefaultDisplay().getWidth();
		if (width < contentWidth) {
			xiala.setVisibility(View.VISIBLE);
			xiala.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the full list, including any "全部" entry, offset upward by screen
					// height / 22, for example -(1920 / 22) = -87.
					popShow(v, jArray, false,
							-(wm.getDefaultDisplay().getHeight() / 22),
							textViews, markCode);
				}
			});// 箭头按钮可见
		} else {
			xiala.setVisibility(View.GONE);
		}

	}

	/**
	 * 刷新菜单
	 */
	@JavascriptInterface
	public void resetNavigationmenu() {
		// JavaScript interface calls arrive off the UI thread, so the view work is posted.
		// pubKonType moves from 0 to 1 after the first successful rebuild, so later calls do
		// nothing; if resetType throws, it stays 0 and the next call retries.
		webview.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (pubKonType == 0) {
						markCode = "knowledgeTypeVisible";
						resetType(SystemParam.KNOWLEDGE_TYPE_JSON,1);// 重构知识分类条目
						pubKonType = 1;
					} 
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}

		});
	}

	// 知识作品分类
	private int pubKonType = 0;

	class webChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String t) {
			super.onReceivedTitle(view, t);

		}
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden; any lower value makes it visible again and shows the
			// percentage.
			if (newProgress == 100) {
				// 网页加载完成
				bar.setVisibility(View.GONE);
			} else {
				// 加载中
				if (View.GONE == bar.getVisibility()) {
					bar.setVisibility(View.VISIBLE);
				}
				bar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		};
	}

	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Always returns true, so the WebView never follows a link on its own. The host test
			// is made on the current page's address, not on the clicked one: matching pages open
			// the link in a new NewWebView, and others load it in place.
			if (!NetworkUtils.isNetwork(NewWebView.this)) {
				((TextView) findViewById(R.id.title)).setText("网络异常");
				ToastUtils.show(NewWebView.this, "连接服务器失败，请检查您的网络");
			} else {
				if (webview.getUrl().indexOf("gallery.example") != -1) {
					Intent i = new Intent();
					i.setClass(NewWebView.this, NewWebView.class);
					i.putExtra("SourceUrl", url);
					startActivityForResult(i, 0);
				} else {
					view.loadUrl(url);
				}
			}
			return true;
		}

		// 重写WebViewClient中的方法，在这个方法中添加要执行的js代码
		@Override
		public void onPageFinished(final WebView view, String url) {
			
			// When webViewRefresh is "true", pull-to-refresh reloads the current address and stops
			// the spinner after 1000 ms whether or not loading has finished; otherwise refresh is
			// disabled and any stray spinner is cleared.
			if ("true".equals(webViewRefresh)) {// 是否刷新当前页面
				swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
							@Override
							public void onRefresh() {
								if(!NetworkUtils.isNetwork(NewWebView.this))
									{
										ToastUtils.show(NewWebView.this, "连接服务器失败，请检查您的网络");
										swipeLayout.setRefreshing(false);
					
									}else{
										loadUrl(webview.getUrl());

										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												swipeLayout.setRefreshing(false);
											}
								  		}, 1000);
									}
								
							}
						});
				
				swipeLayout.setColorScheme(R.color.but);
			} else {
				swipeLayout.setEnabled(false);
				swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
							@Override
							public void onRefresh() {
								swipeLayout.setRefreshing(false);
							}
						});
			}
			// After each finished load on the two matched hosts, the page's own onload() function
			// is called.
			if (webview.getUrl().indexOf("gallery.example") != -1||webview.getUrl().indexOf("203.0.113.82") != -1)
				webview.post(new Runnable() {
					public void run() {

						loadUrl("javascript:onload();");

					}
				});

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load, so such pages never display.
			handler.cancel();

		}
	}
}
