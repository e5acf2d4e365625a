/*
 * Shows the signed-in user's personal centre and keeps its counts, message badge and head image
 * current. onCreate binds the views, wires every row to a screen or to a NewWebView page, and
 * starts a GET request tagged "getLoginUserInfo". That request's response comes back through
 * httpCallBack, which fills the name, counts, city, badge and avatar. onActivityResult calls
 * refresh() for the edit and message pages, and either crops a newly picked image or uploads the
 * cropped head image. onResume also refreshes whenever the network is up. The static instance lets
 * SetUpActivity reach this screen when logging out.
 */
package com.pellatra.app.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pellatra.app.NewWebView;
import com.pellatra.app.R;
import com.pellatra.app.TabMainActivity;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.bean.User;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.HeadImageUtils;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.NetworkUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.UploadHeadImageUtils;
import com.pellatra.app.utils.WebUtils;
import com.pellatra.app.view.CircleImageDrawable;

import java.io.File;

public class InfoActivity extends HeaderBar implements HttpRequestCallBack{
	
	protected static final String TAG = "InfoActivity";
	private TextView tvName;
	private TextView tvConcernsNumber;
	private TextView tvFansNumber;
	private RadioButton btn_address;
	private LinearLayout fans;
	private LinearLayout focus;
	private TextView infoDemand;
	private TextView info_message_img;
	private TextView infoSet;
	private TextView infoEdit;
	private TextView infoMyWorks;
	private TextView infoMyFans;
	private TextView infoMyConcerns;
	private TextView infoMessage;
	private TextView tv_user_name;
	private ImageButton headImage;
	/**
	 * Unread count parsed from the response's "size" entry; it decides whether the badge shows and
	 * which background it uses.
	 */
	private int message_num = 0;
	/**
	 * Set to true in onCreate when there is no network at creation time; nothing in this class
	 * sets it back to false.
	 */
	public static boolean isRefresh = false;
	/**
	 * Holds the most recently created InfoActivity. SetUpActivity's logout dereferences it, and it
	 * is never cleared here.
	 */
	public static InfoActivity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		headImage = findViewById(R.id.picPath);// 头像图片
		infoMyWorks = findViewById(R.id.info_my_works);
		infoDemand = findViewById(R.id.info_demand);
		infoMyConcerns = findViewById(R.id.info_my_concerns);
		infoMyFans = findViewById(R.id.info_my_fans);
		infoMessage = findViewById(R.id.info_message);
		infoEdit=findViewById(R.id.info_edit);
		infoSet=findViewById(R.id.info_set);
		
		tvName = findViewById(R.id.nameId);
		tvConcernsNumber = findViewById(R.id.concernsNumberId);
		tvFansNumber = findViewById(R.id.fansNumberId);
		btn_address=findViewById(R.id.btn_address);
		
		fans = findViewById(R.id.fans);
		focus = findViewById(R.id.focus);
		
		titleLayout = findViewById(R.id.titleLayout);
		ListView listView = new ListView(this);
		listView.addHeaderView(titleLayout);
		((TextView) findViewById(R.id.title)).setText("个人中心");

		tv_user_name = findViewById(R.id.tv_user_name);// 用户名显示
		
		setCompoundDrawablePadding();

		infoOnClick();

		// The tag passed here comes back as whichRequest, and httpCallBack only acts on this exact
		// tag. The third element is null because a GET sends no body.
		WebUtils web = new WebUtils(this, "getLoginUserInfo");
		web.execute(new String[] { "http://app.gallery.example/user/user/getLoginUser.htm", "GET", null });

		
		
		windowShowView=findViewById(R.id.pop_phone_layout_position);
		instance = this;
		info_message_img=findViewById(R.id.info_message_img);
		
