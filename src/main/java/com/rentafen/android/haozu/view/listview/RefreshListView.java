/*
 * Keeps the header hidden by giving it a negative top padding equal to its measured height.
 * onTouchEvent measures the vertical drag from where the list was at its top, divides it by RATIO,
 * and turns it into header padding and one of four states, which changeHeaderView maps to the
 * arrow, progress bar and text. After onRefresh the state stays REFRESHING and pulls are ignored
 * until the caller runs onRefreshComplete.
 */
package com.rentafen.android.haozu.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentafen.android.haozu.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-to-refresh header (layout head). Pulling down at the top shows the header;
 * releasing it far enough calls the OnRefreshListener. Activities that set their own scroll
 * listener forward onScroll here, which keeps firstItemIndex up to date.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * RELEASE_TO_REFRESH, PULL_TO_REFRESH, REFRESHING and DONE are the four header states, and
	 * state always holds one of them.
	 */
	public static final int RELEASE_TO_REFRESH = 0;
	public static final int PULL_TO_REFRESH = 1;
	public static final int REFRESHING = 2;
	public static final int DONE = 3;

	/** Finger distance per pixel of header. */
	private static final int RATIO = 3;

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** Index of the first visible item; 0 means the list is at its top. */
	public int firstItemIndex;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * The header's natural height, which is both the hidden offset and the pull threshold.
	 */
	private int headContentHeight;

	private int state = DONE;
	private boolean isRecorded;
	private int startY;
	private OnRefreshListener refreshListener;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measures the header explicitly, because its height is still 0 before the first layout.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// A null data object with isSelectable false keeps the header from being clicked or
		// selected as a row.
		addHeaderView(headView, null, false);
		// state starts at DONE, so this applies the negative padding that hides the header.
		changeHeaderView();
		// A later setOnScrollListener call replaces this listener, which is why such callers
		// forward onScroll.
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public int getState() {
		return state;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records the start only when the list is at its top; otherwise the drag just scrolls
			// the list.
			if (firstItemIndex == 0) {
				isRecorded = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			// Covers a gesture that began mid-list and reached the top while moving.
			if (!isRecorded && firstItemIndex == 0) {
				isRecorded = true;
				startY = y;
			}
			if (isRecorded && state != REFRESHING) {
				// Example with headContentHeight 60: a 240px drag gives 80, RELEASE_TO_REFRESH and
				// padding 20; a 120px drag gives 40, PULL_TO_REFRESH and padding -20.
				int pulled = (y - startY) / RATIO;
				if (state == DONE && pulled > 0) {
					state = PULL_TO_REFRESH;
					changeHeaderView();
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// Pins the list to its first row so the header stays visible while it is
					// pulled.
					setSelection(0);
					// Dragging back to or above the start cancels the pull and hides the header
					// again.
					if (pulled <= 0) {
						state = DONE;
						changeHeaderView();
					} else {
						int newState = pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						// Redraws only when the state actually changes, not on every move.
						if (newState != state) {
							state = newState;
							changeHeaderView();
						}
						headView.setPadding(0, pulled - headContentHeight, 0, 0);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released before the threshold, so the pull is dropped without a refresh.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderView();
			} else if (state == RELEASE_TO_REFRESH) {
				// Released past the threshold; the listener is called once per release.
				state = REFRESHING;
				changeHeaderView();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			// Clears the flag so the next gesture must record a fresh start.
			isRecorded = false;
			break;
		}
		// Always passes the event to ListView so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	/** Shows the header in its refreshing state without calling the listener. */
	public void onRefreshing() {
		// For refreshes started by code: the header shows progress, but onRefresh is not called.
		state = REFRESHING;
		changeHeaderView();
	}

	public void onRefreshComplete() {
		state = DONE;
		// Stamps the completion time with the yyyy-MM-dd HH:mm pattern.
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		changeHeaderView();
	}

	/** Replaces the header's tip text, e.g. while a refresh waits for a location fix. */
	public void setStateText(String text) {
		tipsTextView.setText(text);
	}

	private void changeHeaderView() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case REFRESHING:
			// Zero padding shows the header at its full natural height while refreshing.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		default:
			// Also the initial state, which hides the header behind a padding of minus its own
			// height.
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}
}
