/*
 * A PullToRefreshLayout listener that fires WebUtils GET requests. Pull-down fetches url under the
 * request name name, and pull-up fetches the next page under pageName. Each request is posted to a
 * Handler with zero delay, so it starts on a later pass of the current thread's message loop. The
 * layout is stored for getPullToRefresh.
 */
package com.pellatra.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pellatra.app.utils.WebUtils;

public class MyListener implements PullToRefreshLayout.OnRefreshListener {

	private Context context;
	/**
	 * Starts at 1, and onLoadMore raises it before requesting, so the first load-more asks for
	 * page 2; onRefresh leaves it unchanged.
	 */
	private int page = 1;
	private String name;
	private String url;
	private String pageName;
	private String pageUrlName = "page";
	private PullToRefreshLayout pullToRefresh = null;
	
	/**
	 * When false, onLoadMore reports success at once and sends no request.
	 */
	private boolean hasMore = true;
	
	public MyListener(){
		
	}
	public MyListener(Context ctx,String name,String pageName,String url){
		this.context = ctx;
		this.pageName = pageName;
		this.name = name;
		this.url = url;
	}
	
	public void setPage(int page){
		this.page = page;
	}
	
	public int getPage(){
		return page;
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	public void setMyListener(Context context,String name,String pageName,String url){
		this.context = context;
		this.pageName = pageName;
		this.name = name;
		this.url = url;
	}
	
	public void setPageUrlName(String pageUrlName){
		this.pageUrlName = pageUrlName;
	}
	
	public PullToRefreshLayout getPullToRefresh(){
		return this.pullToRefresh;
	}
	
	public void setHasMore(boolean hasMore){
		this.hasMore = hasMore;
	}
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				WebUtils utils = new WebUtils(context, name);
				
				// Not paged; the result reaches the callback tagged with name.
				utils.execute(url, "GET");
				pullToRefresh = pullToRefreshLayout;
		}
		}.sendEmptyMessageDelayed(0, 0);
		
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (hasMore){
						page = page + 1;
						WebUtils utils = new WebUtils(context, pageName);
						// "/list?type=1" at page 3 becomes "/list?type=1&page=3"; "/list" becomes
						// "/list?page=3".
						if (url.contains("?")){
							utils.execute(url+"&"+pageUrlName+"="+page, "GET");
						}else{
							utils.execute(url+"?"+pageUrlName+"="+page, "GET");
						}
					
						pullToRefresh = pullToRefreshLayout;
					}else{
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED, false);
					}
				}
			}.sendEmptyMessageDelayed(0, 0);
		
	}

}
