/*
 * Runs a debug switch service that posts ongoing notifications; tapping one opens SwitchActivity,
 * which routes button taps to callbacks registered through static methods. libStart stores a
 * LibTestSwitch and starts the service, while newVersionStart only stores a NewVersionSwitch, so
 * the version notification appears only if it is called before the service's next start command.
 * Both callbacks live in static fields shared by the service and the activity, and libStop removes
 * both notifications through onDestroy.
 */
package com.rentafen.anjukelib.component.versionswitch;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentafen.anjukelib.PhoneInfo;
import com.rentafen.anjukelib.R;

/**
 * 调试开关（只在调试包中启动）：常驻通知打开开关页，切换接口版本、定位、应用版本和强制升级。
 * 需在 manifest 中声明本服务和 TestSwitchService$SwitchActivity。
 */
public class TestSwitchService extends Service {

    /**
     * Callbacks for the main switch page; each button in activity_testswitch calls one of these,
     * and the app decides what each switch changes.
     */
    public interface LibTestSwitch {
        void versionSwitchToOnline();

        void versionSwitch(String version);

        void locationSwitch(double lat, double lng);

        void locationSwitchToNormal();

        void appVersionSwitch(String verion);

        void appVersionSwitchToNormal();

        void isEnForce();

        void notEnForce();
    }

    /**
     * Callbacks for the interface-version page: setNewVersion gets the trimmed text of
     * et_group_version, setDefaultVersion is called by the reset button.
     */
    public interface NewVersionSwitch {
        void setNewVersion(String version);

        void setDefaultVersion();
    }

    /**
     * Channel id used from Android O on, where a notification needs a channel to be shown.
     */
    private static final String CHANNEL_ID = "test_switch";
    /**
     * Two distinct ids, so both notifications can show at once and be cancelled separately in
     * onDestroy.
     */
    private static final int NOTIFY_TEST_SWITCH = 0x7e57;
    private static final int NOTIFY_VERSION_SWITCH = 0x7e58;
    /**
     * Boolean extra telling SwitchActivity which page to build: true for the version page, false
     * for the main page.
     */
    private static final String EXTRA_VERSION_SWITCH = "version_switch";

    /**
     * Static so the activity, started from a notification, reaches the callbacks without a
     * reference to the service; libStop does not clear them.
     */
    private static LibTestSwitch sLibTestSwitch;
    private static NewVersionSwitch sNewVersionSwitch;

    /**
     * Stores the callbacks before starting the service, so they are set by the time any
     * notification tap runs.
     */
    public static void libStart(Context context, LibTestSwitch libTestSwitch) {
        sLibTestSwitch = libTestSwitch;
        context.startService(new Intent(context, TestSwitchService.class));
    }

    /**
     * Starts nothing; the version notification shows only at the next onStartCommand, e.g. when
     * libStart is called after this.
     */
    public static void newVersionStart(NewVersionSwitch newVersionSwitch) {
        sNewVersionSwitch = newVersionSwitch;
    }

    public static void libStop(Context context) {
        context.stopService(new Intent(context, TestSwitchService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound; returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Runs on every start command; creating a channel whose id already exists does not add a
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "测试开关",
                    NotificationManager.IMPORTANCE_LOW));
        }
        // Posting again with the same id replaces the notification, so repeated starts don't add
        // duplicates.
        nm.notify(NOTIFY_TEST_SWITCH, buildNotification("测试开关", false));
        if (sNewVersionSwitch != null) {
            nm.notify(NOTIFY_VERSION_SWITCH, buildNotification("接口新版本切换", true));
        }
        // Not recreated if the system kills the process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Both ids are cancelled even if the version one was never posted; cancelling an id that
        // isn't shown does nothing.
        nm.cancel(NOTIFY_TEST_SWITCH);
        nm.cancel(NOTIFY_VERSION_SWITCH);
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private Notification buildNotification(String title, boolean versionSwitch) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside an
        // activity.
        Intent intent = new Intent(this, SwitchActivity.class).putExtra(EXTRA_VERSION_SWITCH, versionSwitch)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request codes 0 and 1 keep the two PendingIntents apart; extras don't count when
        // matching intents, so with one code FLAG_UPDATE_CURRENT would give both notifications the
        // last extra and open the same page.
        PendingIntent pi = PendingIntent.getActivity(this, versionSwitch ? 1 : 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The constructor taking a channel exists only from O; older versions use the deprecated
        // one, hence the suppressed warning.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        // setOngoing keeps the notification from being swiped away, so it stays until onDestroy
        // cancels it.
        return builder.setSmallIcon(android.R.drawable.ic_menu_manage).setContentTitle(title)
                .setContentText(PhoneInfo.AppName + " " + PhoneInfo.AppVer).setOngoing(true)
                .setContentIntent(pi).build();
    }

