/*
 * Downloads an APK from the URL passed in the start intent on a background thread, showing percent
 * progress in a custom notification, then either broadcasts that the file is ready or opens the
 * package installer on it. onStart picks the save name, notification id and title from the URL and
 * version, builds the notification and hands off to downFile. downFile writes the file to external
 * storage and chooses the follow-up, and update launches the install view. The static isLoading
 * flag keeps a second download from starting while one runs; it is cleared on success, on failure
 * and in onDestroy.
 */
package com.rentafen.android.haozu.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.WelcomeActivity;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ProgressNotificationService extends Service
{
	/**
	 * Static, so it is shared by every instance; onStart ignores each start intent while it is
	 * true.
	 */
	public static boolean isLoading = false;
	private RemoteViews contentView = null; 
	private Notification notification = null;
	private PendingIntent contentIntent; 
	private NotificationManager mNotificationManager = null; 
	/**
	 * Name of the file under the external storage directory; onStart rewrites it from the version
	 * and URL, and downFile, update and the failure cleanup all rebuild the same path from it.
	 */
	private String UPDATE_SAVENAME = "haozu.apk";
	/**
	 * Id under which the progress notification is posted, refreshed and cancelled; the matched
	 * URLs switch it so those downloads post under a different id than the default.
	 */
	private int CUSTOM_VIEW_ID = 761894;
	private String url;
	private String version;
	private String changelog;
	/**
	 * Stays -1 when the start intent has no isEnforce extra; any other value makes a finished
	 * download (other than rentafen.apk) broadcast instead of opening the installer.
	 */
	private int isEnforce = -1;
	private int progress = 0;
	private String appName = "租房";

	/**
	 * Reset to 0 on every start and set to 1 only when the first matched URL is seen.
	 */
	private static int TYPE = 0; //0: haozu, 1: rentafen
	@Override
	public void onStart(Intent intent, int startId) {
		TYPE = 0;
		// A null intent or a download already in progress leaves this call a no-op.
		if (intent != null && isLoading == false) {
			super.onStart(intent, startId);
			isLoading = true;
			isEnforce = intent.getIntExtra("isEnforce", -1);
			version = intent.getStringExtra("version");
			changelog = intent.getStringExtra("changeLog");
			if (version != null) {
				// Dots are stripped from the version, so version 2.3.1 saves as haozu231.apk.
				UPDATE_SAVENAME = "haozu" + version.replace(".", "") + ".apk";
			}
			url = intent.getStringExtra("url");
			// Without a url no notification is posted and no download starts.
			if (url != null) {
				Intent intent1 = new Intent(this, WelcomeActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				contentIntent = PendingIntent.getActivity(this, 0, intent1, 0);
				// Exact string matches on known download URLs override the app name, notification
				// id and save name; any other URL keeps the defaults set above.
				if (url.equals("https://apps.example/getapk.php?pm=b95")) {
					appName = "安居客";
					CUSTOM_VIEW_ID = 348358;
					TYPE = 1;
					if (version != null) {
						UPDATE_SAVENAME = "rentafen" + version.replace(".", "") + ".apk";
					} else {
						UPDATE_SAVENAME = "rentafen.apk";
					}
				} else if (url.equals("https://apps.example/getapkx.php?app=Xinfang&pm=b95&b95.apk")) {
					appName = "安居客新房";
					CUSTOM_VIEW_ID = 831653;
					if (version != null) {
						UPDATE_SAVENAME = "xinfang" + version.replace(".", "") + ".apk";
					} else {
						UPDATE_SAVENAME = "xinfang.apk";
					}
				} else if (url.equals("https://apps.example/getapkx.php?app=Jinpu&pm=b95&b95.apk")) {
					appName = "安居客商业地产";
					CUSTOM_VIEW_ID = 831653;
					if (version != null) {
						UPDATE_SAVENAME = "jinpu" + version.replace(".", "") + ".apk";
					} else {
						UPDATE_SAVENAME = "jinpu.apk";
					}
				}
				// FLAG_AUTO_CANCEL dismisses the notification when it is tapped, which opens
				// WelcomeActivity through contentIntent.
				notification = new Notification(R.drawable.hz2_r38_c43, appName, System.currentTimeMillis());
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				contentView = new RemoteViews(getPackageName(), R.layout.notification_view_sample);
				contentView.setTextViewText(R.id.notificationTitle, "下载: "+appName );
				contentView.setTextViewText(R.id.notificationPercent, "0%" );
				contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
				notification.contentView = contentView;
				notification.contentIntent = contentIntent; 
				mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
				mNotificationManager.notify(CUSTOM_VIEW_ID, notification);
				// Returns at once; the download runs on its own thread.
				downFile(url);
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Streams the response body to external storage in 1 KB chunks, stores the file name in
	 * preferences under appName, then picks the next step. Any exception clears isLoading, deletes
	 * a partly written file, cancels the notification and stops the service; finally closes both
	 * streams and shuts down the client's connections on every path.
	 */
	void downFile(final String url) {  
		new Thread(){  
			public void run() {  
				progress = 0;
				HttpClient client = new DefaultHttpClient();  
				HttpGet get = new HttpGet(url);  
				HttpResponse response;  
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {  
					response = client.execute(get);  
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					is = entity.getContent();
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								UPDATE_SAVENAME);
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						int preProgress = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// count*100L is long arithmetic, so files over about 21 MB don't
							// overflow int; 512000 of 2048000 bytes gives 25.
							progress  = (int) (count*100L/length);
							// refresh the notification only every 5 percent
							if ((progress/5)>preProgress){
								preProgress = progress/5;
								contentView.setProgressBar(R.id.notificationProgress, 100, progress, false);
								contentView.setTextViewText(R.id.notificationPercent, progress +"%" );
								notification.contentView = contentView;
								notification.contentIntent = contentIntent; 
								mNotificationManager.notify(CUSTOM_VIEW_ID, notification);
							}
						}  
					}  
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}  
					new SharedPreferencesUtil().saveString(appName, UPDATE_SAVENAME);
					isLoading = false;
					// Only the unversioned rentafen download matches; a versioned name such as
					// rentafen12.apk falls through to the isEnforce check.
					if (UPDATE_SAVENAME.equals("rentafen.apk")) {
						Intent intent = new Intent(); 
						intent.setAction("com.rentafen.android.broadcast.upload_rentafen");
						sendBroadcast(intent);
						stopSelf();
	
					} else if (isEnforce != -1){
						Intent intent = new Intent(); 
						intent.putExtra("version", version);
						intent.putExtra("changeLog", changelog);
						intent.putExtra("isEnforce", isEnforce);
						intent.setAction("com.rentafen.android.broadcast.upload_haozu");
						sendBroadcast(intent);
						stopSelf();
	
					} else {
						update(); 
					}
				} catch (Exception e) {  
					e.printStackTrace();  
					isLoading = false;
					if (fileOutputStream != null) {
						try { fileOutputStream.close(); } catch (IOException ignored) { }
						// The file is deleted only when the output stream was opened, so failures
						// before that leave nothing to remove.
						new File(Environment.getExternalStorageDirectory(), UPDATE_SAVENAME).delete();
					}
					if (mNotificationManager != null) {
						mNotificationManager.cancel(CUSTOM_VIEW_ID);
					}
					stopSelf();
				} finally {
					if (fileOutputStream != null) {
						try { fileOutputStream.close(); } catch (IOException ignored) { }
					}
					if (is != null) {
						try { is.close(); } catch (IOException ignored) { }
					}
					client.getConnectionManager().shutdown();
				}  
			}
		}.start();  
	} 

	/**
	 * Opens the system package installer view on the saved file, using FLAG_ACTIVITY_NEW_TASK
	 * because it starts from a service context, then stops the service.
	 */
	public void update(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file= new File(Environment.getExternalStorageDirectory(),UPDATE_SAVENAME);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		stopSelf();
	}

	@Override
	public void onDestroy() {
		// Clears the guard so a later start intent can begin a new download after an interrupted
		// one.
		isLoading = false;
		super.onDestroy();
	}

}
