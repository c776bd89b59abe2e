/*
 * Draws the bitmap by filling a shape with a BitmapShader rather than clipping the canvas.
 * updateShaderMatrix runs on bounds, scale-type and border-width changes. It maps the bitmap into
 * the bounds minus the border and sets drawRect and borderRect. draw then fills drawRect as a
 * rounded rectangle or an oval and strokes borderRect. The border color follows the drawable state
 * when its ColorStateList is stateful, and every setter returns this for chaining.
 */
package com.meldaro.mobile.zanlife.drawable;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView.ScaleType;

/**
 * 圆角图片 Drawable: draws a bitmap clipped to rounded corners or an oval, with an optional border.
 * CENTER_CROP and FIT_CENTER are honoured; every other scale type stretches like FIT_XY.
 */
public class RoundedDrawable extends Drawable {
	/**
	 * Kept for the intrinsic size; the pixels are drawn through the shader.
	 */
	private final Bitmap bitmap;
	private final RectF bitmapRect;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	/** Where the bitmap shows, inside the border. */
	private final RectF drawRect = new RectF();
	/** Centre line of the border stroke. */
	private final RectF borderRect = new RectF();

	private ScaleType scaleType = ScaleType.FIT_CENTER;
	private float cornerRadius = 0;
	private float borderWidth = 0;
	private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
	private boolean oval = false;

