/*
 * Shows a bottom-anchored, screen-wide share dialog with SMS, WeChat friend, WeChat moments and
 * cancel entries, and performs the share when the caller invokes goShare or sendMessage. Clicks on
 * the three targets only notify the ShareOnClickListener; the caller then sets content with
 * setShareParam and calls goShare, which appends a per-channel suffix to the page URL and routes
 * to SMS or to WeiXinManager. For SMS, a preset short URL is used if present; otherwise a
 * GetShortUrlTask fetches one through ShareShortUrlInterface while a Timer posts a timeout to
 * mHandler after five seconds. The timer, the queued timeout message and the task are shared
 * state, which the cancel paths stop before telling the listener.
 */
package com.rentafen.share.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentafen.share.R;
import com.rentafen.share.core.WeiXinManager;
import com.rentafen.share.util.APackageManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShareDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Selects the branch in goShare and is passed on to WeiXinManager.sendWebPage; it stays null
	 * until setShareParam sets it.
	 */
	public static enum ShareType{
		MESSAGE,WXHY,WXPYQ;
	}
	/**
	 * 通过ShareShortUrlInterface的getShortUrl方法分享
	 */
	public static interface ShareShortUrlInterface {
		// 在获得短网址前的动作，例如出现一个对话框，正在获取短网址，请稍后。
		void prepareOnView();

		/**
		 * GetShortUrlTask produces PARAMSNULL for a blank URL and mHandler produces TIMEOUT; the
		 * other states are not set in this class.
		 */
		static enum ShareState {
			NOCONNECT, EXCEPTION, STATENOTOK, STATEISOK, PARAMSNULL, UNKNOW,TIMEOUT
		}
		/**
		 * GetShortUrlTask opens the SMS only when the state is STATEISOK and result is a non-blank
		 * short URL.
		 */
		static class ShareResult{
			public ShareResult(ShareState share, String result){
				this.shareState = share;
				this.result = result;
			}
			public ShareState shareState;
			public String result;
		}
		/**
		 * Called on the AsyncTask background thread, so it may block, and only with a non-blank
		 * URL.
		 */
		ShareResult getShortUrl( String webPageUrl);

		// 在获得短网址后的动作，例如取消掉对话框，正在获取短网址，请稍后。
		void finishOnView(ShareResult result);
	}

	/*
	 * 监听弹出框的内容被点击
	 */
	public interface ShareOnClickListener {
		// 微信好友被点击
		void onWxhyClick();

		// 微信朋友圈被点击
		void onWxpyqClick();

		// 短信被点击
		void onMsgClick();
		
		/**
		 * Called for the cancel button, the back key, and a touch outside that cancels the dialog.
		 */
		void onCancleClick();
	}
	
    
    private Context mContext;
    private RelativeLayout rl_msg;
    private RelativeLayout rl_wechat;
    private RelativeLayout rl_friends;
    private ImageView iv_msg;
    private Button bt_cancel;
    private ShareOnClickListener mShareOnClickListener;
	private ShareShortUrlInterface mGetShortUrlInterface;
	private WeiXinManager mWeiXinManager;
	/**
	 * mWebpageUrl is the base URL for goShare; mShareMsgStr is put before the link in the SMS
	 * body.
	 */
	private String mWebpageUrl,mShareMsgStr;
	private Drawable msgDrawable;
	private Bitmap mBitmap;
	private String mTitle,mDescription;
	private ShareType mType;
	/**
	 * When non-blank, sendMessage texts this directly and skips the lookup.
	 */
	private String mShortUrl;
	private final int TIMEOUT_MILLIS = 5000;
	private final int HANDLER_MSG_GET_LONG_URL_TIMEOUT = 0x03E9;
	private GetShortUrlTask mGetShortUrlTask;
	private Timer timer_timeout;
	/**
	 * Created without a Looper argument, so it runs on the thread that built the dialog; the Timer
	 * thread posts here so the timeout is handled on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_MSG_GET_LONG_URL_TIMEOUT:
				// Cancelling a running AsyncTask keeps its onPostExecute from running, so no
				// lookup result is reported after the TIMEOUT.
				cancelGetShortUrlTask();
				mGetShortUrlInterface.finishOnView(new ShareShortUrlInterface.ShareResult(ShareShortUrlInterface.ShareState.TIMEOUT, null));
				break;
			}
		};
	};

	public ShareDialog(Context context, String shareMsgStr,String webpageUrl,String APP_ID,String shortUrl, 
			ShareShortUrlInterface getShortUrlInterface,
			ShareOnClickListener shareOnClickListener) {
        // The no-title feature must be requested before setContentView, so this order is required.
        super(context, R.style.ShareDialog);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_share_property);
		mContext = context;
		mWebpageUrl = webpageUrl;
		mShareMsgStr = shareMsgStr;
		mShortUrl = shortUrl;
		mGetShortUrlInterface = getShortUrlInterface;
		mShareOnClickListener = shareOnClickListener;
		// initView must run before initDate because initDate sets the icon on iv_msg.
		initView();
		initDate();
		// The field is still null here, so each dialog creates its own manager with the given
		// APP_ID.
		if (mWeiXinManager == null) {
			mWeiXinManager = new WeiXinManager(mContext,APP_ID);
		}
    }
	private void initView() {
        rl_msg = (RelativeLayout) findViewById(R.id.rl_share_property_message);
        rl_wechat = (RelativeLayout) findViewById(R.id.rl_share_property_wx_friend);
        rl_friends = (RelativeLayout) findViewById(R.id.rl_share_property_wx_friend_circle);
        bt_cancel = (Button) findViewById(R.id.pop_window_share_property_cancle_tv);
        iv_msg = (ImageView)findViewById(R.id.pop_window_share_property_message_share_iv);
        rl_msg.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);
        rl_friends.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dialog.onTouchEvent returns true when it cancels the dialog for an outside touch, which
		// initDate enables; only then is pending work stopped and the listener told.
		boolean cancle  = super.onTouchEvent(event);
		if (cancle) {
			cancelTimeoutTimer();
			cancelGetShortUrlTask();
		}
		if (cancle && mShareOnClickListener != null){
			mShareOnClickListener.onCancleClick();
		}
		return cancle;
	}
	@Override
	public void onBackPressed() {
		// The base class cancels the dialog; unlike onTouchEvent, the listener is notified on
		// every back press.
		super.onBackPressed();
		cancelTimeoutTimer();
		cancelGetShortUrlTask();
		if (mShareOnClickListener != null){
			mShareOnClickListener.onCancleClick();
		}
	}
	
	
	/**
	 * Anchors the window at the bottom with full display width and lets an outside touch cancel
	 * it. The SMS icon comes from the first share target found by APackageManager.getShareTargets,
	 * which needs an Activity; otherwise the layout's icon stays.
	 */
	private void initDate() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		
		Display display =dialogWindow.getWindowManager().getDefaultDisplay();
		lp.width = getWidth(display);
		
		dialogWindow.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		if (msgDrawable == null && (mContext instanceof Activity)){
			msgDrawable = getMsgIcon((Activity)mContext);
		}
		if (msgDrawable != null){
			// The target's icon becomes the background and transparent_click_style is drawn over
			// it as the image.
			setImageBackground(iv_msg, msgDrawable);
			iv_msg.setImageResource(R.drawable.transparent_click_style);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The three target rows only notify the listener; nothing is sent until the caller calls
		// goShare. Only the cancel button dismisses the dialog here.
		if (v.getId() == R.id.rl_share_property_message){//短信
			if (mShareOnClickListener != null){
				mShareOnClickListener.onMsgClick();
			}
		} else if (v.getId() == R.id.rl_share_property_wx_friend){//微信好友
			
			if (mShareOnClickListener != null){
				mShareOnClickListener.onWxhyClick();
			}
		} else if (v.getId() == R.id.rl_share_property_wx_friend_circle){//微信朋友圈
			if (mShareOnClickListener != null){
				mShareOnClickListener.onWxpyqClick();
			}
		} else if (v.getId() == R.id.pop_window_share_property_cancle_tv){//取消
			cancelTimeoutTimer();
			cancelGetShortUrlTask();
			if (mShareOnClickListener != null){
				mShareOnClickListener.onCancleClick();
			}
			dismiss();
		}
	}
	
	private void cancelGetShortUrlTask(){
		// Only a RUNNING task is cancelled and cleared; a PENDING or FINISHED task stays in the
		// field.
		if (mGetShortUrlTask != null && mGetShortUrlTask.getStatus() == AsyncTask.Status.RUNNING) {
			mGetShortUrlTask.cancel(true);
			mGetShortUrlTask = null;
		}
	}
	
	private void cancelTimeoutTimer(){
		if (timer_timeout != null){
			timer_timeout.cancel();
			timer_timeout = null;
		}
		// Also drops a timeout message the Timer has already posted but the handler has not yet
		// handled.
		mHandler.removeMessages(HANDLER_MSG_GET_LONG_URL_TIMEOUT);
	}

	/*
	 * 调用短信分享接口
	 */
	private void goToMessage(String url) {
		// Opens an SMS composer with no recipient and the body mShareMsgStr followed by url, e.g.
		// "Look: " and "abc" give "Look: abc". Any exception, such as no app handling smsto:,
		// shows a toast instead.
		try {
			Bundle smsBundle = new Bundle();
			smsBundle.putString("sms_body", mShareMsgStr + url);
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:"));
			smsIntent.putExtras(smsBundle);
			getContext().startActivity(smsIntent);
		} catch (Exception e) {
			Toast.makeText(mContext, "该设备不支持短信功能", Toast.LENGTH_SHORT).show();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setImageBackground(ImageView iv,Drawable d){
		if (iv != null && d != null){
			// setBackground exists from API 16; older releases use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				iv.setBackground(d);
			} else {
				iv.setBackgroundDrawable(d);
			}
		}
	}
	private static Drawable getMsgIcon(Activity activity){
		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> resolveInfos = APackageManager.getShareTargets(activity);
		// A null or empty list yields null, so initDate keeps the layout icon.
		if (resolveInfos != null && resolveInfos.size() > 0){
			return resolveInfos.get(0).loadIcon(pm);
		}
		return null;
	}

	/**
	 * 展示ShareDialog
	 * @param context
	 *            上下文
	 * @param shareMsgStr
	 *            分享的短信内容
	 * @param webpageUrl
	 *            要分享的url
	 * @param APP_ID
	 *            微信接口APP_ID
	 * @param getShortUrlInterface
	 *            获取短网址的代理
	 * @param shareOnClickListener
	 *            监听弹出框的内容被点击 可以不设置，该Dialog会在内部静默处理
	 * @return ShareDialog
	 */
	public static ShareDialog showShareDialog(Context context,
			String shareMsgStr, String webpageUrl, String APP_ID,String shortUrl,
			ShareShortUrlInterface getShortUrlInterface,
			ShareOnClickListener shareOnClickListener) {
		// Builds and shows the dialog in one step; setShareParam must still be called before
		// goShare.
		ShareDialog shareDialog = new ShareDialog(context, shareMsgStr,
				webpageUrl, APP_ID, shortUrl,getShortUrlInterface,
				shareOnClickListener);
		shareDialog.show();
		return shareDialog;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private int getWidth(Display display) {
        int width = 0;
        
            // Display.getSize exists from API 13; older releases use the deprecated getWidth, both
            // in pixels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    Point size = new Point();
                    display.getSize(size);
                    width = size.x;
            } else {
                    width = display.getWidth();
            }
            return width;
    }

	/**
	 * 默认调用分享接口(短信/微信好友/微信朋友圈)
	 * @param webPageUrl
	 */
	public void goShare(String webPageUrl) {
		// The argument is used only when the constructor got no URL; otherwise it is ignored.
		if (mWebpageUrl==null) {
			mWebpageUrl = webPageUrl;
		}
		// The suffix marks the channel, so base "abc" is shared as "abcmsg", "abcwxhy" or
		// "abcpyq". With mType still null, nothing is sent.
		if (mType == ShareType.MESSAGE){
			sendMessage(mWebpageUrl + "msg");//分享后缀是msg
		} else if (mType == ShareType.WXHY){
			mWeiXinManager.sendWebPage(mWebpageUrl + "wxhy", mTitle, mDescription, mBitmap, mType);//分享后缀是wxhy
		} else if (mType == ShareType.WXPYQ){
			mWeiXinManager.sendWebPage(mWebpageUrl + "pyq", mTitle, mDescription, mBitmap, mType);//分享后缀是pyq
		}
	
	}
	/**
	 * 调用分享接口(短信)<br>
	 * 如果设置了ShareShortUrlInterface，将调用。
	 * @param webPageUrl
	 */
	public void sendMessage(String webPageUrl){
			// A preset short URL is sent as is, without the lookup and without the suffix the
			// caller appended.
			if (mShortUrl != null && !mShortUrl.trim().equals("")) {
				goToMessage(mShortUrl);
			} else if (mGetShortUrlInterface != null) {
				// Clears any earlier timer and queued timeout before arming a new one, so only the
				// latest request can time out.
				cancelTimeoutTimer();
				timer_timeout = new Timer();
				// Timer.schedule counts in milliseconds, so the timeout fires after 5000 ms (5 s)
				// on the Timer's own thread. It hands the TIMEOUT result to mHandler, which stops
				// the lookup and runs finishOnView on the handler's thread.
				timer_timeout.schedule(new TimerTask() {
	
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = HANDLER_MSG_GET_LONG_URL_TIMEOUT;
						mHandler.sendMessage(msg);
					}
				}, TIMEOUT_MILLIS);
				// A running earlier lookup is cancelled so its result does not also open an SMS.
				cancelGetShortUrlTask();
				mGetShortUrlTask = new GetShortUrlTask();
				mGetShortUrlTask.execute(webPageUrl);
	
			} else {
				// With neither a short URL nor a lookup interface, nothing is sent.
				Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
			}
	}

	
	/**
	 * Must be called before goShare: type chooses the channel, and title, description and bitmap
	 * are used only by the WeChat branches.
	 */
	public void setShareParam(String title,String description,Bitmap bm,ShareType type){
		mTitle = title;
		mDescription = description;
		mBitmap = bm;
		mType = type;
	}
	
	
	// 通过代理类获得短网址（因为可能会耗时,防止在view上出现卡的现象，因此放在子线程中）
	private class GetShortUrlTask extends AsyncTask<String, Void, ShareShortUrlInterface.ShareResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, letting the caller show progress.
			mGetShortUrlInterface.prepareOnView();
		}

		@Override
		protected void onPostExecute(ShareShortUrlInterface.ShareResult result) {
			super.onPostExecute(result);
			// The caller gets every result, success or not, before the timer is cancelled; the SMS
			// opens only for STATEISOK with a non-blank URL.
			mGetShortUrlInterface.finishOnView(result);
			cancelTimeoutTimer();
			if (result != null && result.shareState != null && result.shareState == ShareShortUrlInterface.ShareState.STATEISOK && result.result != null
					&& result.result.trim().length() > 0) {
				goToMessage(result.result);
			}
		}

		@Override
		protected ShareShortUrlInterface.ShareResult doInBackground(String... params) {
			// A blank or missing URL yields PARAMSNULL without calling the interface;
			// onPostExecute still passes it to finishOnView.
			if (params != null && params[0] != null
					&& params[0].trim().length() > 0) {
				return mGetShortUrlInterface.getShortUrl(params[0]);
			} else {
				return new ShareShortUrlInterface.ShareResult(ShareShortUrlInterface.ShareState.PARAMSNULL, null);
			}
		}
	}

}
