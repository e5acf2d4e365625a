/*
 * Shows on-site photos from the server in a grid, with pull-to-refresh and paging, and opens a
 * full-screen pager when a photo is tapped. onCreate starts a GET request tagged
 * "informationImgData" through WebUtils and gives the same URL and tags to MyListener for
 * refreshes and later pages. Results arrive in httpCallBack, which resets paging and the browse
 * list for a full-data result and then passes every result to setData. setData parses the JSON,
 * appends to browseList, and then shows an empty message, creates the grid adapter or appends to
 * it. Until data arrives, a one-column LoadingAdapter fills the grid.
 */
package com.pellatra.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.pellatra.adapter.InfoSiteGridAdapter;
import com.pellatra.adapter.LoadingAdapter;
import com.pellatra.app.bean.InformationImg;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.browse.ImagePagerNewActivity;
import com.pellatra.app.utils.BitmapUtils;
import com.pellatra.app.utils.DateUtils;
import com.pellatra.app.utils.ExitApplicationUtils;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.NetworkUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.WebUtils;
import com.pellatra.app.view.MyListener;
import com.pellatra.app.view.PullToRefreshLayout;
import com.pellatra.app.view.PullableGridView;

import java.util.ArrayList;
import java.util.List;

public class InfoSiteActivity extends Activity implements HttpRequestCallBack, AdapterView.OnItemClickListener{
	
