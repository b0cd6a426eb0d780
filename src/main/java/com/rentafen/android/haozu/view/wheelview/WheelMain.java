/*
 * Builds a two-column numeric picker from two WheelView widgets in a given layout. The constructor
 * creates both adapters from a four-value range. init must then bind them to the views before any
 * setter or getter runs. The getters return the adapter text at each wheel's current index.
 */
package com.rentafen.android.haozu.view.wheelview;

import android.view.View;

import com.rentafen.android.haozu.R;

/**
 * 轮子主类
 * 
 * 
 */
public class WheelMain {

	private WheelView wv_left;
	private WheelView wv_right;

	private String leftLabel = "";
	private String rightLabel = "";
	private boolean isSwitch = false;
	private NumericWheelAdapter leftNumericWheelAdapter;
	private NumericWheelAdapter rightNumericWheelAdapter;

	public WheelMain(String leftLabel,String rightLabel,int[]numInterval,boolean isSwitch) {
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
		this.isSwitch = isSwitch;
		// Order is left min, left max, right min, right max; for example {1,5,0,9} gives a left
		// wheel over 1..5. Null or any other length falls back to 0..9 on both sides, and isSwitch
		// goes only to the left adapter.
		if(numInterval!=null && numInterval.length==4){
			this.leftNumericWheelAdapter = new NumericWheelAdapter(numInterval[0], numInterval[1],isSwitch);
			this.rightNumericWheelAdapter = new NumericWheelAdapter(numInterval[2], numInterval[3]);
		}else{
			this.leftNumericWheelAdapter = new NumericWheelAdapter(0, 9,isSwitch);
			this.rightNumericWheelAdapter = new NumericWheelAdapter(0, 9);
		}
	}
	
	public WheelMain(String leftLabel,String rightLabel,int[]numInterval) {
		this(leftLabel,rightLabel,numInterval,false);
	}

	public void init(View view) {
		//左侧滚轮
		wv_left = (WheelView) view.findViewById(R.id.wheelview_left);
		wv_left.setAdapter(leftNumericWheelAdapter);
		// Cyclic, so scrolling past the last item wraps to the first.
		wv_left.setCyclic(true);
		wv_left.setLabel(leftLabel);
		wv_left.setCurrentItem(0);
		
		//右侧滚轮
		wv_right = (WheelView) view.findViewById(R.id.wheelview_right);
		wv_right.setAdapter(rightNumericWheelAdapter);
		wv_right.setCyclic(true);
		wv_right.setLabel(rightLabel);
		wv_right.setCurrentItem(0);

		// 设置字体大小
		wv_right.TEXT_SIZE = 30;
		wv_left.TEXT_SIZE = 30;
	}

	public void setLeftCurrentItem(int num) {
		wv_left.setCurrentItem(num);
	}

	public void setRighttCurrentItem(int num) {
		wv_right.setCurrentItem(num);
	}
	
	public void setLeftCurrentItem(String item) {
		wv_left.setCurrentItem(item);
	}

	public void setRighttCurrentItem(String item) {
		wv_right.setCurrentItem(item);
	}
	
	public String getLeftNum(){
		// Reads the text at the left wheel's index from the same adapter the wheel shows; calling
		// this before init throws NullPointerException because wv_left is still null.
		return leftNumericWheelAdapter.getItem(wv_left.getCurrentItem());
	}
	
	public String getRightNum(){
		return rightNumericWheelAdapter.getItem(wv_right.getCurrentItem());
	}
	
	/**
	 * Only the field changes; init reads the labels, so this takes effect only if called before
	 * init.
	 */
	public void setLeftLabel(String leftLabel){
		this.leftLabel=leftLabel;
	}
	
	public void setRighttLabel(String rightLabel){
		this.rightLabel=rightLabel;
	}
	
	/**
	 * Only the field changes; the adapters were already built from the constructor's value.
	 */
	public void setSwitch(boolean isSwitch){
		this.isSwitch=isSwitch;
	}
}
