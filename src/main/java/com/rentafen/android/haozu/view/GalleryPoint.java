package com.rentafen.android.haozu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentafen.android.haozu.R;

/**
 * A row of page dots under a gallery or banner; one dot is lit. Positions past the dot count wrap
 * around, so a looping gallery may pass its raw position.
 */
public class GalleryPoint extends LinearLayout {

	private int pointCount;

	public GalleryPoint(Context context) {
		super(context);
		setGravity(android.view.Gravity.CENTER);
	}

	public GalleryPoint(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(android.view.Gravity.CENTER);
	}

	public void setPointCount(int count) {
		removeAllViews();
		pointCount = count;
		int margin = getResources().getDimensionPixelSize(R.dimen.dot_margin);
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(R.drawable.point2_0927);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			addView(dot, params);
		}
	}

	public void setActivatePoint(int position) {
		if (pointCount <= 0) {
			return;
		}
		int active = position % pointCount;
		for (int i = 0; i < pointCount; i++) {
			((ImageView) getChildAt(i)).setImageResource(i == active ? R.drawable.point1_0927
					: R.drawable.point2_0927);
		}
	}
}
