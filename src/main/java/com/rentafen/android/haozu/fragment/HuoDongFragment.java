/*
 * Shows a swipeable promotional banner loaded from a remote API, and lets the user download an APK
 * for each linked item with progress shown in a notification. onCreateView reads the close state
 * from shared preferences and, when the banner may show and the network is up, starts
 * BannerRequestThread. That thread fills banner and precents and posts GET_DATA to mHandler, which
 * builds BannerAdapter and sizes the view on the handler's thread. Tapping a page runs
 * downLoadFile, whose worker thread streams the file to external storage and reports back through
 * downLoadHandler. precents is shared by these threads and holds one progress value per kept item,
 * indexed by item position.
 */
package com.rentafen.android.haozu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.app.Notification;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.ImageManager2;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;
import com.rentafen.android.haozu.view.GalleryPoint;
import com.rentafen.android.library.util.DevUtil;
import com.rentafen.anjukelib.PhoneInfo;
import com.rentafen.anjukelib.api.haozu.RentafenApiV3;
import com.rentafen.anjukelib.apinew.rentafen.entity.Banner;
import com.rentafen.anjukelib.apinew.rentafen.entity.BannerItem;
import com.rentafen.anjukelib.apinew.rentafen.entity.BannerResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HuoDongFragment extends Fragment implements View.OnClickListener{
	private Activity context;

	private ViewPager bannerVp;
	private BannerAdapter bannerAdapter;
	private View bannerView;
	private GalleryPoint bannerPoints;
	private Banner banner;

	/**
	 * Fallback hiding period of 48 hours (48 × 60 × 60 × 1000 ms), used when the saved hidden-hour
	 * value is 0.
	 */
	private static final long BANNER_INTERVAL_TIME = 172800000;

	private final int GET_DATA = 1;
	private final int START_DOWNLOAD = 2;

	private NotificationManager mNotifyManager;
	private Notification.Builder mBuilder;

	/**
	 * Progress per banner item: -1 means no finished download for that item, and 0 to 100 is the
	 * percentage written so far.
	 */
	private List<Integer> precents = new ArrayList<Integer>();
	/**
	 * Path prefix of downloaded files, set by the download thread; getInstallApkIntent appends the
	 * item index and ".apk" to it.
	 */
	private String fileStr;

	public HuoDongFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_huo_dong, container, false);
		context = getActivity();

		bannerView = view.findViewById(R.id.banner_view);
		bannerVp = (ViewPager) view.findViewById(R.id.banner_vp);
		bannerPoints = (GalleryPoint) view.findViewById(R.id.banner_point);
		view.findViewById(R.id.banner_btn).setOnClickListener(this);

		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
		String bannerCloseVer = sharedPreferencesUtil
				.getString("SP_KEY_BANNER_CLOSE_VERSION");
		boolean isBannerClose = sharedPreferencesUtil
				.getBoolean("IS_BANNER_CLOSE");
		// The saved close state only counts for the app version that was running when the user
		// closed the banner. After an upgrade, or if the banner was never closed, the flag is
		// cleared (when online) so the banner is requested again.
		if (bannerCloseVer.equals(PhoneInfo.AppVer) && isBannerClose) {
			if (isBannerClose) {
				long bannerCloseTime = sharedPreferencesUtil
						.getLong("SP_KEY_BANNER_CLOSE_TIME");
				// BANNER_HiddenHour is in hours, so 1.5 becomes 5,400,000 ms; a value of 0 falls
				// back to BANNER_INTERVAL_TIME.
				long hiddenDuration = (long) (sharedPreferencesUtil
						.getFloat("BANNER_HiddenHour") * 60 * 60 * 1000);
				if (hiddenDuration == 0) {
					hiddenDuration = BANNER_INTERVAL_TIME;
				}
				long bannerCloseDuration = System.currentTimeMillis()
						- bannerCloseTime;
				// The flag is cleared only once the hiding period has elapsed and the network is
				// available; otherwise the banner stays closed and no request is made below.
				if (bannerCloseDuration >= hiddenDuration) {
					if (AppCommonUtil.isNetworkAvailable(RentafenApp
							.getInstance())) {
						sharedPreferencesUtil.saveBoolean(
								"IS_BANNER_CLOSE", false);
					}
				}
			}
		} else {
			if (AppCommonUtil.isNetworkAvailable(RentafenApp.getInstance())) {
				sharedPreferencesUtil.saveBoolean(
						"IS_BANNER_CLOSE", false);
			}
		}

		if (AppCommonUtil.isNetworkAvailable(RentafenApp.getInstance())
				&& !sharedPreferencesUtil.getBoolean("IS_BANNER_CLOSE")) {
			new BannerRequestThread().start();
		}

		mNotifyManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyManager.cancel(91);
		// One builder is shared by all downloads, and each download posts it under its own id
		// (item index + 50). Settings made for one item, such as the content intent, therefore
		// carry over to the next build.
		mBuilder = new Notification.Builder(context);
		mBuilder.setContentTitle("安居客").setContentText("下载中")
				.setAutoCancel(true).setDefaults(20)
				.setOngoing(false).setOnlyAlertOnce(true)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds a fresh adapter when banner data has already arrived, for example after the view
		// was recreated while the fragment kept its banner.
		if (banner != null && banner.getItems() != null
				&& banner.getItems().size() > 0) {
			bannerAdapter = new BannerAdapter(banner);
			bannerVp.setAdapter(bannerAdapter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Stores the close time and current app version alongside the flag, so onCreateView can
		// decide when the hiding period has ended.
		if (v.getId() == R.id.banner_btn) {
			SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
			sharedPreferencesUtil.saveLong(
					"SP_KEY_BANNER_CLOSE_TIME",
					System.currentTimeMillis());
			sharedPreferencesUtil.saveString(
					"SP_KEY_BANNER_CLOSE_VERSION",
					PhoneInfo.AppVer);
			sharedPreferencesUtil.saveBoolean(
					"IS_BANNER_CLOSE", true);
			bannerView.setVisibility(View.GONE);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the fragment, so the view updates here happen there.
			// If the request returned nothing, banner is null and the NullPointerException is
			// caught, leaving the views untouched.
			if (msg.what == GET_DATA) {
				try {
					if (banner.getVisible() == 1) {
						final List<BannerItem> items = banner.getItems();

						if (items.size() > 0) {
							SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
							// Saves the server's hidden-hour value for the next close check in
							// onCreateView.
							sharedPreferencesUtil.saveFloat("BANNER_HiddenHour", Float.parseFloat(banner.getHiddenHour()+""));
							bannerView.setVisibility(View.VISIBLE);
							bannerAdapter = new BannerAdapter(banner);
							bannerVp.setAdapter(bannerAdapter);
							// With several items the pager starts far from page 0 so the user can
							// swipe backwards. For example, 3 items start at page 300, and 300 % 3
							// = 0 matches the first active point.
							if (items.size() > 1) {
								// 多条
								bannerVp.setCurrentItem(items.size() * 100);
								bannerPoints.setPointCount(items.size());
								bannerPoints.setVisibility(View.VISIBLE);
								bannerPoints.setActivatePoint(0);
							} else {
								// 一条
								bannerPoints.setVisibility(View.GONE);
							}
							bannerVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

								@Override
								public void onPageSelected(int position) {
									int realPosition = position % items.size();
									bannerPoints.setActivatePoint(realPosition);
								}

								@Override
								public void onPageScrolled(int position,
										float positionOffset,
										int positionOffsetPixels) {
								}

								@Override
								public void onPageScrollStateChanged(int state) {
								}
							});

						}

						// Keeps the server's aspect ratio at full screen width using integer
						// division; for example, width 1080 and a 640×100 banner give 1080 × 100 /
						// 640 = 168 px.
						int height = (getWidth() * banner.getHeight())
								/ banner.getWidth();
						android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) bannerView
								.getLayoutParams();
						layoutParams.height = height;
						bannerView.setLayoutParams(layoutParams);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} else if (msg.what == START_DOWNLOAD) {
				Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private class BannerAdapter extends PagerAdapter {

		private List<BannerItem> items;

		public BannerAdapter(Banner bannerData) {
			items = bannerData.getItems();
		}

		@Override
		public int getCount() {
			final int size = items.size();
			// Reports Integer.MAX_VALUE pages when there is more than one item, so swiping seems
			// endless; instantiateItem maps each page back to an item with position % size.
			return size == 1 ? 1 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, int position) {

			final int realPosition = position % items.size();
			final BannerItem item = items.get(realPosition);
			final ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();

			View view;
			// Items with an image URL get a stretched ImageView with a transparent placeholder;
			// the others fall back to centered orange text.
			if (!TextUtils.isEmpty(item.getImage().getUrl())) {
				view = new ImageView(context);
				((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
				((ImageView) view).setAdjustViewBounds(true);

				// load image
				ImageManager2.from().displayImage((ImageView) view,
						item.getImage().getUrl(), R.drawable.transparent);
			} else {
				view = new TextView(context);
				((TextView) view).setText(item.getText());
				((TextView) view).setGravity(Gravity.CENTER);
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				((TextView) view).setTextColor(getResources().getColor(
						R.color.text_orange));
			}

			view.setLayoutParams(layoutParams);
			// The real item index travels in the content description and is parsed back in
			// onClick; it selects the precents slot, the notification id and the file name.
			view.setContentDescription("" + realPosition);
			view.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("HandlerLeak")
				private Handler downLoadHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						int index = (Integer) msg.obj;
						if (msg.what == 1) {
							if (DevUtil.hasIceCreamSandwich()) {

								RemoteViews remoteView = new RemoteViews(
										context.getPackageName(),
										R.layout.fragment_huodong_notification);
								remoteView.setProgressBar(
										R.id.content_view_progress, 100,
										precents.get(index), false);
								remoteView.setTextViewText(
										R.id.content_view_text1, "安居客");
								remoteView.setTextViewText(
										R.id.content_view_text2, "下载  "
												+ precents.get(index) + " %");
								remoteView
										.setImageViewResource(
												R.id.content_view_image,
												android.R.drawable.stat_sys_download);

								mBuilder.setContent(remoteView);
								mNotifyManager.notify(index + 50,
										mBuilder.build());

							} else {
								// 默认的notification
								mBuilder.setContentText(
										"下载 " + precents.get(index) + " %")
										.setProgress(100, precents.get(index),
												false);
								mNotifyManager.notify(index + 50,
										mBuilder.build());
							}
						} else if (msg.what == 2) {
							if (DevUtil.hasIceCreamSandwich()) {
								RemoteViews remoteView = new RemoteViews(
										context.getPackageName(),
										R.layout.fragment_huodong_notification);
								mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
								remoteView.setProgressBar(
										R.id.content_view_progress, 100, 100,
										true);
								remoteView.setTextViewText(
										R.id.content_view_text1, "安居客");
								remoteView.setTextViewText(
										R.id.content_view_text2, "下载完成");
								remoteView
										.setImageViewResource(
												R.id.content_view_image,
												android.R.drawable.stat_sys_download_done);
								mBuilder.setContentIntent(PendingIntent
										.getActivity(context, 0,
												getInstallApkIntent(index), 0));
								mBuilder.setContent(remoteView);
								mNotifyManager.notify(index + 50,
										mBuilder.build());
							} else {
								// 默认的notification
								mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
								mBuilder.setContentText("下载完成")
										.setProgress(100, 100, true);
								mBuilder.setContentIntent(PendingIntent
										.getActivity(context, 0,
												getInstallApkIntent(index), 0));
								mNotifyManager.notify(index + 50,
										mBuilder.build());
							}
						} else if (msg.what == 3) {
							mNotifyManager.cancel(index + 50);
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				};

				public void onClick(View v) {
					String content = v.getContentDescription().toString();
					int index = Integer.parseInt(content);
					final BannerItem item = items.get(index);
					// Only items whose outTarget is 1 start a download; taps on other items do
					// nothing here.
					if (item.getOutTarget() == 1) {
						// 外部链接：下载目标地址的文件
						downLoadFile(item.getTarget_url().trim(), index);
					}
				}

				private Intent getInstallApkIntent(int index) {
					// Must match the file the download thread writes: the fileStr prefix, then the
					// index and ".apk".
					File file = new File(fileStr + index + ".apk");
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					String type = "application/vnd.android.package-archive";
					intent.setDataAndType(/* uri */Uri.fromFile(file), type);
					return intent;
				}

				protected void downLoadFile(final String url, final int indext) {
					if (url == null || url.trim().length() == 0) {
						return;
					}
					// A value of 100 means the file is complete, so the installer opens at once;
					// any other non-negative value does nothing, and -1 starts a new download
					// thread.
					if (precents.get(indext) == 100) {
						startActivity(getInstallApkIntent(indext));
					} else if (precents.get(indext) > -1) {

					} else {
						new Thread() {
							@Override
							public void run() {
								HttpClient client = new DefaultHttpClient();
								HttpGet get = new HttpGet(url.trim());
								HttpResponse response;
								InputStream is = null;
								FileOutputStream fileOutputStream = null;

								try {
									response = client.execute(get);
									HttpEntity entity = response.getEntity();
									long length = entity.getContentLength();
									is = entity.getContent();
									if (is != null) {
										if (Looper.myLooper() == null) {
											Looper.prepare();
										}

										String fileName = "rentafenHuoDong"
												+ PhoneInfo.versionCode;
										File file = new File(
												Environment
														.getExternalStorageDirectory(),
												fileName + indext + ".apk");
										fileStr = Environment
												.getExternalStorageDirectory()
												.toString() + "/" + fileName;
										fileOutputStream = new FileOutputStream(
												file);

										byte[] buf = new byte[1024];
										int ch = -1;
										int count = 0;
										precents.set(indext, -1);
										while ((ch = is.read(buf)) != -1) {
											fileOutputStream.write(buf, 0, ch);
											count += ch;
											// The percentage is truncated, so 5,120 of 10,240
											// bytes gives 50. With an unknown length (≤ 0) it
											// stays 0 until after the loop.
											precents.set(indext, length > 0
													? (int) (((double) count / length) * 100) : 0);
											// A message is posted only when the percentage is a
											// multiple of ten, and several chunks within the same
											// percentage each post again.
											if (precents.get(indext) % 10 == 0) {
												if (precents.get(indext) == 100) {
													downLoadHandler.obtainMessage(
															2, indext)
															.sendToTarget();
												} else {
													downLoadHandler.obtainMessage(
															1, indext)
															.sendToTarget();
												}
											}
										}
										// Downloads of unknown length never reach 100 inside the
										// loop, so completion is signalled here.
										if (length <= 0) {
											precents.set(indext, 100);
											downLoadHandler.obtainMessage(2, indext)
													.sendToTarget();
										}
										// Opens the installer right after the copy, from the
										// worker thread, in addition to the install intent placed
										// on the completion notification.
										context.startActivity(getInstallApkIntent(indext));
									}
									if (fileOutputStream != null) {
										fileOutputStream.flush();
										fileOutputStream.close();
									}
								} catch (ClientProtocolException e) {
									// Any HTTP or I/O failure resets the slot to -1 so the next
									// tap retries, and message 3 removes the notification and
									// shows a failure toast.
									precents.set(indext, -1);
									downLoadHandler.obtainMessage(3, indext)
											.sendToTarget();
									e.printStackTrace();
								} catch (IOException e) {
									precents.set(indext, -1);
									downLoadHandler.obtainMessage(3, indext)
											.sendToTarget();
									e.printStackTrace();
								} finally {
									if (is != null) {
										try {
											is.close();
										} catch (IOException ignored) {
										}
									}
									if (fileOutputStream != null) {
										try {
											fileOutputStream.close();
										} catch (IOException ignored) {
										}
									}
								}
							}
						}.start();
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			int count = items.size();
			if (count > 0) {
				View view = (View) object;
				container.removeView(view);
			}
		}

	}

	/**
	 * Screen width in pixels of the default display, used to scale the banner height.
	 */
	private int getWidth() {
		final DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = context
				.getWindowManager();
		wm.getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		return width;
	}

	private class BannerRequestThread extends Thread {

		@SuppressLint("UseValueOf")
		@Override
		public void run() {
			super.run();
			DisplayMetrics metric = new DisplayMetrics();
			WindowManager wm = context
					.getWindowManager();
			wm.getDefaultDisplay().getMetrics(metric);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Only the device density chooses the requested image size: up to 120 dpi asks for
			// small, and anything higher asks for medium.
			String size = "small";
			// 根据density的值来判断，设置size{small, medium}
			if (dm.densityDpi <= 120) {
				size = "small";
			} else if (dm.densityDpi <= 160) {
				size = "medium";
			} else {
				size = "medium";
			}

			BannerResult bannerResult = RentafenApiV3.getInstance(context,
					"YOUR_APP_ID", "YOUR_SIGN_KEY").getBannerResult(
					size);
			if (bannerResult != null && bannerResult.getResults() != null
					&& bannerResult.getResults().getBanner() != null
					&& bannerResult.getResults().getBanner().getItems() != null
					&& bannerResult.getResults().getBanner().getItems().size() > 0) {
				banner = bannerResult.getResults().getBanner();
				// Drops items whose outTarget is 0 and appends one -1 to precents for each kept
				// item, in order, so on the first request precents index i matches item i of the
				// filtered list.
				for (Iterator<BannerItem> itr = banner.getItems().iterator(); itr
						.hasNext();) {
					final BannerItem temp = itr.next();
					if (temp.getOutTarget() == 0) {
						itr.remove();
					} else {
						precents.add(new Integer(-1));
					}
				}
			}
			// Posted even when no usable banner came back, in which case mHandler sees a null or
			// unchanged banner.
			mHandler.sendEmptyMessage(GET_DATA);
		}
	}
}
