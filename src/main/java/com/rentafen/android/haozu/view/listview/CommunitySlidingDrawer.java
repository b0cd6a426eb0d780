/*
 * Lets an already opened drawer open again by gesture, judged from hit tests on a title bar and a
 * list that the caller supplies through setListView and setListTitle. On ACTION_DOWN,
 * onInterceptTouchEvent records downY and isDown, and sorts the touch into one of three areas: the
 * title strip, a 100dp button strip at the title's right end, or the list. On a later ACTION_MOVE
 * it reads that state again. If the base class should start tracking, startAnimateOpen sets the
 * private mTracking field of SlidingDrawer through reflection. When the drawer is closed, every
 * event goes straight to the base class.
 */
package com.rentafen.android.haozu.view.listview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import com.rentafen.android.haozu.util.AppCommonUtil;

import java.lang.reflect.Field;

/**
 * 用于小区详情页listview滑动至最顶部时，上滑出现抽屉的组件
 */
public class CommunitySlidingDrawer extends SlidingDrawer {

	private Context mContext;
	private RefreshListView mListView;
	private RelativeLayout listTitle;
	private final Rect listRect = new Rect();
	private final Rect titleRect = new Rect();
	private final Rect buttonRect = new Rect();

	/**
	 * 按下时是否落在列表上，决定进入ACTION_MOVE后要不要展开
	 */
	private boolean isOnList;
	
	/**
	 * Set on ACTION_DOWN: true when the corrected touch point is in the title area left of the
	 * button strip.
	 */
	private boolean isOnTitle;

	/**
	 * 记录手指按下时的Y坐标
	 */
	private float downY = 0;

	/**
	 * 从按下开始，展开命令是否尚未发出，以减少不必要的调用
	 */
	private boolean isDown;

	/**
	 * Pixel distance a move must pass before it counts as a drag; read from ViewConfiguration in
	 * init.
	 */
	private int mTouchSlop;

	public CommunitySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public CommunitySlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {

		mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// 如果Drawer是收起状态，直接交由基类处理
		if (!this.isOpened()) {
			return super.onInterceptTouchEvent(ev);
		}
		int action = ev.getAction();

		int x;
		int y;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			x = (int) ev.getX();
			downY = ev.getY();
			isDown = true;
			// Example: if dip2px(150) returns 300, a touch at y=400 is tested against the rects as
			// y=100.
			y = (int) (downY - AppCommonUtil.dip2px(mContext, 150)); // 此y局部变量用以纠正HitRect.contains()方法对坐标的多加的high-150px偏移

			if (listTitle == null) {
				return super.onInterceptTouchEvent(ev);
			}
			listTitle.getHitRect(titleRect);
			// Both rects start as the title's hit rect; the next two lines split them at 100dp
			// from the right edge, so titleRect keeps the left part and buttonRect the right
			// strip.
			listTitle.getHitRect(buttonRect);
			mListView.getHitRect(listRect);

			// 点击右侧按钮时不拦截，交由按钮自身处理
			titleRect.right = titleRect.right - AppCommonUtil.dip2px(mContext, 100);// 去除右侧button
			buttonRect.left = titleRect.right;
			if (!buttonRect.contains(x, y)) {

				// 快速点击标题栏/列表，不会触发轻微滑动检测的逻辑
				//标题栏展开动画效果
				isOnTitle = titleRect.contains(x, y);
				isOnList = listRect.contains(x, y);
				if (isOnTitle || isOnList) {

					// 点击标题栏时展开抽屉
					if (isOnTitle) {
						startAnimateOpen(); 
						return super.onInterceptTouchEvent(ev);
					}
				} else {
					// Touch is outside the title, the button and the list, so the drawer takes the
					// whole gesture.
					return true;
				}
			}

			// Reached for the button strip and for list touches, so the button or the list gets
			// the events.
			return false;
		case MotionEvent.ACTION_MOVE:
			y = (int) ev.getY();

			// 在ListView已经在顶部的情况下重新判断
			if (isOnList && mListView.firstItemIndex == 0) {

				// 如果快速上滑，则直接展现整个Drawer
				if (isDown && (Math.abs(y - downY) > mTouchSlop)) {

					// 如果是上滑
					if (y > downY) {
						isDown = false;
						// 在检测到ListView已经在顶部，且上滑
						this.startAnimateOpen(); // 通过反射设置mTracking
						// The base class sees this event as the start of a gesture, with mTracking
						// already true.
						ev.setAction(MotionEvent.ACTION_DOWN);// 将事件改为ACTION_DOWN交给基类处理
					}
				}
			}
			break;

		}

		return super.onInterceptTouchEvent(ev);

	}

	public void setListView(RefreshListView listView) {
		this.mListView = listView;
	}

	public void setListTitle(RelativeLayout lTitle) {
		this.listTitle = lTitle;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

			int y = (int) event.getY();
			Rect tRect = new Rect();
			if (listTitle == null) {
				return super.onTouchEvent(event);
			}
			listTitle.getHitRect(tRect);
		}
		return super.onTouchEvent(event);
	}

	public void startAnimateOpen() {
		try {
			// Sets the tracking flag only and starts no animation; if the field lookup or the
			// write fails, the stack trace is printed and the drawer keeps its base behaviour.
			Field field = SlidingDrawer.class.getDeclaredField("mTracking");
			field.setAccessible(true);
			field.setBoolean(this, true); // 标记为正在拖动
			field.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
