/*
 * Draws a red dot with a 4 dp radius and shrinks to the dot's size when it is placed in a
 * FrameLayout. setLayoutParams rewrites the FrameLayout params it receives, and onDraw centres the
 * circle in whatever size results.
 */
package com.pellatra.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 消息提示小红点，和底部标签按钮同在一个FrameLayout里，只占圆点大小，放在按钮图标的右上方
 */
public class CircleView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final float radius;

	private final float offsetX;

	private final float offsetY;

	public CircleView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 4 * density;
		offsetX = 12 * density;
		offsetY = 8 * density;
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
	}

	/** 以默认参数(铺满)加入FrameLayout时：改为圆点大小，圆心在顶部中线右侧offsetX、距顶offsetY处 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Params of any other layout type pass through unchanged. FrameLayout params are changed
		// in place, overriding whatever width, height and gravity the caller set.
		if (params instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
			// Example at density 2: the radius is 8 px, so the view is 16x16. A left margin of 24
			// moves it 24 px right of the horizontal centre, and a top margin of 16-8=8 puts the
			// dot's centre 16 px below the top.
			lp.width = lp.height = Math.round(2 * radius);
			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			lp.setMargins(Math.round(offsetX), Math.round(offsetY - radius), 0, 0);
		}
		super.setLayoutParams(params);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
