package com.rentafen.android.haozu.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holder of a main view and a right-hand panel. A tap on the click view opens the panel: the main
 * view slides left by the panel's width and a shade covers it. A tap on the shade, the click view
 * again, scrollClose() or isNeedBack() closes it.
 */
public class DrawerRightView extends FrameLayout {

	private View mainView;
	private View rightView;
	private View shadeView;
	private float shadeAlpha;
	private boolean open;

	public DrawerRightView(Context context) {
		super(context);
	}

	public DrawerRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMainView(View view) {
		mainView = view;
	}

	public void setRightView(View view) {
		rightView = view;
		rightView.setVisibility(View.GONE);
	}

	/** value is the shade's opacity in percent. */
	public void setBgShadeView(View shade, int value) {
		shadeView = shade;
		shadeAlpha = value / 100f;
		shadeView.setVisibility(View.GONE);
		shadeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollClose();
			}
		});
	}

	public void setClickView(View view) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (open) {
					scrollClose();
				} else {
					scrollOpen();
				}
			}
		});
	}


	private void scrollOpen() {
		open = true;
		rightView.setVisibility(View.VISIBLE);
		int width = rightView.getLayoutParams() != null && rightView.getLayoutParams().width > 0
				? rightView.getLayoutParams().width : rightView.getWidth();
		mainView.setTranslationX(-width);
		if (shadeView != null) {
			shadeView.setAlpha(shadeAlpha);
			shadeView.setVisibility(View.VISIBLE);
		}
	}

	public void scrollClose() {
		open = false;
		if (mainView != null) {
			mainView.setTranslationX(0);
		}
		if (rightView != null) {
			rightView.setVisibility(View.GONE);
		}
		if (shadeView != null) {
			shadeView.setVisibility(View.GONE);
		}
	}

	/** Closes the panel if it is open; true when it was. */
	public boolean isNeedBack() {
		if (open) {
			scrollClose();
			return true;
		}
		return false;
	}
}
