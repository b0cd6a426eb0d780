/*
 * Reports how long the last stored broker call lasted, a short while after a hang-up. onReceive
 * swaps the class-wide registered PhoneStateListener for this instance's listener. On the idle
 * state that listener stamps the hang-up time and schedules sendValidCallLog on a Timer thread
 * 2000 ms later. sendValidCallLog reads the dial time, number and property id saved through
 * SharedPreferencesUtil and takes the duration from the hang-up stamp when isMiui holds, or from
 * the call log otherwise. While a saved flag is false, it sends one action log and then sets the
 * flag.
 */
package com.rentafen.android.haozu.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.DateUtil;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;
import com.rentafen.android.haozu.util.TelCallUtil;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class CallStatusReceive extends BroadcastReceiver {
    /**
     * Static, so it is shared by every receiver instance: a second idle event arriving before the
     * pending timer task clears it schedules nothing.
     */
    private static Boolean mIfSending = false;          // 限定只能发一次日志
    private final int mSendLogDelayTime = 2000;         // 发日志的延迟时间
    private Timer mGetCallRecordTimer;                  // 延迟发日志的定时器

    private long callEndTime;   //记录电话的挂断时间

    private static PhoneStateListener sRegisteredListener;  // 当前已注册的监听器

    public CallStatusReceive() {
        super();
    }

    public void onReceive(Context context, Intent intent) {
        TelephonyManager tm = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);
        // Unregistering the previously registered listener first, which may belong to an earlier
        // receiver instance, leaves only the newest one registered through this class, so one
        // hang-up is not handled by several of them.
        if (sRegisteredListener != null) {
            tm.listen(sRegisteredListener, PhoneStateListener.LISTEN_NONE);
        }
        sRegisteredListener = listener;
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    System.out.println("响铃:来电号码" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    System.out.println("接听");
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    System.out.println("挂断");
                    if (!mIfSending) {
                        mIfSending = true;
                        // Hang-up stamp on this instance, read by sendValidCallLog's MIUI branch,
                        // which runs on the Timer's thread.
                        callEndTime = System.currentTimeMillis();
                        mGetCallRecordTimer = new Timer();
                        mGetCallRecordTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Cancelling from inside its own task ends this one-shot Timer
                                // once the task returns; the flag is cleared only after the log
                                // attempt, so hang-ups during the delay are ignored.
                                mGetCallRecordTimer.cancel();
                                sendValidCallLog();
                                mIfSending = false;
                            }
                        }, mSendLogDelayTime);
                    }
                    break;
            }
        }
    };

    /**
     * 发有效通话日志
     */
    private void sendValidCallLog() {
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
        String callDateTime = sharedPreferencesUtil.getString("call_broker_datetime");        // 经纪人电话拨打时间
        String callPhoneNum = sharedPreferencesUtil.getString("call_phone_number");           // 经纪人电话号码
        String propertyId = sharedPreferencesUtil.getString("call_property_id");           // 房源id

        Calendar clastCallDate = DateUtil.string2Cal(callDateTime);

        if (clastCallDate != null) {
            long llastCallDate = clastCallDate.getTimeInMillis();          // 通话时间：毫秒数，用于拨号记录对比

            if (!sharedPreferencesUtil.getBoolean("call_has_send_valid_log", false)) {

                String validCallDuration = "0";                 //若通话记录时长大于该值，则为有效的。单位为 s
                int callDuration = -1;
                String osType = "";
                if (isMiui(RentafenApp.getInstance())) {
                    osType = "xiaomi";
                    // Whole seconds between the dial and hang-up stamps: a dial at 1,000,000 ms
                    // and a hang-up at 1,090,500 ms give 90500 / 1000 = 90. The stamp is then
                    // zeroed.
                    callDuration = (int) ((callEndTime - llastCallDate) / 1000L);
                    callEndTime = 0;
                } else {
                    // Binds the stored dial time and the duration bound into the two placeholders;
                    // the stored number is passed to TelCallUtil alongside them.
                    String callsSelections = android.provider.CallLog.Calls.DATE + " >= ?" + " and " +
                            android.provider.CallLog.Calls.DURATION + " >= ?";
                    String[] callsSelectionArgs = new String[]{String.valueOf(llastCallDate), validCallDuration};
                    callDuration = TelCallUtil.getCallslongestDuration(RentafenApp.getInstance(), callsSelections, callsSelectionArgs, callPhoneNum);
                }

                // A duration of -1 sends nothing and leaves the saved flag false, so the next
                // hang-up tries again.
                if (callDuration != -1) {
                    ActionLogUtil.setActionEvent_vpid_time(ActionMap.UA_PROP_CALL_BACK, propertyId, callDuration + "", osType);
                    sharedPreferencesUtil.saveBoolean("call_has_send_valid_log", true);
                }
            }
        }
    }

    /**
     * True only when both packages resolve; getApplicationInfo throws for a missing package, which
     * is caught and leaves false.
     */
    public static boolean isMiui(Context context) {
        boolean ret = false;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo infoHome = pm.getApplicationInfo("com.miui.home", 0);
            ApplicationInfo infoFramework = pm.getApplicationInfo("com.xiaomi.xmsf", 0);
            if (infoHome != null && infoFramework != null) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception e) {
        }
        return ret;
    }
}
