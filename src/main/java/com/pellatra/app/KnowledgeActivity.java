/*
 * A MainActivity page that loads the knowledge URL and then calls resetType with
 * SystemParam.KNOWLEDGE_TYPE_JSON. When offline, it shows a toast and calls refresh() on the next
 * resume.
 */
package com.pellatra.app;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.pellatra.app.utils.NetworkUtils;
import com.pellatra.app.utils.ToastUtils;

import org.json.JSONException;

public class KnowledgeActivity extends MainActivity {
	private boolean isRefresh = false;
	
	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!NetworkUtils.isNetwork(this)){
			ToastUtils.show(this, 
					"连接服务器失败，请检查您的网络");
			isRefresh = true;
		}else{
			loadUrl("http://app.gallery.example/knowledge/index.htm");
			try {
				// markCode is assigned before resetType runs. A JSONException is only printed, and
				// the loaded page stays as it is.
				markCode = "knowledgeTypeVisible";
				resetType(SystemParam.KNOWLEDGE_TYPE_JSON,1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// No connectivity check is made here, so the first resume clears the flag and refreshes
		// even if the device is still offline.
		if(isRefresh){
			isRefresh = false;
			refresh();
		}
	}

}
