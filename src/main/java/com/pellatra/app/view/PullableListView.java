package com.pellatra.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that tells {@link PullToRefreshLayout} when it may be pulled: down when it is empty or
 * its first item sits at the top, up when it is empty or its last item is fully visible.
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return canPullDown(this);
	}

	@Override
	public boolean canPullUp() {
		return canPullUp(this);
	}

	/** Down when empty or the first item sits at the top (shared with PullableGridView). */
	static boolean canPullDown(AbsListView v) {
		if (v.getCount() == 0 || v.getChildCount() == 0) {
			return true;
		}
		if (v.getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = v.getChildAt(0);
		return first != null && first.getTop() >= v.getListPaddingTop();
	}

	/** Up when empty or the last item is fully visible (shared with PullableGridView). */
	static boolean canPullUp(AbsListView v) {
		if (v.getCount() == 0 || v.getChildCount() == 0) {
			return true;
		}
		if (v.getLastVisiblePosition() != v.getCount() - 1) {
			return false;
		}
		View last = v.getChildAt(v.getChildCount() - 1);
		return last != null && last.getBottom() <= v.getHeight() - v.getListPaddingBottom();
	}
}
