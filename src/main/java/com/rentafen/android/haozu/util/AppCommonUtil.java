package com.rentafen.android.haozu.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.model.FavoriteHouseModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.UserStatesModel;
import com.rentafen.android.haozu.service.ProgressNotificationService;
import com.rentafen.android.haozu.view.MyDialog;
import com.rentafen.android.library.util.NetworkUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Helpers shared by the screens: login state, network, units, the favourites badge and the
 * update check.
 */
public class AppCommonUtil {

	/** Set once the user has opened the favourites from the personal page: the badge goes away. */
	private static final String KEY_FAVOR_SEEN = "isFirstMyfavor";
	private static final String KEY_FAVOR_COUNT = "favorCount";

	public static boolean isLogin() {
		String token = ModelManager.getUserStatesModel().getUserState(UserStatesModel.USER_STATE_TOKEN);
		return token != null && token.length() > 0;
	}

	public static void logout() {
		UserStatesModel states = ModelManager.getUserStatesModel();
		states.setUserState(UserStatesModel.USER_STATE_TOKEN, "");
		states.setUserState(UserStatesModel.USER_STATE_UID, "");
		states.setUserState(UserStatesModel.USER_STATE_USERNAME, "");
		states.setUserState(UserStatesModel.USER_STATE_PASSWORD, "");
		states.localizeUserStates();
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	/** True when a location provider (GPS or network) is switched on. */
	public static boolean isSupportLocation() {
		try {
			LocationManager lm = (LocationManager) RentafenApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
			return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			return false;
		}
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static void noConnection() {
		DialogBoxUtil.showDialog(RentafenApp.getInstance().getString(R.string.no_network));
	}

	public static void errorLoadData() {
		DialogBoxUtil.showDialog("数据加载失败，请稍后再试");
	}

	public static void LoadNoDataInMap() {
		DialogBoxUtil.showDialogInTime(RentafenApp.getInstance().getString(R.string.no_data), 1000);
	}

	// ---- favourites badge: shown while favourites exist and the user has not opened them yet ----

	public static boolean isCanShowPointOnMyfavor() {
		return !new SharedPreferencesUtil().getBoolean(KEY_FAVOR_SEEN, false);
	}

	public static void setFavorCount(int count) {
		new SharedPreferencesUtil().saveInt(KEY_FAVOR_COUNT, count);
	}

	public static boolean isShowPointOnMyfavor() {
		return isCanShowPointOnMyfavor() && new SharedPreferencesUtil().getInt(KEY_FAVOR_COUNT, 0) > 0;
	}

	/** The red dot on the main page's personal tab follows the favourites badge. */
	public static boolean isNeedShowPointOnIocn() {
		return isShowPointOnMyfavor();
	}

	/** At start, takes the badge's count from the stored favourites. */
	public static void checkIsNeedShowPoint(Context context) {
		if (isCanShowPointOnMyfavor()) {
			setFavorCount(new FavoriteHouseModel(context).getCount());
		}
	}

	// ---- update ----

	public static boolean isApkOnSDCard(String fileName) {
		return new File(Environment.getExternalStorageDirectory(), fileName).exists();
	}

	/**
	 * Whether the downloaded update is this app, signed with the running app's certificates. One
	 * that is not is deleted, so the next update check downloads it again, and the user is told.
	 */
	public static boolean isSignedUpdate(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		try {
			if (archive != null && context.getPackageName().equals(archive.packageName) && Arrays.equals(archive.signatures,
					pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures)) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		apk.delete();
		DialogBoxUtil.showDialog("安装包校验失败，请重新下载");
		return false;
	}

	/** Offers to install the downloaded package; a forced update closes the screen when refused. */
	public static void ShowUpdateDialog(final Activity activity, final String apkFileName, int isEnforce) {
		final MyDialog dialog = new MyDialog(activity, "软件更新", "新版本已下载完成，是否立即安装？");
		dialog.show();
		dialog.setOkBtnText("立即安装");
		dialog.setCancelBtnText("取消");
		dialog.setOkBtnOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				File apk = new File(Environment.getExternalStorageDirectory(), apkFileName);
				if (!isSignedUpdate(activity, apk)) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		});
		closeOnRefusal(activity, dialog, isEnforce);
	}

	/**
	 * Asks the server for the newest version and, when it is newer than the running one, offers it
	 * (install at once if its package is already on the card, else download). Automatic checks
	 * stay silent when there is nothing new.
	 */
	public static void getUpdate(final Activity activity, final boolean isAuto) {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				HashMap<String, String> p = new HashMap<String, String>();
				p.put("app_name", "a-haozu");
				p.put("app_ver", RentafenApp.getInstance().ver);
				p.put("os", RentafenApiUtil.getOS());
				p.put("lastmodify", RentafenApp.getInstance().getLastModifyTime());
				try {
					String r = HttpUtil4Rentafen.getMethodUseSign(RentafenApiUtil.getApiHost() + "admin.getMessage", p);
					return new JSONObject(r).getJSONObject("update");
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject update) {
				if (activity.isFinishing()) {
					return;
				}
				String serverVer = update == null ? "" : update.optString("ver");
				final String url = update == null ? "" : update.optString("url");
				if (serverVer.length() == 0 || url.length() == 0 || !isNewer(RentafenApp.getInstance().ver, serverVer)) {
					if (!isAuto) {
						DialogBoxUtil.showDialog(update == null ? "版本信息获取失败!" : "当前已是最新版本");
					}
					return;
				}
				final int isEnforce = "1".equals(update.optString("is_enforce")) || RentafenApp.getInstance().isEnForce ? 1 : 2;
				String apkName = "haozu" + serverVer.replace(".", "") + ".apk";
				if (isApkOnSDCard(apkName)) {
					ShowUpdateDialog(activity, apkName, isEnforce);
					return;
				}
				final String changeLog = update.optString("changelog");
				final MyDialog dialog = new MyDialog(activity, "软件更新", update.optString("message"));
				dialog.show();
				dialog.setOkBtnText("立即更新");
				dialog.setCancelBtnText("暂不更新");
				dialog.setOkBtnOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						if (!ProgressNotificationService.isLoading) {
							Intent intent = new Intent(activity, ProgressNotificationService.class);
							intent.putExtra("url", url);
							intent.putExtra("version", serverVer);
							intent.putExtra("changeLog", changeLog);
							intent.putExtra("isEnforce", isEnforce);
							activity.startService(intent);
						}
					}
				});
				closeOnRefusal(activity, dialog, isEnforce);
			}
		}.execute();
	}

	private static void closeOnRefusal(final Activity activity, final MyDialog dialog, int isEnforce) {
		if (isEnforce == 1) {
			dialog.setCancelBtnOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					activity.finish();
				}
			});
		} else {
			dialog.showDefaultCancelBtn();
		}
	}

	/** Compares dot-separated version numbers, with or without a leading "Ver". */
	private static boolean isNewer(String localVer, String serverVer) {
		try {
			String[] local = StringUtil.string2Array(localVer.replaceFirst("^Ver", ""), ".");
			String[] server = StringUtil.string2Array(serverVer.replaceFirst("^Ver", ""), ".");
			for (int i = 0; i < Math.max(local.length, server.length); i++) {
				int l = i < local.length ? Integer.parseInt(local[i].trim()) : 0;
				int s = i < server.length ? Integer.parseInt(server[i].trim()) : 0;
				if (l != s) {
					return s > l;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
