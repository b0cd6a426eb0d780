/*
 * Shows a splash screen while the app starts up, then moves on to the next screen. onCreate sets
 * up logging, analytics and a background fetch of publish filters, registers switch callbacks in
 * debug builds only, and decides from a stored version key whether this is a first launch. On the
 * first resume a worker thread refreshes the stored splash ad when the network is up, then picks
 * the first stored ad whose time window contains now and collects its images found in the cache
 * directory. The thread posts each image to the main-thread handler and waits that item's
 * duration, then posts a last message that opens the next screen and finishes this activity.
 */
package com.rentafen.android.haozu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.GeoPointHelper;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.operation.ISplashAd;
import com.rentafen.android.haozu.operation.SplashAdOperation;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.service.HaozuLocationService;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;
import com.rentafen.android.haozu.util.StorageUtils;
import com.rentafen.android.library.util.DevUtil;
import com.rentafen.android.library.util.NetworkUtil;
import com.rentafen.anjukelib.PhoneInfo;
import com.rentafen.anjukelib.api.haozu.RentafenApiV3;
import com.rentafen.anjukelib.apinew.rentafen.entity.BannerResult;
import com.rentafen.anjukelib.apinew.rentafen.entity.SplashAd;
import com.rentafen.anjukelib.apinew.rentafen.entity.SplashAdItem;
import com.rentafen.anjukelib.apinew.rentafen.entity.SplashAdItemData;
import com.rentafen.anjukelib.component.versionswitch.TestSwitchService;
import com.rentafen.anjukelib.log.RentafenLog;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

	/**
	 * For this message, obj carries a SplashAdItemData whose image field already holds a bare file
	 * name inside the splash cache directory.
	 */
	private static final int LOAD_IMAGE_AD = 100;

	private ImageView imageView;
	/**
	 * Holds the latest decoded ad bitmap and is replaced by each LOAD_IMAGE_AD message.
	 */
	private Bitmap bm;

	private static final int UNLOAD_IMAGE_AD = 101;
	/**
	 * Static, so its value carries over to any later instance in the same process; onCreate sets
	 * it and the handler reads it to choose between the city picker and the main page.
	 */
	public static Boolean isFirst = true;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppCommonUtil.checkIsNeedShowPoint(this);
		setContentView(R.layout.activity_welcome);
		imageView = (ImageView) findViewById(R.id.splash);

		initialize();

				
		//Begin for versionSwitch/////////////////////////////////////////////////////////////////////
		try {
			// Any exception while registering the switches is swallowed, so startup goes on
			// without them.
			if (DevUtil.isDebug()) {
				TestSwitchService.libStart(this, new TestSwitchService.LibTestSwitch() {

					@Override
					public void versionSwitchToOnline() {
						HaozuApiUtil.setDefaultVersion();
					}

					@Override
					public void versionSwitch(String version) {
						HaozuApiUtil.setVersion(version);
					}

					@Override
					public void locationSwitch(double lat, double lng) {
						HaozuLocationService.libSetLatLng(lat, lng, true);
					}

					@Override
					public void locationSwitchToNormal() {
						HaozuLocationService.libSetLatLng(0, 0, false);

					}

					@Override
					public void appVersionSwitch(String verion) {
						RentafenApp.getInstance().setVersion(verion);
					}

					@Override
					public void appVersionSwitchToNormal() {
						RentafenApp.getInstance().setDefaultVersion();
					}

					@Override
					public void isEnForce() {
						RentafenApp.getInstance().isEnForce = true;

					}

					@Override
					public void notEnForce() {
						RentafenApp.getInstance().isEnForce = false;
					}
				});
				TestSwitchService
				.newVersionStart(new TestSwitchService.NewVersionSwitch() {

					@Override
					public void setNewVersion(String version) {
						HaozuApiUtil.setNewVersion(version);
					}
					@Override
					public void setDefaultVersion() {
						HaozuApiUtil.setDefaultNewVersion();
					}
				});
			}
		} catch (Exception e) {
		}
		//End for versionSwitch/////////////////////////////////////////////////////////////////////

		String versionId = RentafenApp.getInstance().sharedPreferencesUtil.getString("haozuVersion");
		// Worked cases: a null stored value marks a first launch and saves the current ver, so the
		// next launch counts as a return visit. An empty string also marks a first launch but
		// saves nothing, so every later launch counts as first again until a value is written.
		if (versionId == null || versionId.equals("")) {

			isFirst = true;
			if (null == versionId) {
				RentafenApp.getInstance().sharedPreferencesUtil.saveString("haozuVersion", RentafenApp.getInstance().ver);
			}

		} else {

			isFirst = false;
			
		}
		ActionLogUtil.setActionEvent(ActionMap.UA_TAB_HOME_APP_START);

	}

	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Network, database and sleep work run on a new thread, started on the first resume only.
	    if (loadScreenThread == null) {
	        loadScreenThread = new LoadScreenThread();
	        loadScreenThread.start();
	    }
	}

	/**
	 * Stays null until the first onResume, so later resumes never start a second thread.
	 */
	private LoadScreenThread loadScreenThread;

	
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		// Created during construction on the main thread, so messages are handled there and views
		// can be touched directly.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_IMAGE_AD:
				String filePath = StorageUtils
						.getSplashAdCacheDirectory(RentafenApp.getInstance()).getAbsolutePath();

				SplashAdItemData matchItem = (SplashAdItemData) msg.obj;

				// decodeFile gives null for a missing or unreadable file; the previous image then
				// stays on screen.
				bm = BitmapFactory.decodeFile(filePath + File.separator
						+ matchItem.getImage());

				if (bm != null) {
					imageView.setImageBitmap(bm);
				}

				break;
			case UNLOAD_IMAGE_AD:
				if (isFirst == true) {

					Intent intent = new Intent(WelcomeActivity.this,
							SelectCityActivity.class);
					intent.putExtra("fromActivity", WelcomeActivity.class
							.getName());
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);

					// Zero resources turn off the transition animation to the city picker.
					overridePendingTransition(0, 0);

				} else {
					Intent intent = new Intent(WelcomeActivity.this, MainPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);

				}

				// Finishing removes the splash from the back stack, so Back does not return to it.
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void initialize() {
        RentafenLog.init(getApplicationContext(), "a-haozu");
        RentafenLog.onError();
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        AnalyticsConfig.setChannel(PhoneInfo.AppPM);
		GeoPointHelper.getInstance(getApplicationContext()).initGeoPointCoordinate(getApplicationContext());
		// 上报分享记录
		LogUtil.postShare2Rentafen(getApplicationContext());
		ActionLogUtil.postShareActionNote2Rentafen(getApplicationContext());
		
		// Fetches publish filter info for the saved city id off the main thread; startup never
		// waits for the result.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg) {
				SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
				String cityid = sharedPreferencesUtil.getString("publishHouseCityid");
				ModelManager.getSearchFilterModel().getPublishFilterInfoFromNet(cityid);
				return null;
			}
		}.execute();

	}

	/**
	 * Fetches the current splash ad and stamps each item with the welcome id and its list index,
	 * and each data entry with its parent index. The stored set is replaced only when the table is
	 * empty or its first item's welcome id differs. For example, stored id 7 and fetched id 7
	 * write nothing, while fetched id 8 deletes and re-inserts. A null welcome id also goes down
	 * the delete-and-insert path.
	 */
	private void downloadSplashAdImage() {

		try {
			ISplashAd splashAdOperation = new SplashAdOperation();
			SplashAd splashAd = getSplashData();
			String welcomeId = null;

			if (splashAd != null && splashAd.getItems() != null) {
				welcomeId = splashAd.getId();

				for (int i = 0; i < splashAd.getItems().size(); i++) {
					SplashAdItem item = splashAd.getItems().get(i);
					item.setWelcomeId(welcomeId);
					item.setItemId(i);
					for (SplashAdItemData splashItem : item.getData()) {
						splashItem.setWelcomeId(welcomeId);
						splashItem.setParentId(item.getItemId());
					}
				}
			}

			try {
				List<SplashAdItem> splashAdItemList = splashAdOperation
						.findAllSplashAdItem();
				if (splashAdItemList == null || splashAdItemList.size() == 0) {
					splashAdOperation.insertSplashAd(splashAd);
					return;
				}

				if (welcomeId == null
						|| !welcomeId.equals(splashAdItemList.get(0)
								.getWelcomeId())) {
					splashAdOperation.deleteSplashAd();
					splashAdOperation.insertSplashAd(splashAd);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

    /**
     * Picks an image size bucket from the screen density. Low density or below gives "small", and
     * every higher density gives "medium". For example, a 240 dpi screen gets "medium".
     */
    private SplashAd getSplashData() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        DisplayMetrics dm;
        String type;

        dm = getResources().getDisplayMetrics();
        if (dm.densityDpi <= DisplayMetrics.DENSITY_LOW) {
            type = "small";
        } else if (dm.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            type = "medium";
        } else {
            type = "medium";
        }

        BannerResult bannerResult = RentafenApiV3.getInstance(this, "YOUR_API_KEY", "YOUR_API_SECRET").getBannerResult(type);
        return bannerResult.getResults().getWelcome();

    }

	private class LoadScreenThread extends Thread {

		@Override
		public void run() {
			super.run();

			if (NetworkUtil.isNetworkAvailable(RentafenApp.getInstance())) {
				downloadSplashAdImage();
			}

			SplashAdOperation splashAdOperation = new SplashAdOperation();
			File dirPath = StorageUtils.getSplashAdCacheDirectory(RentafenApp
					.getInstance());
			try {

				List<SplashAdItem> splashAdItemList = splashAdOperation
						.findAllSplashAdItem();
				long currentTime = System.currentTimeMillis();

				if (splashAdItemList != null) {
					for (SplashAdItem splashAdItem : splashAdItemList) {
						// Begin and end are stored in seconds and scaled to milliseconds to
						// compare with currentTime. For example, "1000" becomes 1,000,000 ms.
						long begin = Long.parseLong(splashAdItem.getBegin()) * 1000;
						long end = Long.parseLong(splashAdItem.getEnd()) * 1000;
						if (currentTime >= begin && currentTime <= end) {
							for (SplashAdItemData splashAdItemData : splashAdItem
									.getData()) {
								String fileName = splashAdOperation
										.getFileNameByUrl(splashAdItemData
												.getImage());

								// Only data entries whose URL-derived file name exists in the
								// cache are kept. The image field is overwritten with that file
								// name so the handler can build the full path.
								if (dirPath.list() != null && fileName != null) {
									for (String nameItem : dirPath.list()) {
										if (fileName.equals(nameItem)) {
											splashAdItemData.setImage(nameItem);
											matchList.add(splashAdItemData);
										}
									}
								}
							}

							// only the first ad in its time range is shown
							break;
						}
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}

			// Each matched image is shown for its duration in seconds, so "3" sleeps 3000 ms. A
			// non-numeric duration skips the wait and moves straight on to the next image.
			for (SplashAdItemData matchItem : matchList) {
				Message msg = handler.obtainMessage();
				msg.what = LOAD_IMAGE_AD;
				msg.obj = matchItem;
				handler.sendMessage(msg);
				try {
					Thread.sleep(Long.parseLong(matchItem.getDuration()) * 1000);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Sent even when nothing matched or the database read failed, so the splash screen
			// always moves on.
			Message msg = handler.obtainMessage();
			msg.what = UNLOAD_IMAGE_AD;
			msg.obj = null;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Filled and read only on the worker thread; the handler receives each entry through msg.obj.
	 */
	private final List<SplashAdItemData> matchList = new ArrayList<SplashAdItemData>();

}
