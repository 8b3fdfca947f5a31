/*
 * Draws the image clipped to a circle and then strokes up to two rings around it. The radius comes
 * from the view's smaller side. The border thickness and colours are read from XML by the
 * three-argument constructor; the one-argument constructor reads nothing, so that view has no
 * border.
 */
package com.android.xinghua.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.lantavel.classmate.R;

/**
 * An image cut to a circle, with an optional border (attributes border_thickness,
 * border_inside_color and border_outside_color): the outer half of the border in one colour, the
 * inner half in the other.
 */
public class RoundImageView extends ImageView {
	/**
	 * Stays 0 without XML attributes, so the clip circle then fills the full radius and no ring is
	 * drawn.
	 */
	private int mBorderThickness = 0;
	private int mBorderInsideColor = 0;
	private int mBorderOutsideColor = 0;
	private final Path mClip = new Path();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// For a 200x100 view, cx is 100, cy is 50 and the radius is 50, so the circle fits the
		// shorter side.
		float radius = Math.min(cx, cy);
		mClip.reset();
		// The clip is inset by the full thickness, so the picture ends where the inner ring ends.
		mClip.addCircle(cx, cy, radius - mBorderThickness, Path.Direction.CW);
		// save and restore limit the clip to the picture, so the rings drawn afterwards are not
		// cut off.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderThickness > 0) {
			mPaint.setStyle(Paint.Style.STROKE);
			// A stroke is centred on its circle, so each ring of width `half` is drawn inset by a
			// further half of that. For thickness 8, the outer ring is centred at radius-2 and
			// covers radius to radius-4; the inner ring is centred at radius-6 and covers radius-4
			// to radius-8, meeting the clip edge.
			float half = mBorderThickness / 2f;
			mPaint.setStrokeWidth(half);
			mPaint.setColor(mBorderOutsideColor);
			canvas.drawCircle(cx, cy, radius - half / 2, mPaint);
			mPaint.setColor(mBorderInsideColor);
			canvas.drawCircle(cx, cy, radius - half - half / 2, mPaint);
		}
	}
}
