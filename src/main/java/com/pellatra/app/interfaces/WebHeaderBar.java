/*
 * The base activity for screens built around a web page, which it serves as AppInterfaces for page
 * JavaScript. Bridge methods that change views or start flows post their work to the UI thread
 * through ui(). Calls back into the page go through loadUrl with a "javascript:" URL. For ordinary
 * URLs, loadUrl syncs the stored session and login cookies first. Bridge-made requests for the
 * version check and the category lists answer to the private Answers context, so a subclass's
 * httpCallBack never sees them. Camera, album, type-selection and payment results reach the page
 * through functions such as cameraResult and payResult.
 */
package com.pellatra.app.interfaces;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellatra.app.AuctionActivity;
import com.pellatra.app.BannerTemplateActivity;
import com.pellatra.app.EditOrgAuthInfo;
import com.pellatra.app.EditPersonAuthInfo;
import com.pellatra.app.EditPublishDemand;
import com.pellatra.app.EditPublishGoods;
import com.pellatra.app.EditPublishWorks;
import com.pellatra.app.InfoSearchActivity;
import com.pellatra.app.InformationActivity;
import com.pellatra.app.LevyToGoodsActivity;
import com.pellatra.app.LoginActivity;
import com.pellatra.app.NewWebView;
import com.pellatra.app.OrgAuthInfoActivity;
import com.pellatra.app.PersonAuthInfoActivity;
import com.pellatra.app.ProblemActivity;
import com.pellatra.app.PublishArtTopicActivity;
import com.pellatra.app.PublishAuctionLevyActivity;
import com.pellatra.app.PublishChatAuctionActivity;
import com.pellatra.app.PublishDemandActivity;
import com.pellatra.app.PublishGoodsActivity;
import com.pellatra.app.PublishScenePhotosActivity;
import com.pellatra.app.PublishWorks;
import com.pellatra.app.R;
import com.pellatra.app.RefundActivity;
import com.pellatra.app.RefundInfoActivity;
import com.pellatra.app.RegistActivity;
import com.pellatra.app.SearchActivity;
import com.pellatra.app.SelectTypeActivity;
import com.pellatra.app.SystemParam;
import com.pellatra.app.TabMainActivity;
import com.pellatra.app.ThreeActivity;
import com.pellatra.app.browse.ImagePagerActivity;
import com.pellatra.app.browse.ImagePagerNewActivity;
import com.pellatra.app.personal.InfoActivity;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.utils.FaceConversionUtil;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.MobUtils;
import com.pellatra.app.utils.NetworkUtils;
import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.WebUtils;
import com.pellatra.app.view.X5WebView;
import com.zaltedex.paymax.PayResult;
import com.zaltedex.paymax.PaymaxCallback;
import com.zaltedex.paymax.PaymaxSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页页面的公共父类：持有 WebView，并以 "app"、"headerBar"、"footerBar" 的名字
 * 把 {@link AppInterfaces} 提供给页面调用（页面在非 UI 线程调用）。
 */
public class WebHeaderBar extends HeaderBar implements AppInterfaces {
	/**
	 * Either this or x5Webview is set; loadUrl uses webview when both are present.
	 */
	protected WebView webview;
	protected X5WebView x5Webview;
	protected SwipeRefreshLayout swipeLayout;
	/** 页面通过 setAppRefresh 设置，"true" 时允许下拉刷新 */
	protected String webViewRefresh;
	protected int selectedId;
	/**
	 * The category strip found in init. onActivityResult clicks its children, so every child must
	 * be a TextView.
	 */
	protected LinearLayout typeLayout;
	protected View xiala;
	/** 评论栏（NewWebView 的 ll_facechoose），页面 setFaceBarShow 传入的类型 */
	protected RelativeLayout ll_facechoose;
	/**
	 * Set on each setFaceBarShow call. The send listener is wired only once but reads this field
	 * at click time, so it sends the latest type.
	 */
	private int faceBarType;
	/** 本类自己的请求（版本、分类列表）的回答只交给它，不进页面的 httpCallBack */
	private final Context answers = new Answers();

