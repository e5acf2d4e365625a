/*
 * Draws a bitmap clipped to a circle by filling a circle with a BitmapShader. The constructor
 * fixes the bitmap's dimensions. onBoundsChange rebuilds the shader matrix whenever the bounds
 * change, and draw paints a circle sized by the bounds' shorter side. Bounds must therefore be set
 * before drawing, or the image is neither scaled nor centred.
 */
package com.pellatra.app.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 把Bitmap画成圆形（取居中的正方形部分），用于头像
 */
public class CircleImageDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final BitmapShader shader;

	private final Matrix matrix = new Matrix();

	/**
	 * The bitmap's shorter side. It serves as both intrinsic dimensions and as the base for
	 * scaling.
	 */
	private final int size;

	private final int bitmapWidth;

	private final int bitmapHeight;

	public CircleImageDrawable(Bitmap bitmap) {
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		size = Math.min(bitmapWidth, bitmapHeight);
		// With CLAMP, any area outside the bitmap repeats its edge pixels. The scaling below makes
		// the bitmap's shorter side equal the diameter, so the circle stays covered.
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// 缩放使图片短边填满bounds的短边，并居中
		float diameter = Math.min(bounds.width(), bounds.height());
		// A zero size would divide by zero. Example: a 200x100 bitmap in 50x80 bounds gives
		// diameter 50, scale 0.5 and a 100x50 image. Its translation (25-50, 40-25) = (-25, 15)
		// centres it on the bounds' centre (25, 40).
		float scale = size == 0 ? 1f : diameter / size;
		matrix.reset();
		matrix.setScale(scale, scale);
		matrix.postTranslate(bounds.exactCenterX() - bitmapWidth * scale / 2f,
				bounds.exactCenterY() - bitmapHeight * scale / 2f);
		shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float radius = Math.min(bounds.width(), bounds.height()) / 2f;
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the corners outside the circle stay transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