	public RoundedDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		// The source rectangle in bitmap pixels, mapped into the bounds by shaderMatrix.
		bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// CLAMP repeats the edge pixels. For the three cases in updateShaderMatrix, drawRect never
		// reaches past the mapped bitmap.
		bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(borderColor.getDefaultColor());
	}

	public static RoundedDrawable fromBitmap(Bitmap bitmap) {
		return bitmap == null ? null : new RoundedDrawable(bitmap);
	}

	/**
	 * Wraps a drawable: a RoundedDrawable is returned as is, the layers of a LayerDrawable are
	 * wrapped one by one, and a drawable without an intrinsic size (such as a ColorDrawable) is
	 * returned unchanged.
	 */
	public static Drawable fromDrawable(Drawable drawable) {
		if (drawable == null || drawable instanceof RoundedDrawable) {
			return drawable;
		}
		if (drawable instanceof LayerDrawable) {
			LayerDrawable ld = (LayerDrawable) drawable;
			for (int i = 0; i < ld.getNumberOfLayers(); i++) {
				// Replaces each layer in place, so the same LayerDrawable comes back with its
				// layers wrapped.
				ld.setDrawable(i, fromDrawable(ld.getDrawable(i)));
			}
			return ld;
		}
		Bitmap bm = toBitmap(drawable);
		return bm == null ? drawable : new RoundedDrawable(bm);
	}

	private static Bitmap toBitmap(Drawable drawable) {
		// An existing bitmap is reused as it is.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// For example, a ColorDrawable reports -1, so it cannot be rendered and is returned
		// unwrapped by fromDrawable.
		if (width <= 0 || height <= 0) {
			return null;
		}
		// Renders the drawable once at its intrinsic size, and this sets its bounds to that size.
		// Later changes to the drawable do not reach the copy.
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bm;
	}

	/**
	 * Null, which a RoundedImageView made in code passes before its first setScaleType, means
	 * FIT_CENTER.
	 */
	public RoundedDrawable setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType != null ? scaleType : ScaleType.FIT_CENTER;
		updateShaderMatrix();
		return this;
	}

	public RoundedDrawable setCornerRadius(float radius) {
		cornerRadius = radius;
		// The radius only affects drawing, not the matrix, so invalidating is enough.
		invalidateSelf();
		return this;
	}

	public RoundedDrawable setBorderWidth(float width) {
		borderWidth = width;
		// A wider border shrinks the area inside it, so the matrix and both rectangles are
		// recomputed.
		borderPaint.setStrokeWidth(width);
		updateShaderMatrix();
		return this;
	}

	public RoundedDrawable setBorderColor(ColorStateList colors) {
		// Null gives a transparent border: the width still insets the image but no stroke is
		// visible.
		borderColor = colors != null ? colors : ColorStateList.valueOf(Color.TRANSPARENT);
		// Takes the color for the current state at once instead of waiting for the next state
		// change.
		borderPaint.setColor(borderColor.getColorForState(getState(), borderColor.getDefaultColor()));
		invalidateSelf();
		return this;
	}

	public RoundedDrawable setOval(boolean oval) {
		this.oval = oval;
		invalidateSelf();
		return this;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		updateShaderMatrix();
	}

	private void updateShaderMatrix() {
		RectF inner = new RectF(getBounds());
		// Example: bounds 100x100 with borderWidth 4 give inner 92x92 starting at (4,4).
		inner.inset(borderWidth, borderWidth);
		shaderMatrix.reset();
		if (scaleType == ScaleType.CENTER_CROP) {
			// The larger ratio fills inner and crops the overflow. Example: a 200x100 bitmap in
			// that 92x92 inner gives scale max(0.46, 0.92) = 0.92, an image of 184x92, shifted to
			// x = 4 + (92 - 184) / 2 = -42.
			float scale = Math.max(inner.width() / bitmapRect.width(), inner.height() / bitmapRect.height());
			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate(inner.left + (inner.width() - bitmapRect.width() * scale) / 2,
					inner.top + (inner.height() - bitmapRect.height() * scale) / 2);
			drawRect.set(inner);
		} else if (scaleType == ScaleType.FIT_CENTER) {
			shaderMatrix.setRectToRect(bitmapRect, inner, Matrix.ScaleToFit.CENTER);
			// drawRect shrinks to the scaled bitmap, so the shape and border fit the image. The
			// same 200x100 bitmap becomes 92x46 at top 4 + 23 = 27.
			shaderMatrix.mapRect(drawRect, bitmapRect);
		} else {
			// FILL scales each axis on its own, so the image stretches to fill inner.
			shaderMatrix.setRectToRect(bitmapRect, inner, Matrix.ScaleToFit.FILL);
			drawRect.set(inner);
		}
		bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
		borderRect.set(drawRect);
		// Expanded by half the stroke, so the stroke's inner edge meets drawRect. With CENTER_CROP
		// its outer edge then lies on the bounds.
		borderRect.inset(-borderWidth / 2, -borderWidth / 2);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (oval) {
			// Fills drawRect, so the result is a circle only when drawRect is square.
			canvas.drawOval(drawRect, bitmapPaint);
			if (borderWidth > 0) {
				canvas.drawOval(borderRect, borderPaint);
			}
		} else {
			canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, bitmapPaint);
			if (borderWidth > 0) {
				// The stroke's centre line is borderWidth / 2 outside the image edge, so its
				// radius grows by the same amount to stay concentric. For example, radius 10 with
				// border 4 gives 12, and square corners stay square.
				float r = cornerRadius > 0 ? cornerRadius + borderWidth / 2 : 0;
				canvas.drawRoundRect(borderRect, r, r, borderPaint);
			}
		}
	}

	@Override
	public boolean isStateful() {
		// Only the border color changes with state, so a fixed color makes state changes
		// irrelevant.
		return borderColor.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] state) {
		int color = borderColor.getColorForState(state, borderColor.getDefaultColor());
		// Returning false reports no visible change, so no redraw is requested.
		if (color == borderPaint.getColor()) {
			return false;
		}
		borderPaint.setColor(color);
		return true;
	}

	@Override
	public int getIntrinsicWidth() {
		// The bitmap's pixel size; the border is not added.
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha applies to the bitmap only; the border keeps its full color.
		bitmapPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// Like alpha, the filter does not reach the border.
		bitmapPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Rounded corners and ovals always leave transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}
}
