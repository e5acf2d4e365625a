/*
 * Runs a keyword search screen. A keyword typed into searchContent is sent when the keyboard's
 * Done key or the search button is pressed. It is POSTed through WebUtils under the tag
 * "info_search", and httpCallBack turns the JSON reply into label-prefixed rows for
 * searchResultListView. Tapping a row opens NewWebView on a detail URL chosen by the row's type.
 * Past keywords are kept as one comma-joined string under the "searchHistory" preference:
 * saveSearchHistory writes it, and onCreate reads it once to fill the history list.
 */
package com.pellatra.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.bean.SearchResult;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.WebUtils;
import com.pellatra.app.view.PellaTraEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * httpCallBack only acts on replies whose tag is "info_search", the same string handed to each
 * WebUtils created in this class.
 */
public class InfoSearchActivity extends HeaderBar implements HttpRequestCallBack {

	private SharedPreferencesUtils sharedPreferencesUtils;
	private PellaTraEditText searchContent;
	private TextView tv_search;
	private ImageView iv_back;
	
	private ListView  searchResultListView;    //搜索结果
	private RelativeLayout searchHistoryLayout;//搜索历史
	private ListView searchHistoryListView;    //搜索历史数据显示
	private Button btn_clear_history;		//清空历史
	private TextView info_no_data;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentView(R.layout.info_search);
		
		info_no_data = findViewById(R.id.info_no_data);
		
		sharedPreferencesUtils = new SharedPreferencesUtils(InfoSearchActivity.this);
		
