/*
 * Shows a swipeable full-screen pager of images whose URL strings come in the launching intent,
 * alongside optional per-image arrays of remarks, nicknames, head images, titles, times, user ids
 * and info ids. onCreate reads the intent and fills the labels for the starting page. A
 * page-change listener then keeps those labels, and the shared fields picPath, id, title, userId
 * and pagerPosition, in step with the visible page. The share button, the head-image tap and the
 * delete and set-main-picture actions read those fields. The two actions hand the chosen file back
 * to the caller as a result intent and finish. The static isShow flag is set true in onCreate and
 * false in onDestroy.
 */
package com.pellatra.app.browse;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellatra.app.NewWebView;
import com.pellatra.app.R;
import com.pellatra.app.utils.HeadImageUtils;
import com.pellatra.app.utils.MobUtils;
import com.pellatra.app.utils.StringUtils;

/**
 * Results reach the caller through setResult with an optType extra of "delete" or "setMainPic",
 * plus the file path under deleteFileName or mainFileName.
 */
public class ImagePagerNewActivity extends FragmentActivity {
	/**
	 * Bundle key written by onSaveInstanceState; when present in onCreate it overrides the
	 * intent's start index.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_REMARKS = "image_remarks";
	public static final String EXTRA_USER_NICK = "user_nick";
	public static final String EXTRA_USER_HEAD = "user_head";
	public static final String EXTRA_TIMES = "times";
	public static final String EXTRA_TITLES = "titles";
	public static final String EXTRA_USERIDS = "userIds";
	public static final String EXTRA_IDS = "ids";
	public static final String EXTRA_IS_SHARE = "is_share";
	private HackyViewPager mPager;
	/**
	 * Index of the visible page, updated by onPageSelected and read by delete and setMainPic to
	 * pick which URL to act on.
	 */
	private int pagerPosition;
	private RelativeLayout imagebrowlayout;
	private RelativeLayout remark_layout;
	private TextView indicator;
	private TextView image_remark;
	private TextView tv_user_nick;
	private TextView tv_info_title;
	private TextView tv_create_time;
	private ImageView iv_user_head;

	private RelativeLayout info_layout;
	/**
	 * Parallel arrays indexed by the same page number as urls; each is used only when it is
	 * non-null and exactly as long as urls, otherwise its label is left untouched.
	 */
	private String[] remarks;
	private String[] user_nicks;
	private String[] user_heads;
	private String[] titles;
	private String[] times;
	private String[] userIds;
	private String[] infoIds;
	private String[] urls;
	private ImageButton img_share;
	/**
	 * picPath, title, id and userId mirror the current page so the share and head-image click
	 * handlers can read them without knowing the position.
	 */
	private String picPath;
	private String title;
	private String id;
	private String userId;
	public static boolean isShow = false;
	/**
	 * Holds the last dialog built by confirm, so cancel and onDestroy can dismiss it.
	 */
	private AlertDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		isShow = true;
		// The button fields are declared near the end of the class but must be looked up here,
		// before the visibility check below uses them.
		btn_delete = findViewById(R.id.btn_delete);
		btn_mainpic = findViewById(R.id.btn_mainpic);
		
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		// Restored state beats the intent: started at index 2 and swiped to 5 before a rotation,
		// the activity comes back at 5.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		//获取图片信息
		urls = getIntent().getStringArrayExtra(
				EXTRA_IMAGE_URLS);
		//获取图片备注信息
		remarks = getIntent().getStringArrayExtra(
				EXTRA_IMAGE_REMARKS);
		//获取图片上传用户昵称
		user_nicks = getIntent().getStringArrayExtra(
				EXTRA_USER_NICK);
		//获取上传用户头像信息
		user_heads = getIntent().getStringArrayExtra(
				EXTRA_USER_HEAD);
		//获取文章标题
		titles = getIntent().getStringArrayExtra(
				EXTRA_TITLES);
		//获取创建时间
		times = getIntent().getStringArrayExtra(
				EXTRA_TIMES);
		//获取创建人信息
		userIds = getIntent().getStringArrayExtra(
				EXTRA_USERIDS);
		
		infoIds = getIntent().getStringArrayExtra(
				EXTRA_IDS);
		
		String showOptionBtn =  getIntent().getStringExtra("showOptionBtn");
		
		String isInformation =  getIntent().getStringExtra("info");

		//是否显示分享按钮
		String isShare = getIntent().getStringExtra("is_share");
		
		// The delete and main-picture buttons keep their layout visibility only in the empty
		// branch; every other value, including a missing extra, hides both.
		if(showOptionBtn!= null && "1".endsWith(showOptionBtn)){

		}else{
			btn_delete.setVisibility(View.GONE);
			btn_mainpic.setVisibility(View.GONE);
		}

