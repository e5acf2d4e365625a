/*
 * Loads one tab of exhibition listings, chosen by the "appSearchType" intent extra, into a
 * pull-to-refresh list. A GET sent through WebUtils returns in httpCallBack, which resets paging
 * for a first-page result before setData parses the JSON. For a non-empty page, a worker thread
 * builds the row maps and posts to a main-looper handler, which starts one image download per row;
 * imagesLoadCallback then fills each row and creates or extends the adapter. Static tab flags on
 * InformationActivity record tabs that found no network, so onResume can retry them.
 */
package com.pellatra.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.google.gson.reflect.TypeToken;
import com.pellatra.adapter.LoadingAdapter;
import com.pellatra.adapter.MoreTypeListAdapter;
import com.pellatra.app.bean.Information;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.utils.ArtWorksImageDownloadUtils;
import com.pellatra.app.utils.DateUtils;
import com.pellatra.app.utils.ExitApplicationUtils;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.NetworkUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.WebUtils;
import com.pellatra.app.view.MyListener;
import com.pellatra.app.view.PullToRefreshLayout;
import com.pellatra.app.view.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 描述：展讯
 */
public class EachInfoActivity extends Activity implements HttpRequestCallBack {
	private TabHost tabHost;
	private PullToRefreshLayout ptrl;
	private PullableListView infoList;
	private List<Information> informationList = new ArrayList<Information>();
	private List<Map<String, Object>> list;
	private LoadingAdapter loadingAdapter;
	private MoreTypeListAdapter adapter;
	private int[] imgArr = { R.drawable.boy, R.drawable.boy, R.drawable.boy,
			R.drawable.boy, R.drawable.boy, R.drawable.boy, R.drawable.boy,
			R.drawable.boy, R.drawable.boy, R.drawable.boy, R.drawable.boy };
	/**
	 * Holds the paging state (page, hasMore) and the refresh layout, and is given the URL and the
	 * two request tags used by httpCallBack.
	 */
	private MyListener myListener = new MyListener();
	