		// Offline at creation, the request above cannot succeed, so this is flagged; onResume
		// skips refresh() under the same condition.
		if(!NetworkUtils.isNetwork(this)){//判断没有网络情况
			isRefresh = true;
		}
	}

	//设置图标与文字间距
	private void setCompoundDrawablePadding() {
		infoMyWorks.setCompoundDrawablePadding(20);
		infoDemand.setCompoundDrawablePadding(20);
		infoMyConcerns.setCompoundDrawablePadding(20);
		infoMyFans.setCompoundDrawablePadding(20);
		infoEdit.setCompoundDrawablePadding(20);
		infoSet.setCompoundDrawablePadding(20);
		infoMessage.setCompoundDrawablePadding(20);
	}
	//所有按钮
	private void infoOnClick() {
		headImage.setOnClickListener(new OnClickListener() {// 头像
			@Override
			public void onClick(View v) {
				// The "userHead" tag is read back through whereOpenCamera() in onActivityResult,
				// where it selects the 200x200 crop and the upload.
				openCamera(headImage,"userHead");
			}
		});

		infoSet.setOnClickListener(new OnClickListener() {// 设置

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(InfoActivity.this, SetUpActivity.class);
						startActivity(intent);
					}
				});

		infoEdit.setOnClickListener(new OnClickListener() {// 编辑

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(InfoActivity.this, EditInfoActivity.class);
						// Request code 210 makes onActivityResult call refresh(), so edits appear
						// on return.
						startActivityForResult(intent,210);
					}
				});

		infoMyWorks.setOnClickListener(new OnClickListener() {// 我的作品

			@Override
			public void onClick(View v) {
				Log.i(TAG, "我的作品: ");
				Intent intent = new Intent();
				intent.setClass(InfoActivity.this, NewWebView.class);
				intent.putExtra("SourceUrl", "http://app.gallery.example/user/personalCenter/artworks.htm");
				// Every web page opened with NewWebView takes its address from the "SourceUrl"
				// extra, and uses request code 0 unless a refresh on return is wanted.
				startActivityForResult(intent, 0);
			}
		});
		
		infoDemand.setOnClickListener(new OnClickListener() {// 我的需求

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(InfoActivity.this, NewWebView.class);
				intent.putExtra("SourceUrl", "http://app.gallery.example/demand/myDemand.htm");
				startActivityForResult(intent, 0);
			}
		});

		infoMyConcerns.setOnClickListener(new OnClickListener() {// 我的关注

			@Override
			public void onClick(View v) {
				Log.i(TAG, "我的关注: ");
				Intent intent = new Intent();
				intent.setClass(InfoActivity.this, NewWebView.class);
				intent.putExtra("SourceUrl", "http://app.gallery.example/user/personalCenter/concernsList.htm");
				startActivityForResult(intent, 0);
			}
		});

		infoMyFans.setOnClickListener(new OnClickListener() {// 我的粉丝

					@Override
					public void onClick(View v) {
						Log.i(TAG, "我的粉丝: ");
						Intent intent = new Intent();
						intent.setClass(InfoActivity.this, NewWebView.class);
						intent.putExtra("SourceUrl",
								"http://app.gallery.example/user/personalCenter/fansList.htm");
						startActivityForResult(intent, 0);
					}
				});
		
		
		infoMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "我的消息: ");

				Intent intent = new Intent();
				intent.setClass(InfoActivity.this, NewWebView.class);
				intent.putExtra("SourceUrl", "http://app.gallery.example/inquiry/loadListPage.htm");
			    // Code 270 makes onActivityResult call refresh(), so the badge count updates after
			    // the message list has been viewed.
			    startActivityForResult(intent, 270);
			}
		});
		
		// The fans and focus count areas open the same pages as the fans and concerns rows.
		fans.setOnClickListener(new OnClickListener() {// 我的粉丝

			@Override
			public void onClick(View v) {
				Log.i(TAG, "我的粉丝: ");
				Intent intent = new Intent();
				intent.setClass(InfoActivity.this, NewWebView.class);
				intent.putExtra("SourceUrl",
						"http://app.gallery.example/user/personalCenter/fansList.htm");
				startActivityForResult(intent, 0);
			}
		});
		
		focus.setOnClickListener(new OnClickListener() {// 我的关注

			@Override
			public void onClick(View v) {
				Log.i(TAG, "我的关注: ");
				Intent intent = new Intent();
				intent.setClass(InfoActivity.this, NewWebView.class);
				intent.putExtra("SourceUrl", "http://app.gallery.example/user/personalCenter/concernsList.htm");
				startActivityForResult(intent, 0);
			}
		});
		
	 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results are handled, and code 120 is excluded entirely. The order of the
		// checks matters: 210 and 270 refresh, and every other code is treated as an image result.
		if (resultCode == Activity.RESULT_OK && requestCode != 120) {
			Log.d("gallery-android", " requestCode=" + requestCode + " , resultCode=" + resultCode
					+ " , data=" + data + ", whereOpenCamera=" + whereOpenCamera() + " ,uri="
					+ getHeadImgUri());

			if (requestCode == 210) {
				refresh();
			}else if(requestCode == 270){
				refresh();
			}
			else {
				// A returned Uri whose last path segment lacks "head" is a freshly picked image,
				// so it is cropped into the head-image file. "userHead" crops to 200x200 and
				// "userHeadBg" to 800x400.
				if (data != null && data.getData() != null
						&& !data.getData().getLastPathSegment().contains("head")) {
					if ("userHead".equals(whereOpenCamera()))
						cropImageUri(data.getData(), Uri.fromFile(getHeadImageFilePath()), 200, 200);
					if ("userHeadBg".equals(whereOpenCamera()))
						cropImageUri(data.getData(), Uri.fromFile(getHeadImageFilePath()), 800, 400);
				} else {
					// With no data, or with a Uri of the head file itself, the crop has already
					// produced getHeadImageFilePath(). Only "userHead" uploads that file into
					// headImage, and showProcess is shown. Upload errors are printed and
					// swallowed.
					try {
						if ("userHead".equals(whereOpenCamera())) {
							UploadHeadImageUtils upload = new UploadHeadImageUtils(this,
									1, headImage);
							upload.execute(new File[] { getHeadImageFilePath() });
							showProcess();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	@Override
	public void httpCallBack(String result, String whichRequest) {
		// The JSON is parsed before the tag is checked, so every callback pays for the parse even
		// when the tag is ignored.
		JsonResponse<User> response = (JsonResponse<User>) JsonUtils.stringToJson(
				result, new TypeToken<JsonResponse<User>>() {}.getType());
		if ("getLoginUserInfo".equals(whichRequest)) {
			if (response.isSuccess()) {
				User user = response.getResult();
				
				//判断消息数量，展示至小图标
				message_num = Integer.parseInt(response.getReturnMap().get("size").toString());
				info_message_img.setText(""+ message_num + "");
				
				// Worked cases: 0 hides the badge, 5 shows it with info_message_1, 10 still uses
				// info_message_1, and 11 switches to info_message_2.
				if(message_num > 0 )
				{
					info_message_img.setVisibility(View.VISIBLE);
					if(message_num > 10 ){
						info_message_img.setBackgroundResource(R.drawable.info_message_2);
					}else{
						info_message_img.setBackgroundResource(R.drawable.info_message_1);
					}
				}else
				{
					info_message_img.setVisibility(View.GONE);
				}
				
				
				// The badge is set even when no user object came back; only the profile fields and
				// head image depend on user.
				if(user!=null){
				tvName.setText(user.getShowUserName());
				tv_user_name.setText(user.getShowUserName());// 用户名展示
				tvConcernsNumber.setText(String.valueOf(user.getConcernsCount()));
				tvFansNumber.setText(String.valueOf(user.getAdorerCount()));
				btn_address.setText(user.getCityName());
				  
				
				HeadImageUtils pic = new HeadImageUtils(headImage, "1");//用户小头像
				// If getHeadImage returns a bitmap, it is shown straight away as a circle.
				// Otherwise pic.execute is started with the address, but only when that address is
				// not blank.
				Bitmap head = pic.getHeadImage(user.getHeadPic3(), "1");
				if (head != null) {
					headImage.setImageDrawable(new CircleImageDrawable(head));
					headImage.setBackgroundColor(4095);
				} else {
					if (StringUtils.isNotBlank(user.getHeadPic3()))
					pic.execute(user.getHeadPic3());
				}
				
				}
			} else {
				// Any failure reply shows only the server's error message; no field is changed.
				ToastUtils.show(this, response.getErrorMessage());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the embedded screen stays open while the host
		// switches to footer button 0.
		if (keyCode == KeyEvent.KEYCODE_BACK && isChild()) { // 标签页回到首页；从页面打开时返回键关闭
			TabMainActivity.callFooterButton(0);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() {
		// refresh() runs on every resume while online, including the first one right after
		// onCreate, so returning from any page reloads the data.
		super.onResume();
		
		if(NetworkUtils.isNetwork(this)){//有网络时刷新
			refresh();
		}
	}
	
	
	

}