		info_layout = findViewById(R.id.info_layout);
		tv_user_nick = findViewById(R.id.tv_user_nick);
		tv_info_title = findViewById(R.id.tv_info_title);
		tv_create_time = findViewById(R.id.tv_create_time);
		iv_user_head = findViewById(R.id.iv_user_head);
		//隐藏或者显示title layout
		if(!StringUtils.isBlank(isInformation) && "1".equals(isInformation)){
			img_share = findViewById(R.id.img_share);
		}else{
			info_layout.setVisibility(View.GONE);
		}
		
		//是否显示分享按钮
		if(img_share != null){
			if(!StringUtils.isBlank(isShare) && "1".equals(isShare)){
				img_share.setVisibility(View.VISIBLE);
				img_share.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						String  shareUrl = null;
						// A blank id or "0" gives no detail link, and shareUrl stays null.
						if (StringUtils.isNotBlank(id) && !"0".equals(id)){
							shareUrl = "http://app.artgallery.example/information/detail.htm?id="+id;
						}
						String shareText;
						// A blank title gives empty share text; otherwise the current page's title
						// is appended to a fixed prefix.
						if (StringUtils.isBlank(title)){
							shareText = "";
						}else{
							shareText = "来自-"+title;
						}
						// The image shared is picPath, the URL of whichever page is showing when
						// the button is tapped.
						MobUtils.share(ImagePagerNewActivity.this,"示例画廊",shareText,shareUrl,picPath,null,null);
					}
				});
			}else{
				img_share.setVisibility(View.GONE);
			}
		}
		//设置HackyViewPager显示图片信息
		mPager = findViewById(R.id.pager); 

		// One ImageDetailFragment per URL; a null urls array yields a count of 0.
		ImagePagerAdapter adapter = new ImagePagerAdapter(
				getSupportFragmentManager(),urls);
		mPager.setAdapter(adapter);
		//图片索引
		indicator = findViewById(R.id.indicator);
		
		//初始化备注textview
		image_remark = findViewById(R.id.image_remark);
		image_remark.setMovementMethod(ScrollingMovementMethod.getInstance());
		imagebrowlayout = findViewById(R.id.imagebrowlayout);
		remark_layout = findViewById(R.id.remark_layout);
		// 更新下标
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager
				.getAdapter().getCount());
		indicator.setText(text);
		
		// pagerPosition comes from the intent or the restored state and must lie within
		// 0..urls.length-1 for these reads.
		if(remarks != null && remarks.length == urls.length){
			image_remark.setText(remarks[pagerPosition]);
		}
		
		if(titles != null && titles.length == urls.length){
			tv_info_title.setText(titles[pagerPosition]);
			title = titles[pagerPosition];
		}
		if(times != null && times.length == urls.length){
			tv_create_time.setText(times[pagerPosition]);
		}
		if(userIds != null && userIds.length == urls.length){
			userId =  userIds[pagerPosition];
		}
		picPath = urls[pagerPosition];
		if(infoIds != null && infoIds.length == urls.length){
			id = infoIds[pagerPosition];
		}
		if(user_nicks != null && user_nicks.length == urls.length){
			tv_user_nick.setText(user_nicks[pagerPosition]);
		}
		
		
		if(user_heads != null && user_heads.length == urls.length){
			String[] headUrls = new String[1];
			// A fresh HeadImageUtils is built for each load and given a one-element array holding
			// the head-image URL for this page.
			HeadImageUtils headTask = new HeadImageUtils(iv_user_head,"1");
			headUrls[0] = user_heads[pagerPosition];
			headTask.execute(headUrls);
		}
		
		
		// Registered before setCurrentItem below, so jumping to a nonzero start or restored
		// position fires this and refreshes every label. A start at 0 fires nothing; the labels,
		// picPath and id set above already show it.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int num) {
				CharSequence text = getString(R.string.viewpager_indicator,
						num + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
				picPath = urls[num];
				if(infoIds != null && infoIds.length == urls.length){
					id = infoIds[num];
				}
				// 更新备注
				if(remarks != null && remarks.length == urls.length){
					image_remark.setText(remarks[num]);
					// Resets the scroll so a long remark read partway on one page does not leave
					// the next page's remark scrolled mid-text.
					image_remark.scrollTo(0, 0);
				}
				// 更新用户昵称
				if(user_nicks != null && user_nicks.length == urls.length){
					tv_user_nick.setText(user_nicks[num]);
				}
				
				// 更新用户头像
				if(user_heads != null && user_heads.length == urls.length){
					String[] headUrls = new String[1];
					HeadImageUtils headTask = new HeadImageUtils(iv_user_head,"1");
					headUrls[0] = user_heads[num];
					headTask.execute(headUrls);
				}
				
				if(titles != null && titles.length == urls.length){
					tv_info_title.setText(titles[num]);
					title = titles[num];
				}
				if(times != null && times.length == urls.length){
					tv_create_time.setText(times[num]);
				}
				if(userIds != null && userIds.length == urls.length){
					userId =  userIds[num];
				}
				// Stored last so that delete and setMainPic act on the page just selected.
				pagerPosition = num;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mPager.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		// Jumps to the start or restored page.
		mPager.setCurrentItem(pagerPosition);
		btn_delete.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				delete();
			}
		});
		
		btn_mainpic.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				setMainPic();
			}
		});
		
		// Tapping the background closes the viewer without setting a result.
		imagebrowlayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		//点击标题区域
		info_layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(remark_layout.getVisibility() ==  View.VISIBLE){
					remark_layout.setVisibility(View.GONE);
				}else{
					remark_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		//查看用户信息
		if(iv_user_head != null){
			// Opens the uploader's profile page in NewWebView; a blank userId makes the tap do
			// nothing.
			iv_user_head.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					if(StringUtils.isNotBlank(userId)){
						Intent intent = new Intent();
						intent.setClass(ImagePagerNewActivity.this,NewWebView.class);
						intent.putExtra("SourceUrl", "http://app.artgallery.example/user/user/userInfo.htm?userId="+userId);
						startActivity(intent);
					}

				}
			});
		}
	
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the pager's current item, which onCreate reads back under STATE_POSITION.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}
	/**
	 * FragmentStatePagerAdapter keeps only nearby page fragments and recreates others from saved
	 * state when swiped back to.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public String[] fileList;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {

			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			// position runs from 0 to getCount() - 1, so fileList is never read when it is null.
			String url = fileList[position];
			return ImageDetailFragment.newInstance(url);
		}

	}
	private Button btn_delete;
	private Button btn_mainpic;

	//删除
	private void delete(){
		// Only the dialog's OK button runs this listener; cancel just dismisses it.
		confirm("您确认要删除?", new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("gallery-android", "delete" + urls[pagerPosition]);
				//图片全路径
				String fileName = urls[pagerPosition];
				fileName = fileName.replace("file:///","");
				Log.d("gallery-android", "delete" + fileName);
		        Intent retIntent = new Intent();
		        retIntent.putExtra("optType", "delete");
		        retIntent.putExtra("deleteFileName", fileName);
		        // The result must be set before finish for the caller to receive it.
		        ImagePagerNewActivity.this.setResult(RESULT_OK,retIntent);
				finish();
			}
		});
		
	}
	//设置主图
	private void setMainPic(){
		// Unlike delete, this runs at once with no confirmation, using the same prefix stripping
		// on the current page's URL.
		Log.d("gallery-android", "setMainPic" + urls[pagerPosition]);
		//图片全路径
		String fileName = urls[pagerPosition];
		fileName = fileName.replace("file:///","");
		Log.d("gallery-android", "setMainPic" + fileName);
        Intent retIntent = new Intent();
        retIntent.putExtra("optType", "setMainPic");
        retIntent.putExtra("mainFileName", fileName);
        ImagePagerNewActivity.this.setResult(RESULT_OK,retIntent);
		finish();
	}
	/**
	 * 自定义对话框
	 * @param message 内容
	 * @param listener 方法实现
	 */
	public void confirm(String message , View.OnClickListener listener) 
	{
		// setContentView on the window comes after show(), since showing the dialog installs its
		// own content, which would otherwise replace this layout.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		dialog = builder.create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.layout_confirm);
		TextView tvMsg = dialog.getWindow().findViewById(R.id.alertMsg);
		tvMsg.setText(message);
		Button okBtn = dialog.getWindow().findViewById(R.id.okBtn);
		okBtn.setOnClickListener(listener);
		Button cancelBtn = dialog.getWindow().findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Dismisses whatever dialog the field holds, which is the one this confirm call
				// built unless another confirm ran since.
				dialog.dismiss();
			}
			
		});
	}
	@Override
	protected void onDestroy() {
    	super.onDestroy();
		// Cleared here so code reading the static flag sees the viewer as closed; dismissing the
		// dialog keeps it from staying attached to a destroyed activity.
		isShow = false;
		//dialog 关闭
    	if (dialog != null){
    		dialog.dismiss();
    	}
	}
}
