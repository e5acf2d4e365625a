/*
 * Lays tag views out left to right and starts a new row when the next tag would pass the width,
 * and passes taps to one optional listener. setTags and addTag build the children. onMeasure and
 * onLayout run the same wrapping walk: the first adds up row heights to get this view's height,
 * and the second places each child using the measured sizes the first one stored.
 */
package com.pellatra.app.tagview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellatra.app.R;

import java.util.List;

/**
 * A layout that lays its {@link TagView}s out in rows, wrapping to the next row when one is full,
 * and reports a tap on a tag.
 */
public class TagListView extends ViewGroup {

	public interface OnTagClickListener {
		void onTagClick(TagView view, Tag tag);
	}

	private OnTagClickListener onTagClickListener;

	public TagListView(Context context) {
		super(context);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		onTagClickListener = listener;
	}

	/**
	 * This replaces all current children, so calling it again does not duplicate tags; an empty
	 * list leaves the view empty.
	 */
	public void setTags(List<Tag> tags) {
		removeAllViews();
		for (Tag tag : tags) {
			addTag(tag);
		}
	}

	public void addTag(final Tag tag) {
		final TagView view = (TagView) LayoutInflater.from(getContext()).inflate(R.layout.tag, this, false);
		view.setText(tag.getTitle());
		// The Tag is also stored as the view's tag object, so it can be read back from the TagView
		// alone.
		view.setTag(tag);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap does nothing.
				if (onTagClickListener != null) {
					onTagClickListener.onTagClick(view, tag);
				}
			}
		});
		addView(view);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 test keeps a child wider than the row on a row of its own instead of
			// leaving an empty row above it. For example, with width 100 and tags 60 then 50, the
			// 60 tag goes at x 0, and 60 + 50 > 100 moves the 50 tag to the next row.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The width always takes the spec's full size. The height is the sum of all row heights,
		// fitted to the parent's spec by resolveSize.
		setMeasuredDimension(width, resolveSize(y + rowHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > 0 && x + w > width) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
