package com.dalvovik.eradmicroimage.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image that pinches to zoom and drags: the PhotoView library's view, which attaches its own
 * PhotoViewAttacher.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
