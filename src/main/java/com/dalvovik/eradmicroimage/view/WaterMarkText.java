/*
 * Draws its text rotated by the degree attribute about the view's centre.
 */
package com.dalvovik.eradmicroimage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;

/**
 * Watermark text, drawn rotated about its centre by the degree attribute.
 */
public class WaterMarkText extends TextView {
	private int mDegree;

	public WaterMarkText(Context context) {
		this(context, null);
	}

	public WaterMarkText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaterMarkText);
		// When the attribute is absent the value is 0, so the text is not rotated.
		mDegree = a.getInt(R.styleable.WaterMarkText_degree, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore keep the rotation from affecting anything drawn on the canvas
		// afterwards.
		canvas.save();
		canvas.rotate(mDegree, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
