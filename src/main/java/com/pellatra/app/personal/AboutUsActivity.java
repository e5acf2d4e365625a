/*
 * Shows the about screen: it sets the title and a version line built from getVersionName(), then
 * calls init() and leftAreaSetShow("true") before wiring backLayout.
 */
package com.pellatra.app.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellatra.app.R;
import com.pellatra.app.interfaces.HeaderBar;

/**
 * 关于我们
 */
public class AboutUsActivity extends HeaderBar {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		((TextView) findViewById(R.id.title)).setText("关于我们");
		((TextView) findViewById(R.id.version)).setText("版本号：" + getVersionName());
		init();
		leftAreaSetShow("true");
		// Tapping backLayout only finishes this activity, which returns to the screen that started
		// it.
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
