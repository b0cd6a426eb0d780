package com.rentafen.android.haozu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The full-screen photo gallery of the big-picture screen.
 */
public class BigPicGallery extends Gallery {

	public BigPicGallery(Context context) {
		super(context);
	}

	public BigPicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
