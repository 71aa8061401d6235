package com.dalvovik.eradmicroimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The report's evidences text, as several lines that wrap.
 */
public class MixtureTextView extends TextView {

	public MixtureTextView(Context context) {
		super(context);
	}

	public MixtureTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