	private PullableGridView infoSiteGridview;//现场照片gridview
	private List<InformationImg> informationImgList = new ArrayList<InformationImg>();//现场照片数据集合
	private PullToRefreshLayout ptrl;//下拉刷新对象
	private MyListener myListener = new MyListener();//刷新监听
	private LoadingAdapter loadingAdapter;//加载中adapter
	private InfoSiteGridAdapter adapter;//现场照片adapter
	/**
	 * Collects every page received since the last full reload, so the position from onItemClick
	 * indexes the same item the adapter shows; it is cleared only when an "informationImgData"
	 * result arrives.
	 */
	private List<InformationImg> browseList = new ArrayList<InformationImg>();//用于浏览大图
	private long exitTime = 0;//上次按返回键的时间
	 /**
	  * Set when there is no network at creation, so onResume reruns onCreate; setData clears it
	  * once any result is parsed.
	  */
	 private boolean isRefresh = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_site);
		infoSiteGridview = findViewById(R.id.gridview);
		
		WebUtils webUtils = new WebUtils(this, "informationImgData");
		String urlStr = "http://app.gallery.example/information/ajaxSceneImages.htm";
		webUtils.execute(new String[]{urlStr,"GET"});
		
		myListener.setMyListener(this, "informationImgData", "informationImgPageData", urlStr);
		ptrl = findViewById(R.id.gridViewLayout);
		ptrl.setOnRefreshListener(myListener);
		infoSiteGridview.setOnItemClickListener(this);
		
		//loading页面的adapter
		loadingAdapter = new LoadingAdapter(this);
		// One column lets the loading message span the grid; httpCallBack switches to two columns
		// before any result is applied.
		infoSiteGridview.setNumColumns(1);
		// notPull stays true until the first result, when setData sets it false.
		ptrl.notPull(true);
		// With no network, the loading item shows an offline message, but the request above has
		// already been issued.
		if(!NetworkUtils.isNetwork(this)){
			loadingAdapter.setItem(true, "抱歉，请检查您的网络...");
			isRefresh = true;
		}
		infoSiteGridview.setAdapter(loadingAdapter);
	}

	@Override
	public void httpCallBack(String result, String whichRequest) {
		infoSiteGridview.setNumColumns(2);
		if("informationImgData".equals(whichRequest)){//全部数据
			// Clearing the adapter makes setData build a new one instead of appending, and
			// resetting to page 1 lets an empty result show the no-photos message.
			adapter = null;
			browseList.clear();
			InfoSiteGridAdapter.isFirst = true;
			myListener.setPage(1);
			// Re-enables load-more, undoing the setHasMore(false) that setData applies after an
			// empty page; this only happens once MyListener holds a layout.
			if(myListener.getPullToRefresh()!=null){
				myListener.setHasMore(true);
				myListener.getPullToRefresh().loadmoreFinish(PullToRefreshLayout.SUCCEED, true);
			}
			setData(result);
		}else if("informationImgPageData".equals(whichRequest)){
			setData(result);
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		startBrowseActivity(browseList, position);
	}
	public void startBrowseActivity(List<InformationImg> inList, int position) {
		// A tap before any data arrives, for example on the loading item, does nothing because
		// browseList is empty.
		if(inList.size()==0) return ;
		Intent intent = new Intent(this, ImagePagerNewActivity.class);
		String[] urls = new String[inList.size()];
		String[] remarks = new String[inList.size()];
		String[] userNicks = new String[inList.size()];
		String[] userHeads = new String[inList.size()];
		String[] titles = new String[inList.size()];
		String[] times = new String[inList.size()];
		String[] userIds = new String[inList.size()];
		String[] ids = new String[inList.size()];
		// Builds parallel arrays, one index per image, which the pager reads together with
		// image_index. For example, with three images and a tap at position 1, the pager opens at
		// urls[1] with remarks[1] and titles[1].
		for (int i = 0; i < inList.size(); i++) {
			// The picture path is appended to the image host, then passed through
			// BitmapUtils.compsize with the "@1000_1000" argument.
			urls[i] = BitmapUtils.compsize("http://img.gallery.example"+ inList.get(i).getPicPath(), "@1000_1000");
			remarks[i] = inList.get(i).getDes();
			userNicks[i] = inList.get(i).getUserNick();
			userHeads[i] = inList.get(i).getHeadPic1();
			titles[i] = inList.get(i).getTitle();
			// Prefixes "拍摄于" (taken on) to the creation date in yyyy/MM/dd form.
			times[i] = "拍摄于"+DateUtils.dateToStr(inList.get(i).getCreateTime(), "yyyy/MM/dd");
			userIds[i] = inList.get(i).getUserId()+"";
			ids[i] = inList.get(i).getInformationId()+"";
		}
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_remarks", remarks);
		intent.putExtra("user_nick", userNicks);
		intent.putExtra("user_head", userHeads);
		intent.putExtra("titles", titles);
		intent.putExtra("times", times);
		intent.putExtra("userIds", userIds);
		intent.putExtra("ids", ids);
		intent.putExtra("showOptionBtn", "0");
		intent.putExtra("info", "1");
		startActivity(intent);
	}
	private void setData(String result) {
		JsonResponse<InformationImg> json = JsonUtils
				.stringToJson(result, new TypeToken<JsonResponse<InformationImg>>() {}.getType());
		// Holds only this response's items; the adapter and browseList keep the running totals.
		informationImgList = json.getList();
		browseList.addAll(informationImgList);
		ptrl.notPull(false);
		if(myListener.getPullToRefresh()!=null){
			myListener.getPullToRefresh().refreshFinish(PullToRefreshLayout.SUCCEED);
		}
		isRefresh = false;
		// On page 1, an empty result puts the loading adapter back with a no-photos message. An
		// empty result on any page turns off load-more.
		if(informationImgList.size()==0){
			if(myListener.getPage()==1 && loadingAdapter!=null){
				infoSiteGridview.setNumColumns(1);
				infoSiteGridview.setAdapter(loadingAdapter);
				loadingAdapter.setItem(true, "抱歉，暂时没有现场照片...");
			}
			if(myListener.getPullToRefresh()!=null){
				myListener.setHasMore(false);
				myListener.getPullToRefresh().loadmoreFinish(PullToRefreshLayout.SUCCEED, false);
			}
		}else if(adapter==null){
			adapter = new InfoSiteGridAdapter(this, informationImgList,infoSiteGridview);
			infoSiteGridview.setAdapter(adapter);
		}else{
			adapter.addItem(informationImgList);
			myListener.getPullToRefresh().loadmoreFinish(PullToRefreshLayout.SUCCEED, true);
			InfoSiteGridAdapter.isFirst = true;
		}
	}

	// 按两次退出程序
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// The first Back press shows a toast and records its time, and a second press within
			// 2000 ms exits. For example, a second press 1500 ms after the first exits, while one
			// after 2500 ms shows the toast again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				ToastUtils.show(getApplicationContext(), 
						"再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				ExitApplicationUtils.getInstance().exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isRefresh){
			// Reruns the whole setup, including super.onCreate, the layout and the request, with a
			// null bundle.
			onCreate(null);
		}
	}
}
