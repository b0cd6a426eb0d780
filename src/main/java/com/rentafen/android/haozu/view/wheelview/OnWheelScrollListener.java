package com.rentafen.android.haozu.view.wheelview;

/**
 * 导航条滚动侦听接口
 * 
 */
public interface OnWheelScrollListener {
	/**
	 * 开始滚动的回调
	 * @param wheel 滚轮自身对象
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 结束滚动的回调
	 * @param wheel 滚轮自身对象
	 */
	void onScrollingFinished(WheelView wheel);
}
