/*
 * Shows a list of artwork categories and hands the tapped one back to the calling screen. onCreate
 * reads a target class name from the "classUrl" extra and calls selectType. selectType builds rows
 * from the shared SystemParam.WORKS_TYPE_JSON list. When that list is empty, it starts a GET
 * request instead, and httpCallBack stores the response's "list" array in the shared field.
 * Tapping a row returns result code 500 carrying the category's "name" and "code", then closes the
 * screen.
 */
package com.pellatra.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.WebUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择作品类别
 * @ClassName SelectTypeActivity
 */
public class SelectTypeActivity extends HeaderBar implements HttpRequestCallBack{

	private Intent _intent;
	private JSONArray jsonArray;
	private String address;//跳转地址
	private LinearLayout select_type_linear;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_intent = this.getIntent();
		setContentView(R.layout.select_type);
		address = _intent.getStringExtra("classUrl");
		select_type_linear = findViewById(R.id.select_type_linear);
		init();
		((TextView)findViewById(R.id.title)).setText("类别");
		leftAreaSetShow("true");
		resultOnClick();
		selectType();
	
	}

	private void resultOnClick() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void httpCallBack(String result,String whichRequest) {
		try {
			JSONObject json = new JSONObject(result);
			// The array is stored in the static SystemParam field, so later openings of this
			// screen in the same process find a non-empty list at the length check and skip the
			// request.
			SystemParam.WORKS_TYPE_JSON = json.getJSONArray("list");
			jsonArray = SystemParam.WORKS_TYPE_JSON;
			if(jsonArray.length()>0){
				selectType();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one row per category from the shared list. If the list is empty, it requests the list
	 * from the server instead, and httpCallBack calls this method again once a non-empty list arrives.
	 */
	private void selectType() {
		try {
			if(jsonArray!=null && jsonArray.length()>0){
				jsonArray = SystemParam.WORKS_TYPE_JSON;
			}else{
				jsonArray = SystemParam.WORKS_TYPE_JSON;
			}
			if(jsonArray.length()==0){
				// 类别未加载时从服务器获取，结果在httpCallBack中处理
				WebUtils web = new WebUtils(this,null);
				web.execute(new String[]{"http://app.gallery.example/getArtCategory.htm","GET"});
			}else{
				for(int i=0;i<jsonArray.length();i++){
					TextView tv = new TextView(this);
					final JSONObject category = (JSONObject) jsonArray.get(i);
					// Each row is full width and 100 pixels high, and the margin set below leaves
					// a 10-pixel gap under it.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100); 
					tv.setText(category.getString("name"));
					tv.setTextSize(16);
					tv.setTextColor(getResources().getColor(R.color.grayFont));
					tv.setPadding(40, 0, 40, 0);
					tv.setBackgroundColor(getResources().getColor(R.color.white));
					tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);                  
					layoutParams.setMargins(0, 0, 0, 10);
					tv.setLayoutParams(layoutParams);
					tv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent();
								// The class name from the "classUrl" extra only labels the
								// returned intent. The intent goes back through setResult and is
								// not started here.
								intent.setClassName(SelectTypeActivity.this, address);
								intent.putExtra("name", category.getString("name"));
								intent.putExtra("code", category.getString("code"));
								// The caller recognizes this result by the code 500, not by
								// RESULT_OK.
								setResult(500,intent);
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					select_type_linear.addView(tv);
					select_type_linear.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
