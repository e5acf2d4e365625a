/*
 * Search screen shared by two sources chosen by the sourceName extra: info and mall each pick
 * their own preference key for history and their own results URL, which loadUrl shows in the
 * inherited web area. The keyboard's done action and the search button both load results for
 * non-blank text and pass the text to saveSearchHistory. Clearing the text switches back to the
 * history view. History is one comma-separated string in SharedPreferencesUtils, shown as tags
 * that fill the search box when tapped. Once the history holds 10 entries, the oldest is dropped
 * before a new one is added.
 */
package com.pellatra.app;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellatra.app.tagview.widget.Tag;
import com.pellatra.app.tagview.widget.TagListView;
import com.pellatra.app.tagview.widget.TagView;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.view.PellaTraEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 */

public class SearchActivity extends MainActivity implements HttpRequestCallBack{
	private PellaTraEditText searchContent; // 搜索内容
	private RelativeLayout mainWebViewId;
	private TextView tv_search; // 搜索按钮
	private Button btn_clear_history; // 清空历史纪录按钮
	private ImageView iv_back;// 返回
	/**
	 * Stays as initialised unless sourceName is info or mall; in that case searches also load no
	 * URL.
	 */
	public String searchHistoryName = ""; // 保存搜索记录的key
	private LinearLayout searchHistoryLayout; // 搜索历史记录布局
	private TagListView searchHistoryListView; // 搜索历史
	private SharedPreferencesUtils sharedPreferencesUtils; // 保存搜索纪录
	String sourceName = ""; // 搜索来源
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initWeb();
		setShow("false");
		sourceName = getIntent().getStringExtra("sourceName");
		if("info".equals(sourceName)){
			searchHistoryName = "searchHistory";
		}else if("mall".equals(sourceName)){
			searchHistoryName = "mallSearchHistory";
		}
		sharedPreferencesUtils = new SharedPreferencesUtils(this);
		searchContent = findViewById(R.id.searchContent); // 搜索内容
		searchContent.rightClear();
		mainWebViewId=findViewById(R.id.mainWebViewId);
		/*
		 * 监听软件盘搜索
		 */
		searchContent
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean result = false;
						// Only the done action is handled and consumed, and returning false for
						// other actions leaves them to default handling. Blank text just hides the
						// keyboard.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									v.getWindowToken(), 0);
							if (StringUtils.isNotBlank(v.getText().toString()) ){
								searchHistoryLayout.setVisibility(View.GONE);
								btn_clear_history.setVisibility(View.GONE);
								mainWebViewId.setVisibility(View.VISIBLE);
								if("info".equals(sourceName)){
									loadUrl(  "http://app.example/search/searchList.htm"+
											"?keyword="+StringUtils.urlEncode(searchContent.getText().toString()) );
								}else if("mall".equals(sourceName)){
									loadUrl("http://app.example/mall/list.htm" +
											"?name="+StringUtils.urlEncode(searchContent.getText().toString()));
								}
								// Reached only for non-blank text, so this path never records an
								// empty search.
								saveSearchHistory(searchContent.getText().toString());
							} 
							result = true;
						}
						return result;
					}
				});
		// Reacts only when the text becomes blank, such as after deleting the last character, and
		// brings the history back; typing alone never loads results.
		searchContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			
				if (StringUtils.isBlank(s.toString())) {
					mainWebViewId.setVisibility(View.GONE);
					searchHistoryLayout.setVisibility(View.VISIBLE);
					btn_clear_history.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		tv_search = findViewById(R.id.info_search);
		tv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i("PellaTra","onTextChanged" + searchContent.getText().toString());
				if (StringUtils.isNotBlank(searchContent.getText().toString())) {
					// 搜索查询结果
					searchHistoryLayout.setVisibility(View.GONE);
					btn_clear_history.setVisibility(View.GONE);
					mainWebViewId.setVisibility(View.VISIBLE);
					if("info".equals(sourceName  )){
						loadUrl(
								"http://app.example/search/searchList.htm" + "?keyword="
										+ StringUtils.urlEncode(searchContent.getText().toString()));
					}else if("mall".equals(sourceName)){
						loadUrl("http://app.example/mall/list.htm" +
								"?name="+StringUtils.urlEncode(searchContent.getText().toString()));
					}
				}
				// Blank text shows the history instead of results. In both cases the text then
				// goes to saveSearchHistory and the keyboard is hidden.
				if (StringUtils.isBlank(searchContent.getText().toString())) {
					searchHistoryLayout.setVisibility(View.VISIBLE);
					btn_clear_history.setVisibility(View.VISIBLE);
					mainWebViewId.setVisibility(View.GONE);
				}
				saveSearchHistory(searchContent.getText().toString());
				hideSoftInput(searchContent);

			}
		});

		iv_back = findViewById(R.id.info_search_cancel);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The listeners above read these fields only when they fire, after onCreate has bound them
		// here.
		btn_clear_history = findViewById(R.id.btn_clear_history); // 清空
		searchHistoryLayout = findViewById(R.id.searchHistoryLayout);
		searchHistoryListView = findViewById(R.id.searchHistory); // 搜索历史
		// Tapping a tag only copies its title into the box; the user still has to search to load
		// results.
		searchHistoryListView.setOnTagClickListener(new TagListView.OnTagClickListener() {

			@Override
			public void onTagClick(TagView view, Tag tag) {
				searchContent.setText(tag.getTitle());
			}
		});

		/*
		 * 取得搜索历史记录
		 */
		String searchHistory = sharedPreferencesUtils.get(searchHistoryName);
		// History is one comma-joined string. Blank pieces are skipped, and each tag's id is its
		// index in the split array, so a,,b gives tag a with id 0 and tag b with id 2.
		String[] datas = searchHistory.split(",");
		if (datas == null || datas.length == 0 ||StringUtils.isBlank(searchHistory)) {
			btn_clear_history.setVisibility(View.GONE);
		}
		List<Tag> tags = new ArrayList<Tag>();
		for (int i = 0; i < datas.length	; i++) {
			if(StringUtils.isNotBlank(datas[i])){
				Tag tag = new Tag();
				tag.setId(i);
				tag.setChecked(true);
				tag.setTitle(datas[i]);
				tags.add(tag);
			}
		}
		searchHistoryListView.setTags(tags);

		/*
		 * 清空历史纪录
		 */
		btn_clear_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stores null under the key and hides the tag list and button; the tags already
				// set are not removed from the list.
				sharedPreferencesUtils.put(searchHistoryName, null);
				searchHistoryListView.setVisibility(View.GONE);
				btn_clear_history.setVisibility(View.GONE);
			}
		});
	}

	/*
	 * 保存搜索记录，最多保留10条
	 */
	private void saveSearchHistory(String keyword) {
		// Appends the keyword unless an identical entry already exists. When the stored string
		// splits into 10 or more entries, the text up to the first comma is cut off first, so
		// a,b,c,d,e,f,g,h,i,j plus k becomes b,c,d,e,f,g,h,i,j,k. With no stored key, the keyword
		// alone is saved.
		boolean isSaved = false;
		if (sharedPreferencesUtils.isContainsKey(searchHistoryName)) {
			String[] tempArr = sharedPreferencesUtils.get(searchHistoryName)
					.split(",");
			for (int i = 0; i < tempArr.length; i++) {
				if (tempArr[i].equals(keyword)) {
					isSaved = true;
				}
			}
			if (!isSaved) {
				String searchHistory = sharedPreferencesUtils.get(searchHistoryName);
				if (tempArr.length > 9) {
					searchHistory = searchHistory.substring(searchHistory
							.indexOf(",") + 1);
				}
				searchHistory = searchHistory + "," + keyword;
				sharedPreferencesUtils.put(searchHistoryName, searchHistory);
			}
		} else {
			sharedPreferencesUtils.put(searchHistoryName, keyword);
		}
	}
	
	/**
	 * 隐藏软件盘
	 * @param et
	 */
	private void hideSoftInput(EditText et){
		// Anything thrown while hiding the keyboard is caught and printed, so the click handler
		// that calls this still finishes.
		try{    
		    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(et.getWindowToken(),0);
		}catch(Throwable t){
		    t.printStackTrace();
		}
	}
}
