/*
 * Settings screen: each row opens an activity or a web page, clears the cache, or shares the app.
 * The header's right button is an exit that confirms first. It then sends a logout request, stores
 * the logged-out state, closes this screen and a standalone InfoActivity, and moves the tab host
 * to footer button 0. showPop shows a full-screen popup that closes from its cancel or gap areas.
 */
package com.pellatra.app.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellatra.app.NewWebView;
import com.pellatra.app.R;
import com.pellatra.app.TabMainActivity;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.DataCleanManager;
import com.pellatra.app.utils.MobUtils;
import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.WebUtils;

import java.io.File;

/**
 * 设置界面
 */
public class SetUpActivity extends HeaderBar  {

	private TextView checkUpdateId;
	private TextView feedbackId;
	private TextView aboutUsId;
	private TextView cacheId;
	private TextView recommendId;
	private TextView editInfoId;
	private TextView deliveryAddressId;
	private TextView bindMobileId;
	private TextView help;

	/**
	 * Created anew on each showPop call; both popup listeners dismiss this field.
	 */
	private PopupWindow pop;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);

		aboutUsId = findViewById(R.id.aboutUsId);
		checkUpdateId = findViewById(R.id.checkUpdateId);
		feedbackId = findViewById(R.id.feedbackId);
		cacheId = findViewById(R.id.cacheId);
		recommendId = findViewById(R.id.recommendId);

		editInfoId = findViewById(R.id.editInfoId);
		deliveryAddressId = findViewById(R.id.deliveryAddressId);
		bindMobileId = findViewById(R.id.bindMobileId);

		help = findViewById(R.id.help);
		titleLayout = findViewById(R.id.titleLayout);
		ListView listView = new ListView(this);
		listView.addHeaderView(titleLayout);
		((TextView) findViewById(R.id.title)).setText(R.string.shezhi);
		
		init();
		leftAreaSetShow("true");
		rightAreaSetShow("true");
		// The right header area is labelled "exit", and its click handler in setUpOnclick performs
		// the logout.
		rightAreaSet(1, R.string.exit);
		// Runs after the header set-up calls because it attaches listeners to the header's
		// backLayout and caozuo.
		setUpOnclick();
	}

	private void setUpOnclick() {
		// 帮助中心
		help.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SetUpActivity.this, NewWebView.class);
				intent.putExtra("SourceUrl", "http://app.gallery.example/helpCenter/index.htm");
				startActivityForResult(intent, 0);
			}
		});

		// 关于我们
		aboutUsId.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SetUpActivity.this, AboutUsActivity.class);
				startActivity(intent);
			}
		});

		// 检查更新
		checkUpdateId.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SetUpActivity.this, CheckUpdateActivity.class);
				startActivity(intent);
			}
		});

		// 意见反馈
		feedbackId.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SetUpActivity.this, FeedbackActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.translatein, R.anim.translateout);
			}
		});

		// 向左按钮
		backLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		// 退出
		final SetUpActivity activity = this;
		caozuo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				confirm("确定要退出?", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The logout request is fired without waiting for its reply. The local
						// state is marked logged out straight away and this screen finishes.
						WebUtils web = new WebUtils(SetUpActivity.this, "logout");
						web.execute(new String[] { "http://app.gallery.example/user/user/logout.htm",
								"GET" });
						SharedPreferencesUtils share = new SharedPreferencesUtils(activity);
						share.setLogoutState();
						finish();
						// A standalone InfoActivity is finished as well. When it is a tab child it
						// is left to the tab host, which is switched to button 0 below.
						if (!InfoActivity.instance.isChild()) {
							InfoActivity.instance.finish();
						}
						TabMainActivity.tipHide();
						TabMainActivity.callFooterButton(0);
					}
				});
			}
		});

		// 清除缓存
		cacheId.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					File file = getCacheDir();
					// Only the app cache directory is measured to decide. If it is empty, the
					// toast appears and no dialog opens. The dialog itself reports
					// getTotalCacheSize and clears with clearAllCache.
					if (DataCleanManager.getFolderSize(file) > 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(SetUpActivity.this);
						builder.setTitle("清除缓存");
						builder.setMessage("缓存大小：" + DataCleanManager.getTotalCacheSize(SetUpActivity.this));
						// Not cancelable, so the dialog closes only through one of its two
						// buttons.
						builder.setCancelable(false);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 清除缓存
								DataCleanManager.clearAllCache(SetUpActivity.this);
								 
								ToastUtils.show(SetUpActivity.this, "清除缓存完成");
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						builder.show();
					} else {
						ToastUtils.show(SetUpActivity.this, "您的应用很干净~");
					}
				} catch (Exception e) {
					// Errors from measuring the folder are printed, and no dialog or toast
					// appears.
					e.printStackTrace();
				}
			}
		});

		// 推荐给朋友
		recommendId.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobUtils.share(SetUpActivity.this, "画廊", "画廊", "",
						"http://res.gallery.example/rich/logo.png",null,null);
			}
		});

		editInfoId.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SetUpActivity.this, EditInfoActivity.class);
				// The edit page uses request code 210, the same code InfoActivity uses for it.
				startActivityForResult(intent, 210);
			}
		});
		
		deliveryAddressId.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SetUpActivity.this, NewWebView.class);
				intent.putExtra("SourceUrl", "http://app.gallery.example/deliveryAddress/deliveryAddressManage.htm");
				startActivityForResult(intent, 0);
			}
		});
		
		//绑定手机号
		bindMobileId.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SetUpActivity.this, NewWebView.class);
				intent.putExtra("SourceUrl", "http://app.gallery.example/user/personalCenter/bindMobile.htm");
				
				startActivityForResult(intent, 0);
			}
		});
	}

	public void showPop(View v) {
		View view = LayoutInflater.from(this).inflate(R.layout.view_share_in, null);
		// The popup fills the whole screen and is focusable, so the gap view is what stands in for
		// touching outside the content.
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// The popup is positioned 50 pixels up from the bottom of the window that holds v, and is
		// then also asked to drop down from v.
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 50);
		pop.showAsDropDown(v);

		TextView cancel = view.findViewById(R.id.cancel_id);
		LinearLayout gap = view.findViewById(R.id.gap);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		gap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}
}
