/*
 * Extends the Baidu MapView to tell listeners about zoom and centre changes once each change has
 * settled. A zoom level in computeScroll that differs from last_zoom, or a released touch that
 * moved more than moveDistance pixels, schedules a message on a fresh Timer after events_timeout
 * milliseconds. mHandler runs on the thread that created the view and handles message 1004 or
 * 1003. It passes the new and previous values to the listener, then keeps the new value as the
 * previous one.
 */
package com.rentafen.android.haozu.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import java.util.Timer;
import java.util.TimerTask;

public class EnhancedMapView extends MapView {

	private int startX; // 触屏幕的起始X
	private int startY;// 触屏幕的起始Y

	/**
	 * Lets the anonymous Handler pass this view to listeners, because inside it this means the
	 * Handler.
	 */
	private EnhancedMapView _this;//MapView实例引用
	
	private OnZoomChangeListener zoom_change_listener; 
	private OnPanChangeListener pan_change_listener;
	
	private GeoPoint last_center_pos;//上一次地图中心点地理位置
	
	private long events_timeout = 300;//地图缩放、移动事件的延迟时限，停止变化超过此时限后才发出事件
	/**
	 * Starts at 17, so if the map opens at another level, the first zoom event reports 17 as the
	 * previous level.
	 */
	private int last_zoom = 17;//记录地图上一次缩放级别
	
	//定时对象
	private Timer zoom_event_delay_timer = new Timer();
	private Timer pan_event_delay_timer = new Timer();
	
	private boolean hasMove = false ; // 是否拖动了地图
	private int moveDistance = 100 ; // 拖动的最小距离

	public EnhancedMapView(Context context) {
		super(context);
		init();
	}
	
	public EnhancedMapView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	public EnhancedMapView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		
		_this = this;
	}
	
	
	//设置缩放事件监听器
	public void setOnZoomChangeListener(OnZoomChangeListener l){
		zoom_change_listener = l;
	}
	
	//设置地图移动事件监听器
	public void setOnPanChangeListener(OnPanChangeListener l){
		pan_change_listener = l;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops pending timers and queued messages so that no listener call arrives after
		// detachment.
		zoom_event_delay_timer.cancel();
		pan_event_delay_timer.cancel();
		mHandler.removeMessages(1003);
		mHandler.removeMessages(1004);
		super.onDetachedFromWindow();
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			if(hasMove){ //上次拖动后重置标记
				hasMove = false;
			}
			startX = (int) event.getX();
			startY = (int) event.getY();
			break;
			
		case MotionEvent.ACTION_UP:
			int endX = (int) event.getX();
			int endY = (int) event.getY();
			
			// Gives the straight-line drag distance in pixels. From (100,100) to (160,180) it is
			// exactly 100, which does not exceed moveDistance, so no pan is scheduled.
			Double tDistance = Math.sqrt((endX-startX)*(endX-startX)+(endY-startY)*(endY-startY));
			
			if(tDistance > moveDistance){//如果拖动距离大于预设的最小距离
				hasMove = true ;
				
				// A cancelled Timer cannot schedule again, so each qualifying drag replaces it. A
				// drag within 300 ms of the previous one discards that drag's pending event.
				pan_event_delay_timer.cancel();
				pan_event_delay_timer = new Timer();
				pan_event_delay_timer.schedule(new TimerTask() {
					@Override
					public void run() {//移动事件等待执行完成时触发				
						Message msg = new Message();
						msg.what = 1003;
						mHandler.sendMessage(msg);
					}				
				}, events_timeout);
			}
			
			break;

		default:
			break;
		}

		return super.onTouchEvent(event);
	}
	
	
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
	    {
			
			super.handleMessage(msg);			
			
		    switch (msg.what) 
		    {	
		    case 1004:
		    	if(zoom_change_listener!=null){
		    		zoom_change_listener.onZoomChange(_this,  getZoomLevel(), last_zoom);
		    	}
		    	last_zoom = getZoomLevel();	
		    	break;
		    	
		    case 1003:
				// last_center_pos is null until the first pan message, which only records the
				// centre, so the first drag reports nothing.
				if(pan_change_listener!=null&&last_center_pos!=null){
					pan_change_listener.onPanChange(_this, getMapCenter(), last_center_pos);
				}
				last_center_pos = getMapCenter();
		    	break;
		    	
		    default:
		    	break;	    	
		    	
		    }
	    }
	};
	
	/*
	 * 
	 * zoom 当前缩放级别
	 * last_zoom 上一缩放级别
	 * 
	 */
	//地图缩放级别变化接口
	public interface OnZoomChangeListener{		
		void onZoomChange(MapView view, int zoom, int last_zoom);
	}
	
	/*
	 * 
	 * new_position 当前地图中心地理位置
	 * old_position 上一地图位置
	 * 
	 */
	//地图移动接口
	public interface OnPanChangeListener {
		void onPanChange(MapView view, GeoPoint new_position, GeoPoint old_position);
	}
	
	
	//获取页面缩放变化消息 
	@Override
	public void computeScroll() {
		super.computeScroll();
		
		//缩放监测
		if(getZoomLevel()!=last_zoom){
			zoom_event_delay_timer.cancel();
			zoom_event_delay_timer = new Timer();
			zoom_event_delay_timer.schedule(new TimerTask() {
				
				@Override
				public void run() {//延迟300ms后执行一次
			
					Message msg = new Message();
					msg.what = 1004;
					mHandler.sendMessage(msg);
					
				}
				
			}, events_timeout);
		}
	}

	
	

	
}
