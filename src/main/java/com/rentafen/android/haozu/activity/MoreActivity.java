/*
 * Builds a "more" screen with links to feedback, about, a version check and a list of recommended
 * apps fetched from the server. onCreate finds the text views, makes this activity their click
 * listener and starts a background fetch. The fetch result becomes rows appended to apks_layout,
 * and each row loads its icon on a worker thread that posts the bitmap back through a Handler. The
 * update check runs getUpdate off the main thread and compares versions with isNeedUpDate. It then
 * offers either an install prompt for a package already saved on storage or a download dialog that
 * passes the URL to ProgressNotificationService. One MyDialog, created in onCreate, is reused for
 * every message and prompt, so each use cancels it and sets it up again.
 */
package com.rentafen.android.haozu.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.service.ProgressNotificationService;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.ActivityUtil;
import com.rentafen.android.haozu.util.RentafenApiUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.DownloadBitmap;
import com.rentafen.android.haozu.util.HttpUtil4Rentafen;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.MathUtil;
import com.rentafen.android.haozu.util.StringUtil;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.MyDialog;
import com.rentafen.anjukelib.api.rentafen.RentafenApi;
import com.rentafen.anjukelib.api.rentafen.ResultData;
import com.rentafen.anjukelib.api.rentafen.entity.Friend;
import com.rentafen.anjukelib.api.rentafen.entity.GetFriend;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements OnClickListener {

    /**
     * Keeps the server's "other" list so the closing "more apps" row can pass it to
     * MoreRecomAppActivity; stays null when the server sends none.
     */
    private List<Friend> recomAppsList;

	private TextView mFeedback, mAboutUs, mCheckUpdate, m_rl_recommend_ajk, m_rl_recommend_af,
	m_rl_recommend_jp;

	private LinearLayout loadingLayout;
    private LinearLayout apks_layout;

	/**
	 * Replaced in getUpdate by "haozu" plus the server version without dots, e.g. "2.3.1" gives
	 * "haozu231.apk"; update() reads it to locate the package on external storage.
	 */
	private String updateSaveName = "haozu.apk";

	private ProgressDialog pBar;

	/**
	 * Single dialog shared by every prompt on this screen; it is created last in onCreate, so
	 * nothing may use it before that.
	 */
	private MyDialog mUpdatealertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_more);
		super.onCreate(savedInstanceState);

		findViewsById();

		initListener();

		initValues();

		// The title and text given here are only defaults, since every later use sets its own
		// message and most also set a title.
		mUpdatealertDialog = new MyDialog(this, "软件更新", "暂无更新！");
	}

	@Override
	protected void onResume() {
		// Logged on every resume, not only on first creation, so returning from a child screen
		// counts as another view.
		ActionLogUtil.setActionEvent_ot(ActionMap.UA_MORE_ONVIEW);
		onResumeValues();
		super.onResume();
	}

	private void findViewsById() {
		mFeedback = (TextView) findViewById(R.id.activity_more_tv_feedback);
		mAboutUs = (TextView) findViewById(R.id.activity_more_tv_aboutus);
		mCheckUpdate = (TextView) findViewById(R.id.activity_more_tv_checkupdate);
		m_rl_recommend_ajk = (TextView) findViewById(R.id.activity_more_tv_recommend_ajk);
		m_rl_recommend_af = (TextView) findViewById(R.id.activity_more_tv_recommend_af);
		m_rl_recommend_jp = (TextView) findViewById(R.id.activity_more_tv_recommend_jp);
		loadingLayout = (LinearLayout) findViewById(R.id.detail_loading);
        apks_layout = (LinearLayout) findViewById(R.id.apks_layout);

	}

	private void initListener() {
		mFeedback.setOnClickListener(this);
		mAboutUs.setOnClickListener(this);
		mCheckUpdate.setOnClickListener(this);
		m_rl_recommend_ajk.setOnClickListener(this);
		m_rl_recommend_af.setOnClickListener(this);
		m_rl_recommend_jp.setOnClickListener(this);
	}
	

	private void onResumeValues() {
	}

	private void initValues() {

        // The fetch runs off the main thread, and any exception is swallowed into a null result,
        // which onPostExecute treats as "add no rows".
        new AsyncTask<Void, Void, ResultData<GetFriend>>() {

            @Override
            protected ResultData<GetFriend> doInBackground(Void... params) {
                try {
                    return RentafenApi.friendGetFriend("2","1",RentafenApp.getInstance().promotion);
                }catch  (Exception e){

                }
             return null;
            }

            @Override
            protected void onPostExecute(ResultData<GetFriend> result) {
              // A null response or empty payload leaves the list area empty, and no retry is made.
              if(result == null || result.getResult() == null) {
                  return;
              }
                List<Friend> firstList = result.getResult().getFirst();
                List<Friend> otherList = result.getResult().getOther();

                if (firstList != null && firstList.size() > 0) {
                    for (int i = 0; i < firstList.size(); i++) {
                        final Friend friend = firstList.get(i);
                        if(friend == null) {
                            continue;
                        }
                        // The last row of the first list gets the bottom-edged background only
                        // when no "other" list follows; otherwise the "more apps" row closes the
                        // group. With three first items and no others, i = 2 is passed true.
                        if(i == firstList.size() - 1 && ((otherList == null || otherList.size() == 0))) {
                            addApkItems(i, friend, true);
                        }else {
                            addApkItems(i, friend);
                        }
                    }
                }

                // The "more apps" row is added only when extra apps exist, and it always comes
                // after every first-list row.
                if(otherList != null && otherList.size() > 0) {
                    recomAppsList = otherList;
                    addApkLastItems();
                }
            }
        }.execute();

    }

    /**
     * Appends a one-pixel divider, then a 50dp row. The varargs flag is optional, only first[0] is
     * read, and true selects the bottom-edged background.
     */
    private void addApkItems(final int index, final Friend friend, boolean... first) {

        View v = getLayoutInflater().inflate(R.layout.view_line, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
        apks_layout.addView(v);

        final TextView view = (TextView) getLayoutInflater().inflate(R.layout.apk_layout, null);
        // Concatenating with "" turns a null picture URL or name into the text "null" rather than
        // passing null on.
        setAppIcon(view, "" + friend.getPic());
        view.setText("" + friend.getName());
        if (first.length > 0 && first[0]) {
            view.setBackgroundResource(R.drawable.more_rect_bottom_bg_selector);
        }
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // index + 1 gives the row's one-based position in the event label, e.g. the first
                // row logs "_1".
                LogUtil.setEvent(MoreActivity.this, "cilck_bd(" + friend.getName() + ")_" + (index + 1), "menu");
                ActionLogUtil.setActionEvent_nub_name(260008, friend.getCurrent_sort(), "" + friend.getName());
                recommendApp("" + friend.getUrl());
            }
        });
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, MathUtil.dipToPx(getWindowManager(),50)));
        apks_layout.addView(view);
    }
    /**
     * Builds the closing row in code rather than inflating it, and always gives it the
     * bottom-edged background because it is the last row.
     */
    private void addApkLastItems() {
        View v = getLayoutInflater().inflate(R.layout.view_line, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
        apks_layout.addView(v);

        TextView view = new TextView(this);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setTextColor(getResources().getColor(R.color.black));
        view.setGravity(Gravity.CENTER);
        view.setText("更多应用");
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, MathUtil.dipToPx(getWindowManager(), 50)));
        view.setBackgroundResource(R.drawable.more_rect_bottom_bg_selector);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.setEvent(MoreActivity.this, "cilck_more_app", "menu");
                ActionLogUtil.setActionEvent(ActionMap.UA_MORE_MORE);
                Intent reIntent = new Intent(MoreActivity.this, MoreRecomAppActivity.class);
                // The extra is attached only for a non-empty list. The cast needs the server list
                // to be an ArrayList at runtime, or a ClassCastException is thrown.
                if(recomAppsList != null && recomAppsList.size() > 0) {
                    reIntent.putExtra("other", (ArrayList<Friend>)recomAppsList);
                }
                startActivity(reIntent);
            }
        });
        apks_layout.addView(view);
    }


    /**
     * The Handler is created on the calling thread, which here is the main thread, because
     * setAppIcon is called from onPostExecute; so the TextView is touched only on the UI thread,
     * while the worker thread does the disk or network work.
     */
    private void setAppIcon(final TextView view, final String iconUrl) {

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:

                        Drawable leftdrawable = new BitmapDrawable((Bitmap) msg.obj);
                        if (leftdrawable != null) {
                            // setCompoundDrawables draws with the drawable's own bounds, so the
                            // 28dp square is set first; without it the icon would have no size.
                            leftdrawable.setBounds(0, 0, MathUtil.dipToPx(getWindowManager(), 28), MathUtil.dipToPx(getWindowManager(), 28));
                            view.setCompoundDrawables(leftdrawable, null, null, null);
                        }


                        break;
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Bitmap recomleftbitmap = initrecomLeftIcon(iconUrl);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = recomleftbitmap;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Builds a disk-cache path from the URL. An existing file is decoded; otherwise the bitmap is
     * downloaded and written to the cache. It must run off the main thread because it may do
     * network I/O.
     */
    public Bitmap initrecomLeftIcon(String url) {

        Bitmap recomiconleftbitmap;

        String fileName = DownloadBitmap.urlToFilePath(url, this);
        File file = new File(fileName);

        if (file.exists()) {
            recomiconleftbitmap = BitmapFactory.decodeFile(fileName);
            ToolUtil.log(fileName);
        } else {
            recomiconleftbitmap = DownloadBitmap.download(url, false, getApplicationContext());
            DownloadBitmap.bitmapDiskCache(recomiconleftbitmap, url, getApplicationContext());
            ToolUtil.log("download from " + url);
        }
        return recomiconleftbitmap;
    }

    /**
     * Any failure, such as a malformed URI or no app able to view it, is swallowed, so the click
     * does nothing.
     */
    private void recommendApp(String uriStr) {
 		try {
 			Uri uri = Uri.parse(uriStr);
 			Intent it = new Intent(Intent.ACTION_VIEW, uri);
 			// setFlags replaces all flags on the intent rather than adding to them.
 			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
 			this.startActivity(it);
 		} catch (Exception e) {
 		}
 	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_more_tv_feedback: // 意见反馈
			LogUtil.setEvent(MoreActivity.this, "click_feedback", "menu");
			ActionLogUtil.setActionEvent(ActionMap.UA_MORE_FEEDBACK);
			ActivityUtil.getInstance().startActivity(MoreActivity.this,
					FeedbackActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);

			break;
		case R.id.activity_more_tv_aboutus: // 关于我们
			LogUtil.setEvent(this, "click_us", "menu");
			ActionLogUtil.setActionEvent(ActionMap.UA_MORE_US);
			ActivityUtil.getInstance().startActivity(MoreActivity.this,
					AboutUsActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);

			break;
		case R.id.activity_more_tv_checkupdate: // 检查更新
			LogUtil.setEvent(MoreActivity.this, "click_update", "menu");
			ActionLogUtil.setActionEvent(ActionMap.UA_MORE_CHECK);
			// Without a network, a short message is shown and the loading indicator is never made
			// visible.
			if (!AppCommonUtil.isNetworkAvailable(MoreActivity.this)) {
				DialogBoxUtil.showDialogInTime("网络不给力", 0);
				return;
			}
			// The indicator is hidden again in getUpdate's onPostExecute on the empty-result and
			// parse paths.
			loadingLayout.setVisibility(View.VISIBLE);
			getUpdate();
			break;
		case R.id.activity_more_tv_recommend_ajk:
			// If the other app is missing, a download dialog is offered; if it is installed, its
			// launcher activity is started through a shell "am start" command.
			ActionLogUtil.setActionEvent_nub_name(260008, "-2", "rentafen");
			PackageInfo packageInfo = null;
			try {
				packageInfo = getPackageManager().getPackageInfo("com.rentafen.android.app", 0);
			} catch (NameNotFoundException e) {
				packageInfo = null;
				e.printStackTrace();
			}  
			if (packageInfo == null) {  
				ShowDownLoadApkDialog("立即下载手机安居客", "https://apps.example/getapk.php?pm=b95");
			} else {
				try {
					// From API 17 multiple users exist, so "--user 0" makes the am command target
					// the primary user; older systems do not accept that option.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						Runtime.getRuntime().exec("am start --user 0 -a android.intent.action.MAIN -c android.intent.category.LAUNCHER -n com.rentafen.android.app/.activity.WelcomeActivity");
					}else {
						Runtime.getRuntime().exec("am start -a android.intent.action.MAIN -c android.intent.category.LAUNCHER -n com.rentafen.android.app/.activity.WelcomeActivity");
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		// Same install-or-launch handling as the case above, for a different package and download
		// link.
		case R.id.activity_more_tv_recommend_af:
			ActionLogUtil.setActionEvent_nub_name(260008, "-1", "xinfang");

			PackageInfo info = null;  
			try {  
				info = getPackageManager().getPackageInfo("com.rentafen.android.xinfang", 0);  
			} catch (NameNotFoundException e) {  
				info = null; 
				e.printStackTrace();  
			}  
			if (info == null) {  
				ShowDownLoadApkDialog("立即下载安居客新房", "https://apps.example/getapkx.php?app=Xinfang&pm=b95&b95.apk");
			} else {  
				try {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						Runtime.getRuntime().exec("am start --user 0 -a android.intent.action.MAIN -c android.intent.category.LAUNCHER -n com.rentafen.android.xinfang/.activity.WelcomeActivity");
					}else {
						Runtime.getRuntime().exec("am start -a android.intent.action.MAIN -c android.intent.category.LAUNCHER -n com.rentafen.android.xinfang/.activity.WelcomeActivity");
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		// Same install-or-launch handling again, for a third package.
		case R.id.activity_more_tv_recommend_jp://金铺商业地产
			ActionLogUtil.setActionEvent_nub_name(260008, "0", "shangyedichan");

			PackageInfo packageinfo = null;  
			try {  
				packageinfo = getPackageManager().getPackageInfo("com.rentafen.android.jinpu", 0);  
			} catch (NameNotFoundException e) {  
				packageinfo = null; 
				e.printStackTrace();  
			}  
			if (packageinfo == null) {  
				ShowDownLoadApkDialog("立即下载安居客商业地产", "https://apps.example/getapkx.php?app=Jinpu&pm=b95&b95.apk");
			} else {  
				try {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						Runtime.getRuntime().exec("am start --user 0 -a android.intent.action.MAIN -c android.intent.category.LAUNCHER -n com.rentafen.android.jinpu/.activity.WelcomeActivity");
					}else {
						Runtime.getRuntime().exec("am start -a android.intent.action.MAIN -c android.intent.category.LAUNCHER -n com.rentafen.android.jinpu/.activity.WelcomeActivity");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	private void getUpdate() {
		new AsyncTask<Void, Void, String>() {

			// The request sends app name, app version, OS and last-modify time. Only the "update"
			// JSON object is kept, as a string, and a network or parse failure yields null.
			protected String doInBackground(Void... params) {
				String result = null;
				if (isCancelled()) {
					return null;
				}
				String url = RentafenApiUtil.getApiHost() + "admin.getMessage";
				HashMap<String, String> theParams = new HashMap<String, String>();
				theParams.put("app_name", "a-haozu");
				theParams.put("app_ver", RentafenApp.getInstance().ver);
				theParams.put("os", RentafenApiUtil.getOS());
				theParams.put("lastmodify", RentafenApp.getInstance().getLastModifyTime());

				try {
					String _result = HttpUtil4Rentafen.getMethodUseSign(url, theParams);
					JSONObject obj = new JSONObject(_result);
					obj = obj.getJSONObject("update");
					result = obj.toString();
				} catch (Exception e) {

				}
				return result;
			}

			protected void onPostExecute(String result) {
				if (MoreActivity.this == null) {
					return;
				}
				if (MoreActivity.this.isFinishing()) { 
					return;
				}
				
				try {
					if(isCancelled()) {
						mCheckUpdate.setEnabled(true);
						return;
					}
					// An empty or null result hides the indicator and shows a failure message in
					// the shared dialog.
					if (result == null || result.trim().length() == 0) {
						loadingLayout.setVisibility(View.INVISIBLE);
						if (mUpdatealertDialog != null) {
							// Cancel then show resets the shared dialog before its message and
							// buttons are set for this use.
							mUpdatealertDialog.cancel();
							mUpdatealertDialog.show();
							mUpdatealertDialog.setMessage("版本信息获取失败!");
							mUpdatealertDialog.showDefaultOkBtn();
						}
						mCheckUpdate.setEnabled(true);
						return;
					}
					String ver = RentafenApp.getInstance().ver;
					
					try {
						loadingLayout.setVisibility(View.INVISIBLE);
						JSONObject jobj = new JSONObject(result);
						String serverVer = jobj.getString("ver");
						String serverMsg = jobj.getString("message");
						String serverURL = jobj.getString("url");
						String serverChangeLog = jobj.getString("changelog");
						String serverCheckUpdate = jobj.getString("is_enforce");
                        // 2 means optional and 1 means forced. A server value of "1" or the
                        // app-wide isEnForce flag forces the update; e.g. server "0" with the flag
                        // false leaves 2.
                        int isEnforce = 2;
						if (serverCheckUpdate != null
								&& serverCheckUpdate.equals("1")) {
                            isEnforce = 1;
						}
						if (RentafenApp.getInstance().isEnForce) {
                            isEnforce = 1;
						}
						mCheckUpdate.setEnabled(true);

						// getString throws when a key is absent, which reaches the failure dialog
						// below. Keys that are present but empty return silently, with no dialog.
						if (serverVer == null
								|| serverVer.length() == 0
								|| serverMsg == null || serverMsg.length() == 0
								|| serverURL == null || serverURL.length() == 0) {
							return;
						}

						// A version that is not newer shows an "already latest" message; a
						// non-numeric version part makes isNeedUpDate throw, which the catch below
						// turns into the failure message.
						if (!isNeedUpDate(ver, serverVer)) {
							if (mUpdatealertDialog != null) {
								mUpdatealertDialog.cancel();
								mUpdatealertDialog.show();
								mUpdatealertDialog.setMessage("当前已是最新版本");
								mUpdatealertDialog.showDefaultOkBtn();
							}
							return;
						}

						
						updateSaveName = "haozu"
								+ serverVer.replace(".", "") + ".apk";
						// 如果sd卡中的安装包存在，直接提示升级
						if (AppCommonUtil.isApkOnSDCard(updateSaveName)) {
							AppCommonUtil.ShowUpdateDialog(MoreActivity.this,
									updateSaveName, isEnforce);
						} else {
							/* Show a dialog to user */
							ShowDownLoadApkDialog(serverMsg, serverURL,
									serverVer, serverChangeLog, isEnforce);
						}
					} catch (Exception e) {
						mCheckUpdate.setEnabled(true);
						if (mUpdatealertDialog != null) {
							mUpdatealertDialog.cancel();
							mUpdatealertDialog.show();
							mUpdatealertDialog.setMessage("版本信息获取失败!");
							mUpdatealertDialog.showDefaultOkBtn();
						}
					}
				} catch (Exception e) {
					
				}
			}

		}.execute();
	}

	/**
	 * Download prompt for recommended apps. OK dismisses the dialog and starts the download
	 * service with the URL only, unless the service's static isLoading flag shows a download
	 * already running.
	 */
	private void ShowDownLoadApkDialog(String msg, final String url) {
		if (mUpdatealertDialog != null) {
			mUpdatealertDialog.cancel();
			mUpdatealertDialog.show();
			mUpdatealertDialog.setTitle("热门应用");
			mUpdatealertDialog.setMessage(msg);
			mUpdatealertDialog.setOkBtnText("确定");
			mUpdatealertDialog.setCancelBtnText("取消");
			mUpdatealertDialog.setOkBtnOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					mUpdatealertDialog.dismiss();

					if (!ProgressNotificationService.isLoading) {
						Intent intent = new Intent(MoreActivity.this,
								ProgressNotificationService.class);
						intent.putExtra("url", url);
						startService(intent);
					}
				}
			});
			mUpdatealertDialog.showDefaultCancelBtn();
		}
	}

	/**
	 * Update prompt that passes URL, version, change log and the enforce flag to the download
	 * service, also skipped while a download is running.
	 */
	private void ShowDownLoadApkDialog(String msg, final String url,
			final String version, final String changeLog, final int isEnforce) {
		if (mUpdatealertDialog != null) {
			mUpdatealertDialog.cancel();
			mUpdatealertDialog.show();
			mUpdatealertDialog.setTitle("软件更新");
			mUpdatealertDialog.setMessage(msg);
			mUpdatealertDialog.setOkBtnText("立即更新");
			mUpdatealertDialog.setCancelBtnText("暂不更新");
			mUpdatealertDialog.setOkBtnOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					mUpdatealertDialog.dismiss();

					// 使用Service下载
					if (!ProgressNotificationService.isLoading) {
						Intent intent = new Intent(MoreActivity.this,
								ProgressNotificationService.class);
						intent.putExtra("url", url); // .apk下载url
						intent.putExtra("version", version); // .apk版本号
						intent.putExtra("changeLog", changeLog); // .apk更新信息
						intent.putExtra("isEnforce", isEnforce); // 是否强制更新
						startService(intent);
					}
				}
			});
			// For a forced update, cancel only dismisses the dialog. Any dismissal, including OK,
			// which dismisses first, then finishes this screen and broadcasts the close-main
			// action.
			if (isEnforce == 1) {
				mUpdatealertDialog.setCancelBtnOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mUpdatealertDialog.dismiss();
					}
				});
				mUpdatealertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						MoreActivity.this.finish();
						MoreActivity.this.sendBroadcast(new Intent("com.rentafen.android.haozu.closemain"));
					}
				});
			} else {
				mUpdatealertDialog.showDefaultCancelBtn();
			}

		}
	}

	/**
	 * Strips a leading "Ver", splits both versions on dots and compares the parts as integers; the
	 * first differing part decides. If all shared parts match, the version with more parts is
	 * newer, and equal versions give false. E.g. "Ver2.3" against "2.3.1" gives true at i = 2, and
	 * "2.10" against "2.9" gives false.
	 */
	private boolean isNeedUpDate(String localVer, String serverVer) {

		boolean isNeedUpDate = false;
		if (localVer.startsWith("Ver")) {
			localVer = localVer.substring(3);
		}
		if (serverVer.startsWith("Ver")) {
			serverVer = serverVer.substring(3);
		}
		String[] localStr = StringUtil.string2Array(
				localVer, ".");
	
		String[] serverStr = StringUtil.string2Array(serverVer, ".");
		int partCount;
		if (localStr.length > serverStr.length) {
			partCount = localStr.length;
		} else {
			partCount = serverStr.length;
		}
		for (int i = 0; i < partCount; i++) {
			
			// The local version ran out of parts first, so the server's extra part makes it newer.
			if (i > localStr.length - 1) {
			
				isNeedUpDate = true;
				break;
			} else if (i > serverStr.length - 1) {
			
				isNeedUpDate = false;
				break;
			} else {
				
				if (Integer.parseInt(localStr[i]) < Integer
						.parseInt(serverStr[i])) {
				
					isNeedUpDate = true;
					break;
				} else if (Integer.parseInt(localStr[i]) > Integer
						.parseInt(serverStr[i])) {
				
					isNeedUpDate = false;
					break;
				}
			}
		}
		return isNeedUpDate;
	}

	/**
	 * Opens the saved package with the package-installer MIME type from the external storage root,
	 * then closes this screen.
	 */
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), updateSaveName)),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	/**
	 * Cancels the progress dialog if it is showing, then finishes without calling super.
	 */
	@Override
	public void onBackPressed() {
		if (pBar != null && pBar.isShowing()) {
			pBar.cancel();
		}
		finish();
	}

}
