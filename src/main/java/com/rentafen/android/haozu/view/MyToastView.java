/*
 * A toast-like message view that is created hidden and must be attached with bingView, which
 * centres it in a RelativeLayout. show(time) makes it visible and starts a Timer whose task posts
 * ENDTIME to mHandler, which hides the view on the handler's thread.
 */
package com.rentafen.android.haozu.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.rentafen.android.haozu.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyToastView {
	Timer timer_timeout;
	private LinearLayout showView;
	private Context mContext;
	private TextView textView;
	final int ENDTIME = 10002;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case ENDTIME:
				showView.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	public MyToastView(Context context) {
		super();
		mContext = context;
		showView = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.view_util_popwindow, null);
		textView = (TextView) showView.findViewById(R.id.popwindow_text);
		showView.setGravity(Gravity.CENTER);
		showView.setVisibility(View.GONE);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	/**
	 * View.isShown also requires every ancestor to be visible and the view to be attached.
	 */
	public boolean isShown() {
		return showView.isShown();
	}

	/**
	 * Shows with no time limit, cancelling any hide scheduled by an earlier show(time).
	 */
	public void show() {
		if (timer_timeout != null) {
			timer_timeout.cancel();
		}
		showView.setVisibility(View.VISIBLE);

	}

	public void show(int time) {
		showView.setVisibility(View.VISIBLE);
		if (timer_timeout == null) {
			timer_timeout = new Timer();
		}
		// A cancelled Timer cannot be reused, so each call cancels the previous hide and starts a
		// fresh Timer; time is in milliseconds.
		timer_timeout.cancel();
		timer_timeout = new Timer();

		timer_timeout.schedule(new TimerTask() {

			@Override
			public void run() {

				Message msg = new Message();
				msg.what = ENDTIME;
				mHandler.sendMessage(msg);

			}

		}, time);

	}

	/**
	 * Hides at once and cancels any pending timed hide.
	 */
	public void dismiss() {
		if (timer_timeout != null) {
			timer_timeout.cancel();
		}
		showView.setVisibility(View.GONE);
	}

	public void bingView(RelativeLayout parentView) {
		LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		l.addRule(RelativeLayout.CENTER_IN_PARENT);
		parentView.addView(showView, l);
	}

}