	/**
	 * Time of the last back press that showed the exit toast; zero means the first press always
	 * shows it.
	 */
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);
		
		initView();
	}
	
	/**
	 * The first onResume follows initView, which has already sent the request, so no second fetch
	 * is made then.
	 */
	private boolean isFirstResume = true;

	private void initView() {
		infoList = findViewById(R.id.info_list);
		// With "0" or an empty value the query gets no appSearchType filter; any other value is
		// appended as a query parameter.
		String appSearchType = getIntent().getStringExtra("appSearchType");
		
		WebUtils utils = new WebUtils(this, "informationData");
		String url = "http://app.gallery.example/information/ajaxList.htm?countryType=" + InformationActivity.countryType + "&cityCode=" + InformationActivity.cityCode;
		if(!"".equals(appSearchType) && !"0".equals(appSearchType))
			url += "&appSearchType=" + appSearchType;
		utils.execute(new String[] { url, "GET" });
		ptrl = findViewById(R.id.refresh_view);
		// Pull-to-refresh and load-more reuse this URL, so the tag pair must match what
		// httpCallBack checks.
		myListener.setMyListener(this, "informationData", "informationPageData", url);
		ptrl.setOnRefreshListener(myListener);
		loadingAdapter = new LoadingAdapter(this);
		// When offline, this tab's flag is set so a later onResume on this tab can fetch again
		// once the network is back.
		if(!NetworkUtils.isNetwork(this)){
			if("0".equals(appSearchType)){
				InformationActivity.tab0 = true;
			}else if("1".equals(appSearchType)){
				InformationActivity.tab1 = true;
			}else if("2".equals(appSearchType)){
				InformationActivity.tab2 = true;
			}
			loadingAdapter.setItem(true, "抱歉，请检查您的网络...");
		}
		// notPull(true) is set while the first load is pending and cleared with notPull(false)
		// once rows or an empty message are shown.
		ptrl.notPull(true);
		infoList.setAdapter(loadingAdapter);
	}
	
	@Override
	public void httpCallBack(String result, String whichRequest) {

		if ("informationData".equals(whichRequest)) {
			// A full reload returns to page 1, so an empty result shows the no-data message and
			// the next completed image batch builds a new adapter because adapter is cleared.
			myListener.setPage(1);
			if (myListener.getPullToRefresh() != null) {
				myListener.setHasMore(true);
				myListener.getPullToRefresh().loadmoreFinish(PullToRefreshLayout.SUCCEED, true);
			}
			adapter = null;
			setData(result);
		} else if ("informationPageData".equals(whichRequest)) {
			setData(result);
		}
	}

	/**
	 * Stores the bitmaps for the row at index; an empty or null result leaves the row with no
	 * images.
	 */
	public void imagesLoadCallback(List<Bitmap> resultList, int index,
			List<String> urlList) {
		Map<String, Object> item = list.get(index);
		if (resultList == null || resultList.size() == 0) {
			item.put("infoImgs", null);
		} else {
			item.put("infoImgs", resultList);
		}
		list.set(index, item);

		// Binding waits for the row with the last index; with 5 rows, only index 4 binds the list.
		if (list.size() - 1 == index) {
			if (adapter == null) {
				adapter = new MoreTypeListAdapter(this, list);
				infoList.setAdapter(adapter);
				if (myListener.getPullToRefresh() != null) {
					myListener.getPullToRefresh().refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			} else {
				// A page fetched by load-more is appended to the existing adapter instead of
				// replacing it.
				adapter.addItem(list);
				myListener.getPullToRefresh().loadmoreFinish(PullToRefreshLayout.SUCCEED, true);
			}
			ptrl.notPull(false);
		}
	}

	private void setData(String result) {
		JsonResponse<Information> jsonResponse = JsonUtils
				.stringToJson(result,
						new TypeToken<JsonResponse<Information>>() {
						}.getType());
		informationList = jsonResponse.getList();

		// An empty page ends both refresh and load-more with hasMore false; only page 1 swaps in
		// the loading adapter with the no-listings message.
		if (informationList.size() == 0) {
			if(myListener.getPage() == 1){
				if(loadingAdapter != null){
					ptrl.notPull(false);
					infoList.setAdapter(loadingAdapter);
					loadingAdapter.setItem(true, "抱歉，暂时没有展讯信息...");
				}
			}
			if (myListener.getPullToRefresh() != null) {
				myListener.getPullToRefresh().refreshFinish(PullToRefreshLayout.SUCCEED);
				myListener.setHasMore(false);
				myListener.getPullToRefresh().loadmoreFinish(PullToRefreshLayout.SUCCEED, false);
			}
		} else {
			// Row maps are built off the main thread; list is then read on the main thread by
			// bindList and imagesLoadCallback.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bundle data = new Bundle();
					try {
						list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < informationList.size(); i++) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("id", informationList.get(i).getId());
							item.put("infoTitle", informationList.get(i)
									.getTitle());
							// Shown as a range of two yyyy/MM/dd dates joined by a dash.
							item.put("infoDate", DateUtils.dateToStr(informationList.get(i).getStartTime(), "yyyy/MM/dd")
									+ " — " + DateUtils.dateToStr(informationList.get(i).getEndTime(), "yyyy/MM/dd"));
							item.put("infoAddress", informationList.get(i)
									.getAddress());
							item.put("infoSpace", informationList.get(i)
									.getInfoSpace());
							item.put("infoBrowseVolume", informationList.get(i)
									.getVisitCount());

							// The image field is flattened to a URL array by dropping quotes,
							// brackets and spaces and splitting on commas, so ["a.jpg", "b.jpg"]
							// becomes a.jpg and b.jpg.
							String[] piclist = String
									.valueOf(informationList.get(i)
											.getAppImages()).replace("\"", "")
									.replace("[", "").replace("]", "")
									.replace(" ", "").split(",");
							item.put("infoImgs", piclist);
							list.add(item);
						}
						// The flag is set only after every row is built, so an exception in the
						// loop sends a message without it.
						data.putBoolean("bindList", true);
					} catch (Exception e) {
						
					} finally {
						// The message is always sent, so the main thread learns of success or
						// failure either way.
						Message msg = handler.obtainMessage();
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Without the flag the build failed; refresh and load-more are finished as FAIL
				// and pulling is allowed again.
				if(msg.getData().containsKey("bindList")){
					bindList();
				}else{
					ptrl.notPull(false);
					if (myListener.getPullToRefresh() != null) {
						myListener.getPullToRefresh().refreshFinish(PullToRefreshLayout.FAIL);
						myListener.getPullToRefresh().loadmoreFinish(PullToRefreshLayout.FAIL, true);
					}
				}
			} catch (Exception e) {
				
			}
		}

		private void bindList() {
			// Each row starts its own image download once every row is built, tagged with its
			// index i, which comes back as index in imagesLoadCallback.
			for (int i = 0; i < list.size(); i++) {
				ArtWorksImageDownloadUtils downLoadTask = new ArtWorksImageDownloadUtils(
						infoList, 2, i);
				downLoadTask.execute((String[]) list.get(i).get("infoImgs"));
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms exit: a press at t shows the toast, and a press at
			// t+1500 exits, while one at t+2500 shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtils.show(getApplicationContext(), "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				ExitApplicationUtils.getInstance().exit();
			}
			// Returning true consumes the back key, so the activity is not finished by default
			// handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// tab flags mark tabs that could not load because the network was unavailable
		boolean isRefresh = false;
		String appSearchType = getIntent().getStringExtra("appSearchType");
		if("0".equals(appSearchType)){
			isRefresh = InformationActivity.tab0;
		}else if("1".equals(appSearchType)){
			isRefresh = InformationActivity.tab1;
		}else if("2".equals(appSearchType)){
			isRefresh = InformationActivity.tab2;
		}
		
		// Still offline: the network message stays and no request is sent.
		if (isRefresh && !NetworkUtils.isNetwork(EachInfoActivity.this)) {
			loadingAdapter.setItem(true, "抱歉，请检查您的网络...");
			infoList.setAdapter(loadingAdapter);
			this.isFirstResume = false;
		}else{
			// The network is available or the tab never failed, so this tab's flag is cleared.
			if("0".equals(appSearchType)){
				InformationActivity.tab0 = false;
			}else if("1".equals(appSearchType)){
				InformationActivity.tab1 = false;
			}else if("2".equals(appSearchType)){
				InformationActivity.tab2 = false;
			}
			
			// Refetch only for a tab that failed offline and only after the first resume; paging
			// is reset to page 1 and the listener is re-armed with the same URL as in initView.
			if(isRefresh && !isFirstResume){
				loadingAdapter.setItem(false, "");
				infoList.setAdapter(loadingAdapter);
				
				WebUtils utils = new WebUtils(this, "informationData");
				String url = "http://app.gallery.example/information/ajaxList.htm?countryType=" + InformationActivity.countryType + "&cityCode=" + InformationActivity.cityCode;
				if(!"".equals(appSearchType) && !"0".equals(appSearchType))
					url += "&appSearchType=" + appSearchType;
				utils.execute(new String[] { url, "GET" });
				myListener.setMyListener(this, "informationData", "informationPageData", url);
				myListener.setPage(1);
				myListener.setHasMore(true);
				ptrl.setOnRefreshListener(myListener);
				ptrl.notPull(true);
			}
			this.isFirstResume = false;
		}
	}
	
	
	
}
