package com.pellatra.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 消息提示小红点，盖在底部标签按钮上，画在按钮图标的右上方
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

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = Math.min(getWidth() / 2f + offsetX, getWidth() - radius);
		float cy = Math.max(offsetY, radius);
		canvas.drawCircle(cx, cy, radius, paint);
	}
}