    /**
     * 开关页：activity_testswitch（LibTestSwitch）或 activity_versionswitch（NewVersionSwitch）
     */
    public static class SwitchActivity extends Activity implements View.OnClickListener {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int[] buttons;
            // Picks the layout from the extra; buttons lists exactly the ids that layout must
            // contain, since a missing view would make findViewById return null and throw below.
            if (getIntent().getBooleanExtra(EXTRA_VERSION_SWITCH, false)) {
                setContentView(R.layout.activity_versionswitch);
                buttons = new int[] { R.id.bt_group_switch, R.id.bt_reset };
            } else {
                setContentView(R.layout.activity_testswitch);
                // Only the main page has the info views, so only it fills them.
                showInfo();
                buttons = new int[] { R.id.bt_switch, R.id.bt_switch2online, R.id.bt_switch2location,
                        R.id.bt_switch2norLocation, R.id.bt_switch2Version, R.id.bt_switch2norVersion,
                        R.id.bt_enForce, R.id.bt_notEnForce, R.id.bt_createCrash };
            }
            // One listener for all buttons; onClick tells them apart by view id.
            for (int id : buttons) {
                findViewById(id).setOnClickListener(this);
            }
        }

        /**
         * Fills the info views from PhoneInfo, the manifest and the system's ANDROID_ID; if the
         * package lookup fails, the UMENG_APPKEY line shows empty.
         */
        private void showInfo() {
            String umengKey = "";
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA);
                // Reads the key only when the metadata bundle and the entry exist; String.valueOf
                // also covers a value the manifest stored as a number.
                if (info.metaData != null && info.metaData.get("UMENG_APPKEY") != null) {
                    umengKey = String.valueOf(info.metaData.get("UMENG_APPKEY"));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            ((TextView) findViewById(R.id.app_name)).setText("app_name: " + PhoneInfo.AppName);
            ((TextView) findViewById(R.id.version_code)).setText("version_code: " + PhoneInfo.versionCode);
            ((TextView) findViewById(R.id.version_name)).setText("version_name: " + PhoneInfo.AppVer);
            ((TextView) findViewById(R.id.channel)).setText("channel: " + PhoneInfo.AppPM);
            ((TextView) findViewById(R.id.umeng_key)).setText("umeng_key: " + umengKey);
            ((TextView) findViewById(R.id.imei)).setText("device_id: " + PhoneInfo.DeviceID);
            ((TextView) findViewById(R.id.android_id)).setText("android_id: "
                    + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        }

        /**
         * Trimmed content of an EditText; an empty field gives "", which for the coordinates makes
         * parseDouble throw and shows the number prompt.
         */
        private String text(int id) {
            return ((EditText) findViewById(id)).getText().toString().trim();
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // A RuntimeException isn't caught by the NumberFormatException handler below, so it
            // crashes the app and reaches the default uncaught-exception handler.
            if (id == R.id.bt_createCrash) {
                throw new RuntimeException("测试崩溃");
            }
            // Read into locals once so each check and call below uses the same values.
            LibTestSwitch lib = sLibTestSwitch;
            NewVersionSwitch newVersion = sNewVersionSwitch;
            try {
                // Version-page buttons are checked first and work even when no LibTestSwitch is
                // set; every later branch needs lib.
                if (id == R.id.bt_group_switch && newVersion != null) {
                    newVersion.setNewVersion(text(R.id.et_group_version));
                } else if (id == R.id.bt_reset && newVersion != null) {
                    newVersion.setDefaultVersion();
                } else if (lib == null) {
                    return;
                } else if (id == R.id.bt_switch) {
                    lib.versionSwitch(text(R.id.et_version));
                } else if (id == R.id.bt_switch2online) {
                    lib.versionSwitchToOnline();
                } else if (id == R.id.bt_switch2location) {
                    // Both values are parsed before the call, so a bad value in either field
                    // leaves the location unchanged, e.g. lat "31.2" with an empty lng shows the
                    // number prompt.
                    lib.locationSwitch(Double.parseDouble(text(R.id.et_lat)), Double.parseDouble(text(R.id.et_lng)));
                } else if (id == R.id.bt_switch2norLocation) {
                    lib.locationSwitchToNormal();
                } else if (id == R.id.bt_switch2Version) {
                    lib.appVersionSwitch(text(R.id.et_appVersion));
                } else if (id == R.id.bt_switch2norVersion) {
                    lib.appVersionSwitchToNormal();
                } else if (id == R.id.bt_enForce) {
                    lib.isEnForce();
                } else if (id == R.id.bt_notEnForce) {
                    lib.notEnForce();
                }
                // Shown once a branch past the lib check has run without a parse error.
                Toast.makeText(this, "已切换", Toast.LENGTH_SHORT).show();
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入数字", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
