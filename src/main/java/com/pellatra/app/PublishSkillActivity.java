/*
 * Shows the skill publishing layout, and closes this screen when the view wired to close is
 * tapped.
 */
package com.pellatra.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class PublishSkillActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_skill);
	}
	
	public void close(View v){
		finish();
	}
}