	@Override
	public void init() {
		// super.init runs first so the title bar is set up; the strip views may be null when a
		// layout lacks them.
		super.init();
		typeLayout = findViewById(R.id.type_layout);
		xiala = findViewById(R.id.xiala);
	}

	public void setWebview(WebView webview) {
		this.webview = webview;
	}

	/** 加载地址，先同步 cookie；空地址忽略。NewWebView 的 X5 模式只有 x5Webview */
	public void loadUrl(String url) {
		// && binds tighter than ||, so this returns when url is null or when both web views are
		// null.
		if (url == null || webview == null && x5Webview == null) {
			return;
		}
		// "javascript:" URLs run in the current page, so they skip cookie syncing.
		if (!url.startsWith("javascript:")) {
			cookieSyn(url);
		}
		if (webview != null) {
			webview.loadUrl(url);
		} else {
			x5Webview.loadUrl(url);
		}
	}

	/** 把 WebUtils 使用的 cookie 同步给当前页面 */
	public void cookieSyn() {
		// Only the standard webview's current URL is used; when only x5Webview is set, this does
		// nothing.
		if (webview != null && webview.getUrl() != null) {
			cookieSyn(webview.getUrl());
		}
	}

	private void cookieSyn(String url) {
		SharedPreferencesUtils share = new SharedPreferencesUtils(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// The "sessionid" value is set as a whole cookie string. The login-id and ostype cookies
		// are added only when a login id is stored.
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
			// message carries the server's version; a missing reply or message ends silently.
			if (json == null || json.getMessage() == null) {
				return;
			}
			// A positive compareVersion result offers the upgrade. Zero or negative, including
			// equal versions, gives the "already latest" toast.
			if (TabMainActivity.compareVersion(json.getMessage(), getVersionName()) > 0) {
				new AlertDialog.Builder(this).setTitle("新版本").setMessage("检测到新版本，是否需要升级")
						.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int id) {
								d.dismiss();
								// Uses the vDialog built by checkVersion, which ran for this
								// reply.
								new updateVersionTask().execute("http://app.gallery.example/app-android.apk");
							}
						}).setNegativeButton("下次再说", null).show();
			} else {
				ToastUtils.show(this, "当前已是最新版本");
			}
		} else if (whichRequest != null && whichRequest.startsWith("share")) {
			// 分享的回答交给页面的分享分支：分类条的 markCode 先让开，页面处理完再复原
			final String savedMarkCode = markCode;
			markCode = null;
			new Handler().post(new Runnable() {
				public void run() {
					markCode = savedMarkCode;
				}
			});
		}
	}

	/** 分类条：页面（MainActivity、NewWebView）各自绘制 */
	public void resetType(JSONArray jsonArray, int type) throws JSONException {
	}

	/** 版本和分类列表的回答：版本交给 headHttpCallBack，分类列表画分类条 */
	private class Answers extends ContextWrapper implements HttpRequestCallBack {
		/**
		 * Wraps the activity so WebUtils gets a usable Context while the replies land in this
		 * httpCallBack.
		 */
		Answers() {
			super(WebHeaderBar.this);
		}

		@Override
		public void httpCallBack(String result, String whichRequest) {
			if ("isNeedCheckVesion".equals(whichRequest)) {
				headHttpCallBack(result, whichRequest);
				return;
			}
			try {
				// Expects {"list":[...]}; a JSON error is logged and nothing is updated.
				JSONArray list = new JSONObject(result).getJSONArray("list");
				// Any tag other than "knowledgeTypeVisible", such as "worksTypeVisible", is stored
				// as the works type list.
				if ("knowledgeTypeVisible".equals(whichRequest)) {
					SystemParam.KNOWLEDGE_TYPE_JSON = list;
				} else {
					SystemParam.WORKS_TYPE_JSON = list;
				}
				resetType(list, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 在 UI 线程执行（页面调用来自 JavaBridge 线程） */
	protected void ui(Runnable r) {
		// runOnUiThread runs r at once when already on the UI thread and posts it otherwise.
		runOnUiThread(r);
	}

	// ---------------------------------------------------------------- AppInterfaces

	@JavascriptInterface
	@Override
	public void goUpdate() {
		ui(new Runnable() {
			public void run() {
				// The version reply goes to answers and then headHttpCallBack, never to the page's
				// own httpCallBack.
				checkVersion(answers);
			}
		});
	}

	/** 下面的switch即原生页面对照表；未知类型不处理 */
	@JavascriptInterface
	@Override
	public void goNativeControllerView(final int type, final String data) {
		ui(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				// Types without their own code launch with request code 0.
				int request = 0;
				switch (type) {
				// LoginActivity finishes with RESULT_OK on success, which arrives here with
				// request code 100.
				case -1:
					intent.setClass(WebHeaderBar.this, LoginActivity.class);
					intent.putExtra("from", "from_html_page");
					request = 100;
					break;
				case 1:
					intent.setClass(WebHeaderBar.this, PublishWorks.class);
					request = 220;
					break;
				case 2:
					intent.setClass(WebHeaderBar.this, EditPublishWorks.class);
					intent.putExtra("workId", data);
					request = 220;
					break;
				case 3:
					intent.setClass(WebHeaderBar.this, PublishGoodsActivity.class);
					request = 240;
					break;
				case 4: {
					Bundle bundle = new Bundle();
					bundle.putString("goodsId", data);
					intent.setClass(WebHeaderBar.this, EditPublishGoods.class).putExtra("bundle", bundle);
					request = 240;
					break;
				}
				case 5:
					intent.setClass(WebHeaderBar.this, PublishDemandActivity.class);
					request = 240;
					break;
				case 6: {
					Bundle bundle = new Bundle();
					bundle.putString("demandId", data);
					intent.setClass(WebHeaderBar.this, EditPublishDemand.class).putExtra("bundle", bundle);
					request = 240;
					break;
				}
				case 7: {
					Bundle bundle = new Bundle();
					bundle.putString("id", data);
					intent.setClass(WebHeaderBar.this, LevyToGoodsActivity.class).putExtra("bundle", bundle);
					request = 240;
					break;
				}
				case 8:
					intent.setClass(WebHeaderBar.this, PublishAuctionLevyActivity.class);
					request = 220;
					break;
				case 9:
					// data must not be null. "abc#12" gives auctionGoods "abc" and id 12, while
					// "abc#" or "abc" give id 0. The second part must be digits once trimmed.
					String[] auction = data.split("#", -1);
					intent.setClass(WebHeaderBar.this, AuctionActivity.class);
					intent.putExtra("auctionGoods", auction[0]);
					intent.putExtra("id", auction.length > 1 && StringUtils.isNotBlank(auction[1]) ? Integer.parseInt(auction[1].trim()) : 0);
					request = 220;
					break;
				case 10:
					intent.setClass(WebHeaderBar.this, BannerTemplateActivity.class);
					request = 220;
					break;
				case 11:
					Bundle group = new Bundle();
					group.putString("groupId", data);
					intent.setClass(WebHeaderBar.this, PublishChatAuctionActivity.class);
					intent.putExtra("bundle", group);
					request = 220;
					break;
				case 12:
					intent.setClass(WebHeaderBar.this, PersonAuthInfoActivity.class);
					request = 210;
					break;
				case 13:
					Bundle person = new Bundle();
					person.putString("authId", data);
					intent.setClass(WebHeaderBar.this, EditPersonAuthInfo.class);
					intent.putExtra("bundle", person);
					request = 270;
					break;
				case 14:
					intent.setClass(WebHeaderBar.this, OrgAuthInfoActivity.class);
					request = 210;
					break;
				case 15:
					Bundle org = new Bundle();
					org.putString("authId", data);
					intent.setClass(WebHeaderBar.this, EditOrgAuthInfo.class);
					intent.putExtra("bundle", org);
					request = 270;
					break;
				case 16:
					intent.setClass(WebHeaderBar.this, RefundActivity.class);
					intent.putExtra("param", data);
					request = 210;
					break;
				case 17:
					intent.setClass(WebHeaderBar.this, RefundInfoActivity.class);
					intent.putExtra("param", data);
					request = 210;
					break;
				case 18:
					intent.setClass(WebHeaderBar.this, ProblemActivity.class);
					intent.putExtra("mainRefundId", data);
					request = 210;
					break;
				case 19:
					intent.setClass(WebHeaderBar.this, InformationActivity.class);
					break;
				case 20:
					intent.setClass(WebHeaderBar.this, InfoSearchActivity.class);
					break;
				case 21:
					intent.setClass(WebHeaderBar.this, PublishScenePhotosActivity.class);
					// data must be an integer string.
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
				case 25:
					intent.setClass(WebHeaderBar.this, ThreeActivity.class);
					break;
				case 26:
					intent.setClass(WebHeaderBar.this, SearchActivity.class);
					intent.putExtra("sourceName", data);
					break;
				case 27:
					intent.setClass(WebHeaderBar.this, SelectTypeActivity.class);
					// Sends the runtime subclass's name, for example NewWebView's full class name.
					intent.putExtra("classUrl", WebHeaderBar.this.getClass().getName());
					break;
				default:
					// An unknown type returns without starting anything.
					return;
				}
				// startActivityForResult is used even with code 0, so every result still comes
				// back to onActivityResult.
				startActivityForResult(intent, request);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void openCamera(final String which) {
		ui(new Runnable() {
			public void run() {
				// Setting windowShowView anchors the picker popup to the page.
				windowShowView = webview;
				openCamera(webview, which);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void openGeneralCamera(String names, String uriList, int num) {
		// names is passed on as the which tag.
		openCamera(names);
	}

	/**
	 * 拍照/相册结果交给页面：javascript:cameraResult(which, uri)；
	 * SelectTypeActivity 的选择（500，"name"）如同点了作品分类条上的这一类
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the RESULT_OK filter, since 500 is a custom result. data must carry
		// "name", and every strip item with that text is clicked.
		if (resultCode == 500 && typeLayout != null) {
			for (int i = 0; i < typeLayout.getChildCount(); i++) {
				TextView item = (TextView) typeLayout.getChildAt(i);
				if (item.getText().toString().equals(data.getStringExtra("name"))) {
					item.performClick();
				}
			}
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		String uri = null;
		if (requestCode == REQUEST_CAMERA) {
			// The camera wrote to currentFile because of EXTRA_OUTPUT; an album pick gives a
			// content URI in data instead.
			uri = Uri.fromFile(currentFile).toString();
		} else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			uri = data.getData().toString();
		}
		if (uri != null) {
			// JSONObject.quote turns both values into JS string literals, so quotes in the tag or
			// URI stay inside their strings.
			loadUrl("javascript:cameraResult(" + JSONObject.quote(whereOpenCamera()) + ","
					+ JSONObject.quote(uri) + ");");
		}
	}

	@JavascriptInterface
	@Override
	public void skipBackCount(final int i) {
		ui(new Runnable() {
			public void run() {
				// Only 1 or 2 sets RESULT_OK. Any other value finishes without setting a result,
				// which the caller sees as RESULT_CANCELED.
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
		// Runs directly on the bridge thread, not through ui().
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
		// The same as a native jump of type -1 with empty data.
		goNativeControllerView(-1, "");
	}

	@JavascriptInterface
	@Override
	public void enterShare(final String shareTitle, final String shareImage, final String shareUrl) {
		ui(new Runnable() {
			public void run() {
				MobUtils.share(WebHeaderBar.this, "示例画廊", shareTitle, shareUrl, shareImage, null, null);
			}
		});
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
	public void setFaceBarShow(final String content, final int type) {
		ui(new Runnable() {
			public void run() {
				// Only screens that assign ll_facechoose have a comment bar; elsewhere the call is
				// ignored.
				if (ll_facechoose == null) {
					return;
				}
				faceBarType = type;
				final EditText text = ll_facechoose.findViewById(R.id.et_comment);
				final GridView faces = ll_facechoose.findViewById(R.id.gridview);
				// A null adapter means a first call, so the wiring below happens once. Later calls
				// only update the hint, faceBarType and visibility.
				if (faces.getAdapter() == null) {
					final FaceConversionUtil util = FaceConversionUtil.getInstace();
					util.getFileText(getApplication());
					faces.setAdapter(new BaseAdapter() {
						public int getCount() {
							// The count comes from the emoji ids and each item from the emoji
							// codes, so both lists must have the same length and order.
							return util.getEmojiIds().size();
						}

						public Object getItem(int i) {
							return util.getEmojiCodes().get(i);
						}

						public long getItemId(int i) {
							return i;
						}

						public View getView(int i, View v, ViewGroup parent) {
							if (v == null) {
								v = LayoutInflater.from(WebHeaderBar.this).inflate(R.layout.item_face, parent, false);
							}
							((ImageView) v.findViewById(R.id.item_iv_face)).setImageResource(util.getEmojiIds().get(i));
							return v;
						}
					});
					faces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> p, View v, int i, long id) {
							// The code is appended at the end of the text, not at the cursor.
							text.append(util.getEmojiCodes().get(i));
						}
					});
					ll_facechoose.findViewById(R.id.btn_face).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							faces.setVisibility(faces.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
						}
					});
					ll_facechoose.findViewById(R.id.btn_comment).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Sends the text and type to the page's faceBarSend, then clears the
							// field and hides the bar and the keyboard.
							loadUrl("javascript:faceBarSend(" + JSONObject.quote(text.getText().toString()) + ","
									+ faceBarType + ");");
							text.setText("");
							ll_facechoose.setVisibility(View.GONE);
							((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
									text.getWindowToken(), 0);
						}
					});
				}
				text.setHint(content);
				ll_facechoose.setVisibility(View.VISIBLE);
				text.requestFocus();
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(text, 0);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void setFaceBarText(final String content) {
		ui(new Runnable() {
			public void run() {
				if (ll_facechoose != null) {
					((EditText) ll_facechoose.findViewById(R.id.et_comment)).setText(content);
				}
			}
		});
	}

	@JavascriptInterface
	@Override
	public void setTitle(final String text, int titleA, String titleTwo) {
		ui(new Runnable() {
			public void run() {
				// title is null when the layout has no title view.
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
				// The page data goes back to the opener under "retData" with RESULT_OK.
				intent.putExtra("retData", data);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@JavascriptInterface
	@Override
	public void setShowType(final String name, int value) {
		ui(new Runnable() {
			public void run() {
				// markCode is set for every name. Only the two known names fetch a category list,
				// which Answers receives.
				markCode = name;
				if ("worksTypeVisible".equals(name)) {
					new WebUtils(answers, name).execute("http://app.gallery.example/getArtCategory.htm", "GET");
				} else if ("knowledgeTypeVisible".equals(name)) {
					new WebUtils(answers, name).execute("http://app.gallery.example/knowledge/getType.htm", "GET");
				}
			}
		});
	}

	/** "true" 显示标题栏，否则隐藏 */
	@JavascriptInterface
	@Override
	public void setShow(final String value) {
		ui(new Runnable() {
			public void run() {
				if (titleLayout != null) {
					titleLayout.setVisibility("true".equals(value) ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	/** 安卓省略方法：Android 上不做处理 */
	@JavascriptInterface
	@Override
	public void setPlaceholderText(String value) {
	}

	@JavascriptInterface
	@Override
	public void setAppRefresh(String name) {
		// The value is stored as given.
		webViewRefresh = name;
	}

	/** 安卓省略方法：Android 上不做处理 */
	@JavascriptInterface
	@Override
	public void bottomSetShow(String value) {
	}

	@JavascriptInterface
	@Override
	public void browseImgs(String[] thumbs, int index, String[] seeIds, String[] seeDescs, String type) {
		// Starts the viewer straight from the bridge thread, without ui().
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, thumbs);
		intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, index);
		intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_REMARKS, seeDescs);
		intent.putExtra(ImagePagerActivity.EXTRA_SHARE_FLAG, type);
		startActivity(intent);
	}

	@JavascriptInterface
	@Override
	public void browseImgsNews(String[] thumbs, int index, String[] seeIds, String[] seeDescs, String type,
			String[] newsIds, String[] newsTitles, String[] newsContents, String[] newsImages, String[] newsDates) {
		Intent intent = new Intent(this, ImagePagerNewActivity.class);
		intent.putExtra(ImagePagerNewActivity.EXTRA_IMAGE_URLS, thumbs);
		intent.putExtra(ImagePagerNewActivity.EXTRA_IMAGE_INDEX, index);
		intent.putExtra(ImagePagerNewActivity.EXTRA_IMAGE_REMARKS, seeDescs);
		intent.putExtra(ImagePagerNewActivity.EXTRA_TITLES, newsTitles);
		intent.putExtra(ImagePagerNewActivity.EXTRA_TIMES, newsDates);
		intent.putExtra(ImagePagerNewActivity.EXTRA_IDS, newsIds);
		// "info" is always sent as "1".
		intent.putExtra("info", "1");
		intent.putExtra(ImagePagerNewActivity.EXTRA_IS_SHARE, type);
		startActivity(intent);
	}

	@JavascriptInterface
	@Override
	public void aliPay(String orderNo, String orderType, String subject, String body, int totalFee,
			int goodThumb, String payType) {
		// The three pay methods differ only in the channel constant passed to pay.
		pay(PaymaxSDK.CHANNEL_ALIPAY, orderNo, orderType, subject, body, totalFee, goodThumb, payType);
	}

	@JavascriptInterface
	@Override
	public void wxPay(String orderNo, String orderType, String subject, String body, int totalFee,
			int goodThumb, String payType) {
		pay(PaymaxSDK.CHANNEL_WX, orderNo, orderType, subject, body, totalFee, goodThumb, payType);
	}

	@JavascriptInterface
	@Override
	public void lklPay(String orderNo, String orderType, String subject, String body, int totalFee,
			int goodThumb, String payType) {
		pay(PaymaxSDK.CHANNEL_LKL, orderNo, orderType, subject, body, totalFee, goodThumb, payType);
	}

	/**
	 * 组装 charge 交给 PaymaxSDK；结果提示并交给页面：javascript:payResult(code, channel)
	 */
	protected void pay(final int channel, final String orderNo, final String orderType, final String subject,
			final String body, final int totalFee, final int goodThumb, final String payType) {
		ui(new Runnable() {
			public void run() {
				// A JSONException is logged, and the charge goes out with the keys added before
				// it.
				JSONObject charge = new JSONObject();
				try {
					charge.put("channel", channel).put("order_no", orderNo).put("order_type", orderType)
							.put("subject", subject).put("body", body).put("amount", totalFee)
							.put("good_thumb", goodThumb).put("pay_type", payType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PaymaxSDK.pay(WebHeaderBar.this, charge.toString(), new PaymaxCallback() {
					public void onPayFinished(final PayResult result) {
						// Wrapped in ui() so the toast and loadUrl run on the UI thread, whatever
						// thread the SDK calls back on.
						ui(new Runnable() {
							public void run() {
								ToastUtils.show(WebHeaderBar.this, result.getMsg());
								loadUrl("javascript:payResult(" + result.getCode() + "," + result.getChannel() + ");");
							}
						});
					}
				});
			}
		});
	}

	@JavascriptInterface
	@Override
	public void setPreferences(String key, String value) {
		// The key and value go straight to SharedPreferencesUtils.put; cookieSyn reads "sessionid"
		// and "login-user-id" with the matching get.
		new SharedPreferencesUtils(this).put(key, value);
	}

	@JavascriptInterface
	@Override
	public String getPreferences(String key) {
		// Returned synchronously to the page, on the bridge thread.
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
				// Calls HeaderBar's two-argument overload, then replaces caozuo's click listener.
				// For example, callbackFun "save" makes a tap load "javascript:save();".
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
				// super is required: an unqualified call would pick this bridge override again and
				// repost itself forever.
				WebHeaderBar.super.leftAreaSetShow(leftTitle);
			}
		});
	}

	@JavascriptInterface
	@Override
	public void rightAreaSetShow(final String content) {
		ui(new Runnable() {
			public void run() {
				// Uses super for the same reason as leftAreaSetShow above.
				WebHeaderBar.super.rightAreaSetShow(content);
			}
		});
	}

	@JavascriptInterface
	@Override
	public boolean isNetwork() {
		// Answers synchronously on the bridge thread.
		return NetworkUtils.isNetwork(this);
	}

	@JavascriptInterface
	@Override
	public String getVersionName() {
		// Overridden so the page can call it through @JavascriptInterface; the result is the same
		// version name, or "" when the package is missing.
		return super.getVersionName();
	}
}