		//搜索输入框
		searchContent = findViewById(R.id.searchContent);
		searchContent.rightClear();
		searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId,  
                    KeyEvent event) {  
                  
                // Only the Done action is handled. Returning true consumes it, while false leaves
                // any other action to the default editor handling.
                if(actionId==EditorInfo.IME_ACTION_DONE){  
                      
                    //隐藏软键盘  
                    InputMethodManager imm = (InputMethodManager) v  
                            .getContext().getSystemService(  
                                    Context.INPUT_METHOD_SERVICE);  
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    
					  if (StringUtils.isNotBlank(v.getText().toString())) {
						  // Like the search button, this keyboard path shows the result list and
						  // saves the keyword to history.
						  searchHistoryLayout.setVisibility(View.GONE);
						  btn_clear_history.setVisibility(View.GONE);
						  searchResultListView.setVisibility(View.VISIBLE);
						  WebUtils web = new WebUtils(InfoSearchActivity.this, "info_search");
			                // The keyword is URL-encoded and sent as a form-style body,
			                // keyword=<text>, so spaces and non-ASCII characters reach the server
			                // intact.
			                web.execute("http://app.pellatra.com/search/searchPageAjax.htm", "POST", "keyword="+ StringUtils.urlEncode(v.getText().toString()));
						  saveSearchHistory(v.getText().toString());
					  }
                    return true;  
                }  
                return false;  
            }  
        });
		searchContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
				// Emptying the field swaps back to the history view. Typing non-blank text does
				// not show results; that happens only on Done or the search button.
				if(StringUtils.isBlank(s.toString())) {
					searchResultListView.setVisibility(View.GONE);
					searchHistoryLayout.setVisibility(View.VISIBLE);
					btn_clear_history.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		}); 
		
		//搜索按钮
		tv_search = findViewById(R.id.info_search);
		tv_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				
				Log.i("PellaTra", "onTextChanged"+searchContent.getText().toString());
				// Blank and non-blank input are split into two checks, so the result list and the
				// history view are never both left visible.
				if (StringUtils.isNotBlank(searchContent.getText().toString())) {
					searchHistoryLayout.setVisibility(View.GONE);
					btn_clear_history.setVisibility(View.GONE);
					searchResultListView.setVisibility(View.VISIBLE);
					WebUtils web = new WebUtils(InfoSearchActivity.this, "info_search");
	                web.execute("http://app.pellatra.com/search/searchPageAjax.htm", "POST", "keyword="+ StringUtils.urlEncode(searchContent.getText().toString()));
					
				} 
				if(StringUtils.isBlank(searchContent.getText().toString())){
					searchResultListView.setVisibility(View.GONE);
					searchHistoryLayout.setVisibility(View.VISIBLE);
					btn_clear_history.setVisibility(View.VISIBLE);
				}
				// The no-data message is hidden before the reply arrives. httpCallBack shows it
				// again if the new result list is empty.
				info_no_data.setVisibility(View.GONE);
				//加入历史纪录
				saveSearchHistory(searchContent.getText().toString());
				
				//搜索后隐藏软键盘
				hideSoftInput(searchContent);
				

			}
		});
		
		//返回按钮
		iv_back = findViewById(R.id.info_search_cancel);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				InfoSearchActivity.this.finish();

			}
		});
		
		//搜索结果
		searchResultListView = findViewById(R.id.searchResultList);
		btn_clear_history = findViewById(R.id.btn_clear_history);
		
		//查看搜索结果
		searchResultListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Each row is a map built in httpCallBack with the keys "type", "content" and
				// "id". Only "type" and "id" are read here.
				Map<String, String> map = (Map<String, String>) searchResultListView.getItemAtPosition(position);
				String type = map.get("type");
				String itemId = map.get("id");
				// Only types "4", "5" and "2" open a detail page, each on its own URL with the
				// item id appended. Rows of type "1" or "3" open nothing, but they still reach the
				// history save below.
				if("4".equals(type)) {
					//展讯详情
					Intent i = new Intent();
					i.setClass(InfoSearchActivity.this, NewWebView.class);
					i.putExtra("SourceUrl", "http://app.pellatra.com/information/detail.htm?id="+itemId);
					startActivity(i);
				}
				if ("5".equals(type)) {
					//淘一淘详情
					Intent i = new Intent();
					i.setClass(InfoSearchActivity.this, NewWebView.class);
					i.putExtra("SourceUrl", "http://app.pellatra.com/demand/detail.htm?id="+itemId);
					startActivity(i);
				}
				if("2".equals(type)) {
					//知识详情
					Intent i = new Intent();
					i.setClass(InfoSearchActivity.this, NewWebView.class);
					i.putExtra("SourceUrl", "http://app.pellatra.com/knowledge/detail.htm?id="+itemId);
					startActivity(i);
				}
				
				saveSearchHistory(searchContent.getText().toString());
			}
		});
		
		//搜索历史
		searchHistoryLayout = findViewById(R.id.searchHistoryLayout);
		
		//搜索历史数据显示
		searchHistoryListView = findViewById(R.id.searchHistory);
		
		//查看搜索历史
		searchHistoryListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
				// History rows hold only a "content" key. Putting it back into the field does not
				// start a search; the user still has to press Done or the search button.
				Map<String, String> map = (Map<String, String>) searchHistoryListView.getItemAtPosition(position);
				String keyword = map.get("content");
				searchContent.setText(keyword);
			}
		});
		
		String searchHistory = sharedPreferencesUtils.get("searchHistory");
		// With an empty stored string, split returns one empty element rather than an empty array.
		// That is why the isBlank check below is what actually hides the clear button.
		String[] datas = searchHistory.split(",");
				
		if(datas == null || datas.length == 0 || StringUtils.isBlank(searchHistory)) {
			btn_clear_history.setVisibility(View.GONE);
		}
		
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for(int i = 0; i < datas.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			// Blank pieces are skipped, so an empty entry such as the one from an empty stored
			// string never shows as a row.
			if(StringUtils.isNotBlank(datas[i])) {
				map.put("content", datas[i]);
				list.add(map);
			}
			
		}
		
		SimpleAdapter historyAdapter=new SimpleAdapter(InfoSearchActivity.this,list,R.layout.info_search_result_item,new String[]{"content" },new int[]{R.id.searchItem });   
		
		searchHistoryListView.setAdapter(historyAdapter);
		
		btn_clear_history.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Storing null empties the saved history, and only the list view is hidden, not
				// its adapter. Later switches back to history make searchHistoryLayout visible but
				// leave this list hidden.
				sharedPreferencesUtils.put("searchHistory", null);
				searchHistoryListView.setVisibility(View.GONE);
				btn_clear_history.setVisibility(View.GONE);
			}
		});
		
	}

	@Override
	public void httpCallBack(String result, String whichRequest) {
		// The reply is parsed before the tag is checked, so every response is assumed to be JSON
		// in the JsonResponse<SearchResult> shape.
		JsonResponse<SearchResult> response = JsonUtils.stringToJson(result,
				new TypeToken<JsonResponse<SearchResult>>() {}.getType());

		if ("info_search".equals(whichRequest)) {
			
			if (response.isSuccess()) {
				
				List<SearchResult> resultList = response.getList();
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				
				// An empty or null list shows the no-data message. An empty adapter is still
				// installed, so rows from an earlier search disappear.
				if(resultList == null || resultList.isEmpty()) {
					info_no_data.setVisibility(View.VISIBLE);
					resultList = new ArrayList<SearchResult>();
				}else{
					info_no_data.setVisibility(View.GONE);
				}
				
				Map<String, String> map = null;
				for(SearchResult item : resultList) {
					map = new HashMap<String, String>();
					map.put("type", item.getType());
					String content = item.getContent();
					// Types "1" to "5" each get a bracketed label before the content, for example
					// type "3" with content "X" becomes "[作品] X". Any other type is shown
					// unlabelled.
					if("1".equals(item.getType())) {
						content="["+"艺术家"+"] "+content;
					}
					if("2".equals(item.getType())) {
						content="["+"浏览"+"] "+content;
					}
					if("3".equals(item.getType())) {
						content="["+"作品"+"] "+content;
					}
					if("4".equals(item.getType())) {
						content="["+"展讯"+"] "+content;
					}
					if("5".equals(item.getType())) {
						content="["+"淘①淘"+"] "+content;
					}
					map.put("content", content);
					map.put("id", item.getId());
					list.add(map);
				}
				
				SimpleAdapter resultAdapter=new SimpleAdapter(InfoSearchActivity.this,list,R.layout.info_search_result_item,new String[]{"content" },new int[]{R.id.searchItem });   
				
				searchResultListView.setAdapter(resultAdapter);
			} else {
				// On failure the result list keeps whatever adapter it had, and the server's error
				// message is shown as a toast.
				ToastUtils.show(InfoSearchActivity.this, response.getErrorMessage());
			}
		}
	}
	
	/**
	 * Keeps up to ten distinct keywords in one comma-joined preference string, with the oldest
	 * first. The keyword is compared exactly against each stored entry, and a match means nothing
	 * is written. Otherwise, when ten or more entries exist, everything up to and including the
	 * first comma is dropped before ",keyword" is appended. For example, "a,b,c,d,e,f,g,h,i,j"
	 * plus "k" becomes "b,c,d,e,f,g,h,i,j,k". Without the key, the keyword alone becomes the whole
	 * string.
	 */
	private void saveSearchHistory(String keyword) {
		
		if(sharedPreferencesUtils.isContainsKey("searchHistory")) {
			
			boolean isSaved = false;
			String[] tempArr = sharedPreferencesUtils.get("searchHistory").split(",");
			for(int i = 0; i < tempArr.length; i++) {
				if(tempArr[i].equals(keyword)){
					isSaved = true;
				}
			}
			
			if(!isSaved) {
				String searchHistory = sharedPreferencesUtils.get("searchHistory");
				// A length above 9 means at least ten entries, so removing one before appending
				// keeps the count at ten.
				if(tempArr.length > 9) {
					int index = searchHistory.indexOf(",");
					searchHistory = searchHistory.substring(index+1);
				}
				searchHistory += (","+keyword);
				sharedPreferencesUtils.put("searchHistory", searchHistory);
			}
			
		}else {
			sharedPreferencesUtils.put("searchHistory", keyword);
		}
	}
	
	//隐藏软键盘
	private void hideSoftInput(EditText et){
        // Any failure while hiding the keyboard is only printed, so the search that triggered it
        // is not interrupted.
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
