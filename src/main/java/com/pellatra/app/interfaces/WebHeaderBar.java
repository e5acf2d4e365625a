package com.pellatra.app.interfaces;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.pellatra.app.InfoSearchActivity;
import com.pellatra.app.InformationActivity;
import com.pellatra.app.LoginActivity;
import com.pellatra.app.NewWebView;
import com.pellatra.app.PublishArtTopicActivity;
import com.pellatra.app.PublishScenePhotosActivity;
import com.pellatra.app.SearchActivity;
import com.pellatra.app.R;
import com.pellatra.app.RegistActivity;
import com.pellatra.app.TabMainActivity;
import com.pellatra.app.personal.InfoActivity;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.NetworkUtils;
import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.view.X5WebView;

/**
 * 网页页面的公共父类：持有 WebView，并以 "app"、"headerBar"、"footerBar" 的名字
 * 把 {@link AppInterfaces} 提供给页面调用（页面在非 UI 线程调用）。
 */
public class WebHeaderBar extends HeaderBar implements AppInterfaces {
	protected WebView webview;
	protected X5WebView x5Webview;
	protected SwipeRefreshLayout swipeLayout;
	/** 页面通过 setAppRefresh 设置，"true" 时允许下拉刷新 */
	protected String webViewRefresh;
	protected int selectedId;
	protected LinearLayout typeLayout;
	protected View xiala;

	@Override
	public void init() {
		super.init();
		typeLayout = (LinearLayout) findViewById(R.id.type_layout);
		xiala = findViewById(R.id.xiala);
	}

	public void setWebview(WebView webview) {
		this.webview = webview;
	}

	/** 加载地址，先同步 cookie；空地址忽略 */
	public void loadUrl(String url) {
		if (url == null || webview == null) {
			return;
		}
		if (!url.startsWith("javascript:")) {
			cookieSyn(url);
		}
		webview.loadUrl(url);
	}

	@Override
	public void refresh() {
		if (webview == null) {
			return;
		}
		cookieSyn();
		if (webview.getUrl() != null) {
			webview.reload();
		} else {
			loadUrl(getIntent().getStringExtra("SourceUrl"));
		}
	}

	/** 把 WebUtils 使用的 cookie 同步给当前页面 */
	public void cookieSyn() {
		if (webview != null && webview.getUrl() != null) {
			cookieSyn(webview.getUrl());
		}
	}

