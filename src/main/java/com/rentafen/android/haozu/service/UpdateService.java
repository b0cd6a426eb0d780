/*
 * Downloads an APK named by the start intent's url into external storage on a worker thread,
 * updating a custom progress notification every 5 percent, and on success opens the package
 * installer. onStartCommand stores the url; createNotification picks the title, save name, icon
 * and id and posts the notification. createThread then runs downloadUpdateFile off the main thread
 * and reports the result back through a Handler as DOWN_OK or DOWN_ERROR, after which the handler
 * rewrites the notification text and stops the service. createNotification has to run before the
 * download because downloadUpdateFile writes into contentView and reposts the notification.
 */
package com.rentafen.android.haozu.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.WelcomeActivity;
import com.rentafen.android.haozu.util.AppCommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service
{
	private RemoteViews contentView = null; 
	private Notification notification = null;
	private PendingIntent contentIntent; 
	private NotificationManager mNotificationManager = null; 
	/**
	 * Keeps the default haozu.apk unless one of the two recognized URLs is given, and the worker
	 * thread treats this default name as the app's own update.
	 */
	private String UPDATE_SAVENAME = "haozu.apk";
	private int CUSTOM_VIEW_ID = 761894;
	private String url;
	private int progress = 0;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	void update(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file= new File(Environment.getExternalStorageDirectory(),UPDATE_SAVENAME);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command reads the url again and starts another download thread.
		url = intent.getStringExtra("url");
		createNotification();
		createThread();
		return super.onStartCommand(intent, flags, startId);
	}

	public void createNotification(){
		if (url != null) {
			String app = "租房";
			int imgId = R.drawable.icon;
			// Two known URLs get their own title, save name, icon and notification id; any other
			// URL keeps the defaults.
			if (url.equals("https://apps.example/getapk.php?pm=b95")) {
				app = "安居客";
				CUSTOM_VIEW_ID = 348358;
				UPDATE_SAVENAME = "rentafen.apk";
				imgId = R.drawable.hz2_r5_c66;
			} else if (url.equals("https://apps.example/getaifangapk.php?pm=b95")) {
				app = "爱房";
				CUSTOM_VIEW_ID = 831653;
				UPDATE_SAVENAME = "aifang.apk";
				imgId = R.drawable.hz2_r35_c66;
			}

			mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			notification = new Notification();
			notification.icon = imgId;
			notification.tickerText = app;

			contentView = new RemoteViews(getPackageName(), R.layout.notification_view_sample);
			contentView.setTextViewText(R.id.notificationTitle, "正在下载    "+app );
			contentView.setTextViewText(R.id.notificationPercent, "0%" );
			contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
			notification.contentView = contentView; 
			Intent updateIntent = new Intent(this, WelcomeActivity.class); 
			updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
			// Tapping the progress notification opens WelcomeActivity.
			contentIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);      
			notification.contentIntent = contentIntent; 
			mNotificationManager.notify(CUSTOM_VIEW_ID, notification);
		}
	}

	/**
	 * Used as both the connect and the read timeout, in milliseconds.
	 */
	private int TIMEOUT = 10000;
	private final int DOWN_OK = 10;
	private final int DOWN_ERROR = 20;

	public void createThread(){
		// Created on the thread that calls createThread, the main thread when reached from
		// onStartCommand, so handleMessage runs there rather than on the worker.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch (msg.what){
				case DOWN_OK:
					// update() starts the installer and calls stopSelf before the notification is
					// replaced with a tap-to-install entry pointing at the same file.
					update();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), 
									  UPDATE_SAVENAME)), 
									  "application/vnd.android.package-archive");
					contentIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
					notification.setLatestEventInfo(UpdateService.this, UPDATE_SAVENAME, "下载成功，点击安装", contentIntent);
					mNotificationManager.notify(CUSTOM_VIEW_ID, notification);
					stopSelf();
					break;
				case DOWN_ERROR:
					// On failure the notification keeps the WelcomeActivity intent from
					// createNotification.
					notification.setLatestEventInfo(UpdateService.this, UPDATE_SAVENAME, "下载失败", contentIntent);
					mNotificationManager.notify(CUSTOM_VIEW_ID, notification);
					stopSelf();
					break;
				default:
					stopSelf();
					break;
				}
			}
		};

		// One Message carries the single result the worker thread sends.
		final Message message = new Message();
		new Thread()  {
			@Override
			public void run() {
				try {
					File file = new File(Environment.getExternalStorageDirectory(), UPDATE_SAVENAME);
					long downloadSize = downloadUpdateFile(url, file.toString());
					// A size of 0, from a 404 or an empty body, sends no message, so the handler
					// never runs for that download.
					if (downloadSize > 0) {
						// haozu.apk is this app's own update (the other URLs rename it)
						message.what = !UPDATE_SAVENAME.equals("haozu.apk") || AppCommonUtil.isSignedUpdate(UpdateService.this, file) ? DOWN_OK : DOWN_ERROR;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = DOWN_ERROR;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Returns the number of bytes written, or 0 when the server answers 404; the target file is
	 * truncated on open. Other errors propagate to createThread, which reports DOWN_ERROR. The
	 * nested finally blocks close the input, the output and the connection so that each runs even
	 * if an earlier close throws.
	 */
	public long downloadUpdateFile(String down_url, String file) throws Exception {
		int down_step = 5;
		int totalSize;
		int downloadCount = 0;

		URL url = new URL(down_url);
		HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		totalSize = httpURLConnection.getContentLength();

		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			if (httpURLConnection.getResponseCode() == 404) {
				return 0L;
			}
			inputStream = httpURLConnection.getInputStream();
			outputStream = new FileOutputStream(file, false);
			byte buffer[] = new byte[1024];
			int readsize = 0;
			int lastProgress = 0;
			while ((readsize = inputStream.read(buffer)) != -1){
				outputStream.write(buffer, 0, readsize);
				downloadCount += readsize;
				// Multiplying as long avoids int overflow on large downloads; 300000 of 1200000
				// bytes gives 25.
				progress = (int) ((downloadCount * 100L) / totalSize);
				// refresh the notification only every down_step percent
				if ((progress/down_step) > lastProgress){
					lastProgress = (progress/down_step);
					contentView.setTextViewText(R.id.notificationPercent, progress +"%" );
					contentView.setProgressBar(R.id.notificationProgress, 100, progress, false);
					// Reposts the same notification object, since contentView is already attached
					// to it.
					mNotificationManager.notify(CUSTOM_VIEW_ID, notification);
				}
			}
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} finally {
				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} finally {
					httpURLConnection.disconnect();
				}
			}
		}
		return downloadCount;
	}
}
