/*
 * Shows images, and optionally the background, through RoundedDrawable wrappers, so corner radius,
 * border width and color, scale type and oval shape are applied to the drawable rather than the
 * view. Each image setter wraps its input as sourceDrawable, pushes the current settings into it
 * through applyToDrawable, then hands it to the parent, and LayerDrawables are walked layer by
 * layer. The parent's scale type is forced to FIT_XY for all types except MATRIX, while the
 * requested type is kept in mScaleType. Background wrapping happens only when the useBackground
 * attribute is true.
 */
package com.meldaro.mobile.zanlife.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;

import com.android.volley.toolbox.NetworkImageView;
import com.meldaro.mobile.zanlife.StyleableIds;
import com.meldaro.mobile.zanlife.drawable.RoundedDrawable;

/**
 * 圆角图片
 *
 */
public class RoundedImageView extends NetworkImageView {
	/**
	 * Indexed by the integer value of styled attribute 0, so the order must match that attribute's
	 * values; for example, value 6 selects CENTER_CROP.
	 */
	private static final ScaleType[] scaleTypes = { ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START,
			ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE };

	private float cornerRadius = 0;
	private float borderWidth = 0;
	private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);

	private ScaleType mScaleType;
	private boolean oval = false;

	private boolean useBackground = false;

	private Drawable mBackgroundDrawable;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Indices 0 to 5 are read below as scale type, corner radius, border width, border color,
		// use background and oval.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.roundedImageView, defStyle, 0);

		int index = a.getInt(0, -1);
		if (index >= 0) {
			setScaleType(scaleTypes[index]);
		} else {
			// default scaletype to FIT_CENTER
			setScaleType(ScaleType.FIT_CENTER);
		}
		// A missing dimension yields the default -1, which the checks below clamp to 0.
		cornerRadius = a.getDimensionPixelSize(1, -1);
		borderWidth = a.getDimensionPixelSize(2, -1);

		if (cornerRadius < 0)
			cornerRadius = 0f;
		if (borderWidth < 0)
			borderWidth = 0;

		borderColor = a.getColorStateList(3);
		if (borderColor == null)
			borderColor = ColorStateList.valueOf(Color.BLACK);

		useBackground = a.getBoolean(4, false);
		oval = a.getBoolean(5, false);

		//设置图像显示
		applyImageDrawable();

		//设置背景
		updateBackground(true);

		// Recycled only after all attributes have been read from it.
		a.recycle();
	}

	/**
	 * Passes false, so an already wrapped background is restyled rather than wrapped again.
	 */
	public final void enableOval() {
		oval = true;
		applyImageDrawable();
		updateBackground(false);
		invalidate();
	}

	@Override
	public ScaleType getScaleType() {
		// Returns the requested type, not the FIT_XY that may have been given to the parent.
		return mScaleType;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	public void setBackground(Drawable background) {
		// Routed through setBackgroundDrawable so both background setters wrap the same way.
		setBackgroundDrawable(background);
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable background) {
		// The background is wrapped before the parent call, so the parent receives the
		// RoundedDrawable when useBackground is true.
		mBackgroundDrawable = background;
		//设置背景
		updateBackground(true);
		//设置背景
		super.setBackgroundDrawable(mBackgroundDrawable);
	}

	/**
	 * The wrapped image currently given to the parent; imageResId is the last resource id, reset
	 * to 0 when a bitmap or drawable is set.
	 */
	private Drawable sourceDrawable;
	private int imageResId;

	@Override
	public void setImageBitmap(Bitmap bm) {
		imageResId = 0;
		sourceDrawable = RoundedDrawable.fromBitmap(bm);
		//设置图像显示
		applyImageDrawable();
		//父类指向Bitmap图片，转变为 Drawable
		super.setImageDrawable(sourceDrawable);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		imageResId = 0;
		sourceDrawable = RoundedDrawable.fromDrawable(drawable);//把drawable纳入rounded drawable 也包裹起来
		//设置图像显示
		applyImageDrawable();
		//父类指向Drawable图片
		super.setImageDrawable(sourceDrawable);
	}

	@Override
	public void setImageResource(int resId) {
		// Setting the same resource again does nothing; since bitmap and drawable setters reset
		// the id to 0, a resource can be set again after them.
		if (imageResId != resId) {
			imageResId = resId;
			sourceDrawable = loadDrawableFromResource();
			//设置图像显示
			applyImageDrawable();
	//父类指向Drawable图片
			super.setImageDrawable(sourceDrawable);
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		// The drawable loaded by the parent is passed through setImageDrawable so it is wrapped
		// and styled like other sources.
		setImageDrawable(getDrawable());
	}

	private Drawable loadDrawableFromResource() {
		Resources resources = getResources();
		Drawable d = null;
		//图片ID不为0时通过ID得到Drawable，找不到则清除ID；最后包装为RoundedDrawable
		if (resources != null) {
			if (imageResId != 0) {
				try {
					d = resources.getDrawable(imageResId);
				} catch (Exception e) {
					Log.w("RoundedImageView", "Unable to find resource: " + imageResId, e);
					// After a failed lookup, d stays null and the id is cleared, so a later call
					// with the same id retries.
					imageResId = 0;
				}
			}
			d = RoundedDrawable.fromDrawable(d);
		}
		// Null when no Resources object is available.
		return d;
	}

	private void applyImageDrawable() {
		applyToDrawable(sourceDrawable);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		assert scaleType != null;

		// An unchanged type returns early, skipping the restyling and invalidate.
		if (mScaleType != scaleType) {
			mScaleType = scaleType;

			// Every type except MATRIX stretches to FIT_XY; RoundedDrawable gets
			// the real mScaleType through applyToDrawable.
			switch (scaleType) {
			case CENTER:
			case CENTER_CROP:
			case CENTER_INSIDE:
			case FIT_CENTER:
			case FIT_END:
			case FIT_START:
			case FIT_XY:
				super.setScaleType(ScaleType.FIT_XY);
				break;
			default:
				super.setScaleType(scaleType);
				break;
			}
			//设置图像显示
			applyImageDrawable();
			//设置背景
			updateBackground(false);
			invalidate();
		}
	}

	/**
	 * 仅在背景模式下处理背景；transform 为 true 时先将背景包装为 RoundedDrawable，再应用圆角属性
	 */
	private void updateBackground(boolean transform) {
		if (!useBackground) {
			return;
		}
		if (transform) {
			mBackgroundDrawable = RoundedDrawable.fromDrawable(mBackgroundDrawable);
		}
		applyToDrawable(mBackgroundDrawable);
	}

	private void applyToDrawable(Drawable d) {
		// Null drawables, such as no image yet, are ignored.
		if (d == null)
			return;
		//RoundedDrawable 直接应用属性
		if (d instanceof RoundedDrawable) {

			((RoundedDrawable) d).setScaleType(mScaleType).setCornerRadius(cornerRadius).setBorderWidth(borderWidth)
					.setBorderColor(borderColor).setOval(oval);

		}//层Drawable 逐层处理
		else if (d instanceof LayerDrawable) {
			LayerDrawable ld = (LayerDrawable) d;
			int count = ld.getNumberOfLayers();
			// The recursion reaches nested LayerDrawables; layers that are neither type are left
			// untouched.
			for (int i = 0; i < count; i++) {
				//再次执行自身方法传入层Drawable中的Drawable
				applyToDrawable(ld.getDrawable(i));
			}
		}

	}
}
