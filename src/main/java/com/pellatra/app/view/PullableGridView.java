package com.pellatra.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that tells {@link PullToRefreshLayout} when it may be pulled: down when it is empty or
 * its first row sits at the top, up when it is empty or its last row is fully visible.
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context) {
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return PullableListView.canPullDown(this);
	}

	@Override
	public boolean canPullUp() {
		return PullableListView.canPullUp(this);
	}
}
