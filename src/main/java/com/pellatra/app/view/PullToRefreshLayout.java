package com.pellatra.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellatra.app.R;

/**
 * A layout that adds pull-down-to-refresh and pull-up-to-load-more to one {@link Pullable} content
 * view (a {@link PullableListView} or {@link PullableGridView}).
 *
 * <p>Its children are, in order, a refresh head ({@code @layout/refresh_head}), the content view and a
 * load-more foot ({@code @layout/load_more}).
 *
 * <p>Dragging down while the content {@link Pullable#canPullDown() can be pulled down} moves the head
 * into view; releasing it past the head's height calls {@link OnRefreshListener#onRefresh}, and the
 * head stays shown until {@link #refreshFinish(int)}. Dragging up while the content
 * {@link Pullable#canPullUp() can be pulled up} does the same with the foot and
 * {@link OnRefreshListener#onLoadMore}, until {@link #loadmoreFinish(int, boolean)}.
 */
public class PullToRefreshLayout extends RelativeLayout {

	/** Result for {@link #refreshFinish(int)} and {@link #loadmoreFinish(int, boolean)}: success. */
	public static final int SUCCEED = 0;
	/** Result for {@link #refreshFinish(int)} and {@link #loadmoreFinish(int, boolean)}: failure. */
	public static final int FAIL = 1;

