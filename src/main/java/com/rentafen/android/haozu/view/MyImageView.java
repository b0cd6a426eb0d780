package com.rentafen.android.haozu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for a large photo that tells its listener when the image loader is done with it
 * (ImageManager2.showImage calls onLoadImageDone).
 */
public class MyImageView extends ImageView {

	public interface LoadImageDone {
		void loadImageDone();
	}

	private LoadImageDone loadImageDone;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLoadImageDoneListener(LoadImageDone listener) {
		loadImageDone = listener;
	}

	public void onLoadImageDone() {
		if (loadImageDone != null) {
			loadImageDone.loadImageDone();
		}
	}
}
