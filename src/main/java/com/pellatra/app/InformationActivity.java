/*
 * Hosts four tabs under a header that shows the chosen city. The first three tabs are
 * EachInfoActivity, differing only in the appSearchType extra "0", "1" and "2"; the fourth is
 * InfoSiteActivity. Static fields hold the city choice and tab flags for the whole process, and
 * they feed the city-picker URL. Tapping the title opens NewWebView for a result with request code
 * 250, and onActivityResult splits the returned "retData" into country type, city code and city
 * name. updateTab restyles every tab indicator on creation, on each tab change and after a city
 * choice.
 */
package com.pellatra.app;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pellatra.app.utils.FaceConversionUtil;

public class InformationActivity extends TabActivity implements View.OnClickListener,TabHost.OnTabChangeListener{
	protected RelativeLayout headerTypeId;
	protected RelativeLayout backLayout;
	protected RelativeLayout caozuoLayout;
	protected ImageView back;
	protected ImageView title_bg;
	protected TextView title;
	protected Button caozuo;
	protected String categorySelectedCode;
	protected LinearLayout typeLayout;
	protected LinearLayout xiala;
	protected LinearLayout titleLayout;
	protected TextView sub_title;
	protected ImageButton caozuo_img;
	TabHost tabhost;
	/**
	 * Defaults "2", "-1" and "全球" (global) are sent as the picker URL's query values until a
	 * returned choice replaces them; as statics they outlive this activity instance.
	 */
	public static  String countryType="2";
	public static  String cityCode="-1";
	public static  String cityName="全球";
	/**
	 * Restores the tab shown at creation; it is updated only when a city choice returns.
	 */
	public static int selectTab=0;
	/**
	 * All three flags are set true again after a city choice; nothing in this class reads them.
	 */
	public static boolean tab0 = true;
	public static boolean tab1 = true;
	public static boolean tab2 = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basicview_tab);
		//加载emoji
		new Thread(new Runnable(){
			@Override
			public void run() {
				FaceConversionUtil.getInstace().getFileText(getApplication());
			}
		}).start();
		

		//第一个标签页界面
		tabhost = getTabHost();

		
		Intent intent1 = new Intent();
		intent1.putExtra("appSearchType", "0");
		intent1.setClass(this, EachInfoActivity.class);
		tabhost.addTab(tabhost.newTabSpec("all").setIndicator("全部")
				.setContent(intent1 ));

		//第二个标签页
		Intent intent2 = new Intent();
		intent2.setClass(this, EachInfoActivity.class);
		intent2.putExtra("appSearchType", "1");
		tabhost.addTab(tabhost.newTabSpec("zhengzai").setContent(intent2).setIndicator("正在进行"));

		//第三个标签页
		Intent intent3 = new Intent();
		intent3.setClass(this, EachInfoActivity.class);
		intent3.putExtra("appSearchType", "2");
		tabhost.addTab(tabhost.newTabSpec("jijiang").setContent(intent3).setIndicator("即将开始"));

		//第四个标签页
		tabhost.addTab(tabhost.newTabSpec("xianchang")
				.setContent(new Intent(this, InfoSiteActivity.class)).setIndicator("现场照片"));

		// The tab is selected before the change listener is attached, so updateTab is called
		// directly to style the restored tab.
		tabhost.setCurrentTab(selectTab);
		updateTab(tabhost);
		//监听标签的变化
		tabhost.setOnTabChangedListener(this);
		titleLayout = findViewById(R.id.titleLayout);
		caozuo = findViewById(R.id.caozuo);
		title = findViewById(R.id.title);
		back = findViewById(R.id.back);
		backLayout = findViewById(R.id.backLayout);
		caozuoLayout = findViewById(R.id.caozuoLayout);
		headerTypeId = findViewById(R.id.header_type_id);
		typeLayout = findViewById(R.id.type_layout);
		xiala = findViewById(R.id.xiala);
		caozuo_img = findViewById(R.id.caozuo_img);
		sub_title = findViewById(R.id.sub_title);
		title.setText(cityName);	
		title.setTextColor(getResources().getColor(R.color.but));
		// title_bg is never looked up here
		if (title_bg != null) {
			title_bg.setVisibility(View.VISIBLE);
		}
		caozuo.setVisibility(View.GONE);
		caozuo_img.setVisibility(View.VISIBLE);
		caozuo_img.setBackgroundResource(R.drawable.sousuo);
		
		caozuo_img.setOnClickListener(this);
		title.setOnClickListener(this);
		titleLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title text and its surrounding layout both open the same city picker with the
		// current country type and city code.
		case R.id.titleLayout:
			Intent choiceWeb=new Intent(this,NewWebView.class);
			choiceWeb.putExtra("SourceUrl", "http://app.gallery.example/information/city.htm?countryType="+countryType+"&cityCode="+cityCode);
			startActivityForResult(choiceWeb, 250);
			break;
		case R.id.title:
			Intent choiceWeb1=new Intent(this,NewWebView.class);
			choiceWeb1.putExtra("SourceUrl", "http://app.gallery.example/information/city.htm?countryType="+countryType+"&cityCode="+cityCode);
			startActivityForResult(choiceWeb1, 250);
			break;
		case R.id.caozuo_img:
			Intent infoSearch = new Intent(this, SearchActivity.class);
			infoSearch.putExtra("sourceName", "info");
			startActivity(infoSearch);
		default:
			break;
		}
	}
	private void updateTab(TabHost tabHost) {
        for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)  
        {  
        	// Each indicator gets 14sp text and a height of 85 pixels. Index 3, the photo tab,
        	// uses its own selected and unselected drawables, while the other tabs share one pair.
        	View view = tabHost.getTabWidget().getChildAt(i);  
            TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); 
            tv.setTextSize(14);
            // Divider and strip settings apply to the whole widget, so they are set again on every
            // pass of the loop.
            tabHost.getTabWidget().setDividerDrawable(R.color.white);
            tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 85;
            tabHost.getTabWidget().setStripEnabled(false);
            if(tabHost.getCurrentTab()==i){
            	if(i==3){
            		view.setBackgroundResource(R.drawable.info_tab3_selected);
            	}else{
            		view.setBackgroundResource(R.drawable.info_tab_selected);// 选中
            	}
                tv.setTextColor(this.getResources().getColor(R.color.info_tab_yes));  
            }else{
            	if(i==3){
            		view.setBackgroundResource(R.drawable.info_tab3_unselected);
            	}else{
            		view.setBackgroundResource(R.drawable.info_tab_unselected);
            	}
                tv.setTextColor(this.getResources().getColor(R.color.info_tab_no));  
            }  
        }  
    }
	@Override
	public void onTabChanged(String tabId) {
		tabhost.getCurrentTabTag();  
        updateTab(tabhost); 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 当有返回值时
		if (resultCode == RESULT_OK) {
			Log.d("gallery-android", " requestCode=" + requestCode);
			// 接受返回的数据
			if (requestCode == 250) {
				String retData = data.getStringExtra("retData");
				// retData must hold at least three '#'-separated fields, for example "a#b#c",
				// which gives countryType a, cityCode b and cityName c.
				String[] parts=retData.split("#");
				countryType=parts[0];
				cityCode=parts[1];
				cityName=parts[2];
				// Re-selects the current tab and restyles it, and stores it so a recreated
				// activity opens on the same tab.
				selectTab=tabhost.getCurrentTab();
				tabhost.setCurrentTab(selectTab);
				updateTab(tabhost);
				tab0 = true;
				tab1 = true;
				tab2 = true;
				title.setText(cityName);		
			}
		}
	}
	
}
