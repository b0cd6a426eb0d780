package com.rentafen.android.haozu.view.wheelview;

/**
 * 导航条转动接口
 * 
 */
public interface OnWheelChangedListener {

	/**
	 * 回调方法
	 * @param wheel 滚轮自身对象
	 * @param oldValue 老数值
	 * @param newValue 新数值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