	/** Callbacks fired when a pull is released past its threshold. */
	public interface OnRefreshListener {
		/** The head was pulled down and released; call {@link PullToRefreshLayout#refreshFinish(int)} when done. */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** The foot was pulled up and released; call {@link PullToRefreshLayout#loadmoreFinish(int, boolean)} when done. */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	// States
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/** How long the refresh / load result text stays shown before the head or foot slides away. */
	private static final long FINISH_DELAY_MS = 500;
	/** Interval between two steps of the slide-back animation. */
	private static final long STEP_MS = 10;
	/** Pull distance (dp) after which the content no longer receives the gesture. */
	private static final int CANCEL_CHILD_DP = 8;
	/** Head / foot height (dp) used when they have not been measured yet. */
	private static final int DEFAULT_DIST_DP = 50;

	private static final String TEXT_PULL_TO_REFRESH = "下拉刷新";
	private static final String TEXT_RELEASE_TO_REFRESH = "释放立即刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";
	private static final String TEXT_REFRESH_SUCCEED = "刷新成功";
	private static final String TEXT_REFRESH_FAIL = "刷新失败";
	private static final String TEXT_PULLUP_TO_LOAD = "上拉加载更多";
	private static final String TEXT_RELEASE_TO_LOAD = "释放立即加载";
	private static final String TEXT_LOADING = "正在加载...";
	private static final String TEXT_LOAD_SUCCEED = "加载成功";
	private static final String TEXT_LOAD_FAIL = "加载失败";
	private static final String TEXT_NO_MORE = "没有更多了";

	private int state = INIT;
	private OnRefreshListener listener;

	private View headView;
	private View contentView;
	private View footView;
	private TextView headStateText;
	private View headProgress;
	private TextView footStateText;
	private View footProgress;

	/** Head offset, >= 0. */
	private float pullDownY = 0;
	/** Foot offset, <= 0. */
	private float pullUpY = 0;
	private float refreshDist;
	private float loadmoreDist;

	private float lastY;
	/** 0 while a single pointer is down; -1 after a second pointer went down or up (skip one move). */
	private int events;
	private boolean allowPullDown = true;
	private boolean allowPullUp = true;
	private boolean touching;
	/** True once the content was sent a cancel during the current gesture. */
	private boolean childCancelled;

	/** When true no new pull starts (set while data is loading or absent). */
	private boolean notPull;
	/** Set by {@link #loadmoreFinish(int, boolean)}: false shows "no more" in the idle foot. */
	private boolean hasMore = true;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean animating;

	private final Runnable backStep = new Runnable() {
		@Override
		public void run() {
			stepBack();
		}
	};

	private final Runnable refreshDone = new Runnable() {
		@Override
		public void run() {
			changeState(DONE);
			if (!touching) {
				startBack();
			}
		}
	};

	private final Runnable loadDone = new Runnable() {
		@Override
		public void run() {
			changeState(DONE);
			if (!touching) {
				startBack();
			}
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
		init();
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		refreshDist = dp(DEFAULT_DIST_DP);
		loadmoreDist = dp(DEFAULT_DIST_DP);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * @param notPull true to stop new pulls from starting (a pull already under way still finishes);
	 *                false to allow pulling again
	 */
	public void notPull(boolean notPull) {
		this.notPull = notPull;
	}

	/**
	 * Ends a refresh started by {@link OnRefreshListener#onRefresh}: shows the result briefly, then
	 * hides the head. Does nothing when no refresh is under way.
	 *
	 * @param result {@link #SUCCEED} or {@link #FAIL}
	 */
	public void refreshFinish(int result) {
		if (state != REFRESHING) {
			return;
		}
		setVisible(headProgress, false);
		setText(headStateText, result == SUCCEED ? TEXT_REFRESH_SUCCEED : TEXT_REFRESH_FAIL);
		handler.removeCallbacks(refreshDone);
		if (pullDownY > 0) {
			handler.postDelayed(refreshDone, FINISH_DELAY_MS);
		} else {
			refreshDone.run();
		}
	}

	/**
	 * Ends a load started by {@link OnRefreshListener#onLoadMore}: shows the result briefly, then
	 * hides the foot. When no load is under way only {@code hasMore} is recorded.
	 *
	 * @param result  {@link #SUCCEED} or {@link #FAIL}
	 * @param hasMore false when the last page has been reached; the foot then reads "no more"
	 */
	public void loadmoreFinish(int result, boolean hasMore) {
		this.hasMore = hasMore;
		if (state != LOADING) {
			if (state != RELEASE_TO_LOAD) {
				setText(footStateText, hasMore ? TEXT_PULLUP_TO_LOAD : TEXT_NO_MORE);
			}
			return;
		}
		setVisible(footProgress, false);
		String text;
		if (result != SUCCEED) {
			text = TEXT_LOAD_FAIL;
		} else {
			text = hasMore ? TEXT_LOAD_SUCCEED : TEXT_NO_MORE;
		}
		setText(footStateText, text);
		handler.removeCallbacks(loadDone);
		if (pullUpY < 0) {
			handler.postDelayed(loadDone, FINISH_DELAY_MS);
		} else {
			loadDone.run();
		}
	}

	// ------------------------------------------------------------------ children

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		headView = getChildAt(0);
		contentView = getChildAt(1);
		footView = getChildAt(2);
		headStateText = headView.findViewById(R.id.state_tv);
		headProgress = headView.findViewById(R.id.refreshing_icon);
		footStateText = footView.findViewById(R.id.loadstate_tv);
		footProgress = footView.findViewById(R.id.loading_icon);
		changeState(state);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headView != null && headView.getMeasuredHeight() > 0) {
			refreshDist = headView.getMeasuredHeight();
		}
		if (footView != null && footView.getMeasuredHeight() > 0) {
			loadmoreDist = footView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (contentView == null) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop() + (int) (pullDownY + pullUpY);
		int contentHeight = contentView.getMeasuredHeight();
		headView.layout(left, top - headView.getMeasuredHeight(),
				left + headView.getMeasuredWidth(), top);
		contentView.layout(left, top, left + contentView.getMeasuredWidth(), top + contentHeight);
		footView.layout(left, top + contentHeight, left + footView.getMeasuredWidth(),
				top + contentHeight + footView.getMeasuredHeight());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(backStep);
		animating = false;
	}

	// ------------------------------------------------------------------ touch

	private boolean contentCanPullDown() {
		return contentView instanceof Pullable && ((Pullable) contentView).canPullDown();
	}

	private boolean contentCanPullUp() {
		return contentView instanceof Pullable && ((Pullable) contentView).canPullUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView == null || (notPull && pullDownY == 0 && pullUpY == 0 && !touching)) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			touching = true;
			childCancelled = false;
			stopBack();
			events = 0;
			allowPullDown = true;
			allowPullUp = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			events = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (events == 0) {
				float dy = (ev.getY() - lastY) / resistance();
				if (pullDownY > 0 || (!notPull && allowPullDown && state != LOADING && contentCanPullDown())) {
					pullDownY += dy;
					if (pullDownY < 0) {
						pullDownY = 0;
						allowPullDown = false;
						allowPullUp = true;
					}
					float max = Math.max(getMeasuredHeight() - 1, 0);
					if (pullDownY > max) {
						pullDownY = max;
					}
				} else if (pullUpY < 0 || (!notPull && allowPullUp && state != REFRESHING && contentCanPullUp())) {
					pullUpY += dy;
					if (pullUpY > 0) {
						pullUpY = 0;
						allowPullDown = true;
						allowPullUp = false;
					}
					float min = -Math.max(getMeasuredHeight() - 1, 0);
					if (pullUpY < min) {
						pullUpY = min;
					}
				} else {
					allowPullDown = true;
					allowPullUp = true;
				}
			} else {
				events = 0;
			}
			lastY = ev.getY();
			updatePullState();
			if (pullDownY != 0 || pullUpY != 0) {
				requestLayout();
			}
			if (pullDownY + Math.abs(pullUpY) > dp(CANCEL_CHILD_DP)) {
				// The gesture is a pull now: the content must not scroll or click.
				if (!childCancelled) {
					childCancelled = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (listener != null) {
					listener.onLoadMore(this);
				}
			}
			startBack();
			if (childCancelled) {
				return true;
			}
			break;
		default:
			break;
		}
		if (childCancelled) {
			return true;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	/** Pulling gets harder the further the head or foot already is from its rest position. */
	private float resistance() {
		float h = getMeasuredHeight();
		if (h <= 0) {
			return 2f;
		}
		double angle = Math.PI / 2 / h * (pullDownY + Math.abs(pullUpY));
		angle = Math.min(angle, Math.PI / 2 * 0.95);
		return (float) (2 + 2 * Math.tan(angle));
	}

	private void updatePullState() {
		if (pullDownY > 0) {
			if (state == INIT && pullDownY >= refreshDist) {
				changeState(RELEASE_TO_REFRESH);
			} else if (state == RELEASE_TO_REFRESH && pullDownY < refreshDist) {
				changeState(INIT);
			}
		} else if (state == RELEASE_TO_REFRESH) {
			changeState(INIT);
		}
		if (pullUpY < 0) {
			if (state == INIT && -pullUpY >= loadmoreDist) {
				changeState(RELEASE_TO_LOAD);
			} else if (state == RELEASE_TO_LOAD && -pullUpY < loadmoreDist) {
				changeState(INIT);
			}
		} else if (state == RELEASE_TO_LOAD) {
			changeState(INIT);
		}
	}

	// ------------------------------------------------------------------ slide back

	private void startBack() {
		if (!animating) {
			animating = true;
			handler.post(backStep);
		}
	}

	private void stopBack() {
		animating = false;
		handler.removeCallbacks(backStep);
	}

	private void stepBack() {
		if (!animating) {
			return;
		}
		// While refreshing / loading the head / foot rests fully shown (or as far as the user left it).
		float downTarget = state == REFRESHING ? Math.min(pullDownY, refreshDist) : 0;
		float upTarget = state == LOADING ? Math.max(pullUpY, -loadmoreDist) : 0;
		pullDownY = approach(pullDownY, downTarget);
		pullUpY = approach(pullUpY, upTarget);
		requestLayout();
		if (pullDownY == downTarget && pullUpY == upTarget) {
			animating = false;
			if (pullDownY == 0 && pullUpY == 0 && (state == DONE || state == RELEASE_TO_REFRESH
					|| state == RELEASE_TO_LOAD)) {
				changeState(INIT);
			}
		} else {
			handler.postDelayed(backStep, STEP_MS);
		}
	}

	private float approach(float value, float target) {
		float distance = Math.abs(value - target);
		if (distance == 0) {
			return target;
		}
		float step = Math.max(dp(4), distance / 4);
		if (step >= distance) {
			return target;
		}
		return value > target ? value - step : value + step;
	}

	// ------------------------------------------------------------------ views

	private void changeState(int to) {
		state = to;
		switch (to) {
		case INIT:
			setVisible(headProgress, false);
			setText(headStateText, TEXT_PULL_TO_REFRESH);
			setVisible(footProgress, false);
			setText(footStateText, hasMore ? TEXT_PULLUP_TO_LOAD : TEXT_NO_MORE);
			break;
		case RELEASE_TO_REFRESH:
			setText(headStateText, TEXT_RELEASE_TO_REFRESH);
			break;
		case REFRESHING:
			setVisible(headProgress, true);
			setText(headStateText, TEXT_REFRESHING);
			break;
		case RELEASE_TO_LOAD:
			setText(footStateText, TEXT_RELEASE_TO_LOAD);
			break;
		case LOADING:
			setVisible(footProgress, true);
			setText(footStateText, TEXT_LOADING);
			break;
		default:
			break;
		}
	}

	private static void setText(TextView view, String text) {
		if (view != null) {
			view.setText(text);
		}
	}

	private static void setVisible(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private float dp(int value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