	private void cookieSyn(String url) {
		SharedPreferencesUtils share = new SharedPreferencesUtils(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String sessionId = share.get("sessionid");
		if (StringUtils.isNotBlank(sessionId)) {
			cookieManager.setCookie(url, sessionId);
		}
		String id = share.get("login-user-id");
		if (StringUtils.isNotBlank(id)) {
			cookieManager.setCookie(url, "cookie_login_id_app=" + id);
			cookieManager.setCookie(url, "ostype=android");
		}
	}

	/** 各网页页面共用的请求回调 */
	@SuppressWarnings("unchecked")
	public void headHttpCallBack(String result, String whichRequest) {
		if ("isNeedCheckVesion".equals(whichRequest)) {
			JsonResponse<String> json = (JsonResponse<String>) JsonUtils.stringToJson(result, null);
			if (json == null || json.getMessage() == null) {
				return;
			}
			if (json.getMessage().compareTo(getVersionName()) > 0) {
				new AlertDialog.Builder(this).setTitle("新版本").setMessage("检测到新版本，是否需要升级")
						.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int id) {
								d.dismiss();
								new updateVersionTask().execute("http://app.gallery.example/app-android.apk");
							}
						}).setNegativeButton("下次再说", null).show();
			} else {
				ToastUtils.show(this, "当前已是最新版本");
			}
		}
	}

	/** 在 UI 线程执行（页面调用来自 JavaBridge 线程） */
	protected void ui(Runnable r) {
		runOnUiThread(r);
	}

	// ---------------------------------------------------------------- AppInterfaces

	@JavascriptInterface
	@Override
	public void goUpdate() {
		ui(new Runnable() {
			public void run() {
				checkVersion();
			}
		});
	}

	/** 原生页面对照表见 shared/BRIDGE.md；未知类型不处理 */
	@JavascriptInterface
	@Override
	public void goNativeControllerView(final int type, final String data) {
		ui(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				int request = 0;
				switch (type) {
				case -1:
					intent.setClass(WebHeaderBar.this, LoginActivity.class);
					intent.putExtra("from", "from_html_page");
					request = 100;
					break;
				case 19:
					intent.setClass(WebHeaderBar.this, InformationActivity.class);
					break;
				case 20:
					intent.setClass(WebHeaderBar.this, InfoSearchActivity.class);
					break;
				case 21:
					intent.setClass(WebHeaderBar.this, PublishScenePhotosActivity.class);
					intent.putExtra("informationId", Integer.parseInt(data));
					request = 220;
					break;
				case 22:
					intent.setClass(WebHeaderBar.this, PublishArtTopicActivity.class);
					intent.putExtra("circleId", data);
					request = 220;
					break;
				case 23:
					intent.setClass(WebHeaderBar.this, InfoActivity.class);
					break;
				case 24:
					intent.setClass(WebHeaderBar.this, RegistActivity.class);
					break;
				case 26:
					intent.setClass(WebHeaderBar.this, SearchActivity.class);
					intent.putExtra("sourceName", data);
					break;
				default:
					return;
				}
				startActivityForResult(intent, request);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void openCamera(String which) {
	}

	@JavascriptInterface
	@Override
	public void openGeneralCamera(String names, String uriList, int num) {
	}

	@JavascriptInterface
	@Override
	public void skipBackCount(final int i) {
		ui(new Runnable() {
			public void run() {
				if (i == 1 || i == 2) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});
	}

	@JavascriptInterface
	@Override
	public void changeFooterButton(int i) {
		TabMainActivity.changeFooterButton(i);
	}

	@JavascriptInterface
	@Override
	public void close() {
		ui(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	@JavascriptInterface
	@Override
	public void enterLogin() {
		goNativeControllerView(-1, "");
	}

	@JavascriptInterface
	@Override
	public void enterShare(String shareTtile, String shareImage, String shareUrl) {
	}

	@JavascriptInterface
	@Override
	public void loadWebView(final String url) {
		ui(new Runnable() {
			public void run() {
				Intent intent = new Intent(WebHeaderBar.this, NewWebView.class);
				intent.putExtra("SourceUrl", url);
				startActivityForResult(intent, 0);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void setFaceBarShow(String content, int type) {
	}

	@JavascriptInterface
	@Override
	public void setFaceBarText(String content) {
	}

	@JavascriptInterface
	@Override
	public void setTitle(final String text, int titleA, String titleTwo) {
		ui(new Runnable() {
			public void run() {
				if (title != null) {
					title.setText(text);
				}
			}
		});
	}

	@JavascriptInterface
	@Override
	public void callBackData(final String data) {
		ui(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("retData", data);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@JavascriptInterface
	@Override
	public void setShowType(String name, int value) {
	}

	@JavascriptInterface
	@Override
	public void setShow(String value) {
	}

	/** 安卓省略方法：Android 上不做处理 */
	@JavascriptInterface
	@Override
	public void setPlaceholderText(String value) {
	}

	@JavascriptInterface
	@Override
	public void setAppRefresh(String name) {
		webViewRefresh = name;
	}

	/** 安卓省略方法：Android 上不做处理 */
	@JavascriptInterface
	@Override
	public void bottomSetShow(String value) {
	}

	@JavascriptInterface
	@Override
	public void browseImgs(String[] thunmbs, int index, String[] seeIds, String[] seeDescs, String type) {
	}

	@JavascriptInterface
	@Override
	public void browseImgsNews(String[] thunmbs, int index, String[] seeIds, String[] seeDescs, String type,
			String[] newsIds, String[] newsTitles, String[] newsContents, String[] newsImages, String[] newsDates) {
	}

	@JavascriptInterface
	@Override
	public void aliPay(String orderNo, String orderType, String subject, String body, int totalFee,
			int goodThumb, String payType) {
	}

	@JavascriptInterface
	@Override
	public void wxPay(String orderNo, String orderType, String subject, String body, int totalFee,
			int goodThumb, String payType) {
	}

	@JavascriptInterface
	@Override
	public void lklPay(String orderNo, String orderType, String subject, String body, int totalFee,
			int goodThumb, String payType) {
	}

	@JavascriptInterface
	@Override
	public void setPreferences(String key, String value) {
		new SharedPreferencesUtils(this).put(key, value);
	}

	@JavascriptInterface
	@Override
	public String getPreferences(String key) {
		return new SharedPreferencesUtils(this).get(key);
	}

	@JavascriptInterface
	@Override
	public void toastAlert(final String content) {
		ui(new Runnable() {
			public void run() {
				ToastUtils.show(WebHeaderBar.this, content);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void rightAreaSet(final int type, final String rightTitle, final String callbackFun) {
		ui(new Runnable() {
			public void run() {
				rightAreaSet(type, rightTitle);
				if (caozuo != null) {
					caozuo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadUrl("javascript:" + callbackFun + "();");
						}
					});
				}
			}
		});
	}

	@JavascriptInterface
	@Override
	public void leftAreaSetShow(final String leftTitle) {
		ui(new Runnable() {
			public void run() {
				WebHeaderBar.super.leftAreaSetShow(leftTitle);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void rightAreaSetShow(final String content) {
		ui(new Runnable() {
			public void run() {
				WebHeaderBar.super.rightAreaSetShow(content);
			}
		});
	}

	@JavascriptInterface
	@Override
	public boolean isNetwork() {
		return NetworkUtils.isNetwork(this);
	}

	@JavascriptInterface
	@Override
	public String getVersionName() {
		return super.getVersionName();
	}
}
