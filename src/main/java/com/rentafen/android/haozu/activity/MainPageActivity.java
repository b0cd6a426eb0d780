/*
 * Hosts the app's three tabs (find house, my, more) in a TabActivity, tracks the selected one in
 * the static currentPosition and logs each switch. It listens to the favourite-house model to draw
 * either a count badge or a dot on the "my" tab. It also receives update broadcasts, limited to
 * senders holding BROADCAST_PERMISSION, which show a shared dialog offering an APK install. Back
 * is consumed by dispatchKeyEvent; a second press within 2.5 seconds saves search and filter state
 * on a background thread and finishes. finish resets static values, and onDestroy removes the
 * receivers and the model listener set up in onCreate.
 */
package com.rentafen.android.haozu.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.RentafenStaticValue;
import com.rentafen.android.haozu.HaozuUncaughtException;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.FreeHousePropertyListModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.view.MyDialog;
import com.rentafen.android.library.util.DevUtil;
import com.rentafen.anjukelib.component.versionswitch.TestSwitchService;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class MainPageActivity extends TabActivity implements TabHost.OnTabChangeListener {
    private MyDialog mUpdatealertDialog;

    private View myFavorTab;
    /**
     * Each TYPE value is both the tab's tag, passed as a string to newTabSpec, and its index,
     * because createTabs adds the tabs in this order.
     */
    private final byte TYPE_NEARBY = 0;
    private final byte TYPE_MY = 1;
    private final byte TYPE_MORE = 2;
    
    /**
     * Force-update flag from the last update broadcast. It is -1 when the extra is absent, and 1
     * makes any dismissal of the update dialog close this screen.
     */
    private int isEnforce=-1;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean active = false;
    public static final String CLOSE_MAIN_ACTION = "com.rentafen.android.haozu.closemain";
    /** Signature-level: only this app (or one signed with its key) can send the broadcasts below. */
    public static final String BROADCAST_PERMISSION = "com.rentafen.android.haozu.permission.BROADCAST";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        // The custom uncaught-exception handler is installed only in non-debug builds.
        if (!DevUtil.isDebug()) {
            Thread.setDefaultUncaughtExceptionHandler(new HaozuUncaughtException(this));
        }
        // createTabs must run before initValue because it sets myFavorTab, which the model
        // listener and onResume use to place the badge.
        createTabs();
        getTabHost().setOnTabChangedListener(this);
        initValue();

        active = true;
        // One dialog is created here with placeholder text and reused by both update prompts,
        // which overwrite its title, message and buttons.
        mUpdatealertDialog = new MyDialog(MainPageActivity.this, "软件更新", "暂无更新！");
        registerReceiver();
    }
    
    private void initValue() {
        // 重新同步登录用户的收藏房源数据
        ModelManager.getFreeHousePropertyListModel().updateFreeHousePropertyListTask();
        // The model is held by ModelManager and outlives this screen, so onDestroy sets this
        // listener back to null.
        ModelManager.getFreeHousePropertyListModel().setOnFreeHousePropertyListModelListener(
                new FreeHousePropertyListModel.FreeHousePropertyListModelListener() {
                    @Override
                    public void updateFreeHouseNum(int num) {
                        if (myFavorTab != null) {
                            // Example: a count of 3 shows a 25dp badge reading "3", while a count
                            // of 0 switches to the 15dp dot with empty text.
                            if (num > 0) {
                                updateNewsTextView((TextView)myFavorTab.findViewById(R.id.news), num+"", 0);
                            } else {
                                updateNewsTextView((TextView)myFavorTab.findViewById(R.id.news), "", 1);
                            }

                        }
                    }
            }
        );
    }

    /**
     * 更新标签页TextView的状态
     * @param newsTextView
     * @param num
     * @param Type 0小圆圈，1红点
     */
    private void updateNewsTextView(TextView newsTextView, String num, int Type) {
        
        // Type 0 is always made visible. Type 1 is visible only when
        // AppCommonUtil.isNeedShowPointOnIocn returns true. Both change the width and height on
        // the view's existing RelativeLayout params, converting 25dp or 15dp to pixels.
        if (Type == 0) {
            newsTextView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)newsTextView.getLayoutParams();
            lp.width = AppCommonUtil.dip2px(this, 25);
            lp.height = AppCommonUtil.dip2px(this, 25);
            newsTextView.setBackgroundResource(com.rentafen.android.haozu.R.drawable.my_house_0226);
            newsTextView.setText(num);
        } else if (Type == 1) {
            newsTextView.setBackgroundResource(R.drawable.point1_0927);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)newsTextView.getLayoutParams();
            lp.width = AppCommonUtil.dip2px(this, 15);
            lp.height = AppCommonUtil.dip2px(this, 15);
            newsTextView.setText(num);
            if (AppCommonUtil.isNeedShowPointOnIocn()) {
                newsTextView.setVisibility(View.VISIBLE);
            } else {
                newsTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((RentafenApp)getApplication()).finishPayPathActivity();
        // Redraws the badge from the current favourite list size, since the list may have changed
        // while another screen was in front.
        if (myFavorTab!=null) {
            TextView newsTextView = (TextView)myFavorTab.findViewById(R.id.news);
            if (ModelManager.getFreeHousePropertyListModel().freeHousePropertyList.size() > 0) {
                updateNewsTextView(newsTextView, ModelManager.getFreeHousePropertyListModel().freeHousePropertyList.size()+"", 0);
            } else {
                updateNewsTextView(newsTextView, "", 1);
            }
        }
        // currentPosition is static, so it keeps the last selected tab; any tab other than index
        // 1, the "my" tab, is reselected here.
        if(currentPosition!=1){
            getTabHost().setCurrentTab(currentPosition);
        }
    }

    /**
     * 创建标签页
     */
    private void createTabs() {
        addTab(TYPE_NEARBY, "找房", R.drawable.tab_look, LookHouseActivity.class);
        addTab(TYPE_MY, "我的", R.drawable.tab_my, MyHostActivity.class);
        addTab(TYPE_MORE, "更多", R.drawable.tab_more, MoreActivity.class);
    }

    /**
     * 生成一个标签页
     * 
     * @param labelId
     * @param label
     * @param drawableId
     * @param c
     */
    private void addTab(int labelId, String label, int drawableId, Class<?> c) {
        // The tab's content is the activity class c, started through an intent. Only the TYPE_MY
        // indicator is kept in myFavorTab, and a drawableId of -1 leaves the icon empty.
        TabHost _tabHost = getTabHost();
        Intent intent = new Intent(this, c);
        //tab spec 用户 TabHost控件中的选项卡
        TabHost.TabSpec spec = _tabHost.newTabSpec("" + labelId);
        //tab indicator
        View tabIndicator = LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, getTabWidget(), false);
        if (labelId == TYPE_MY) {
            myFavorTab = tabIndicator;
            
        }
        //tab 标签
        TextView title = (TextView)tabIndicator.findViewById(R.id.title);
        title.setText(label);
        //tab图标
        ImageView icon = (ImageView)tabIndicator.findViewById(R.id.icon);
        if (drawableId != -1)
            icon.setImageResource(drawableId);

        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        _tabHost.addTab(spec);
    }
    
    //现在点击的标签所在位置，初始位置为第0个位置
    public static int currentPosition;
    /**
     * Tab ids are the numeric strings made in addTab, so parseInt gives back the TYPE value. Logs
     * are sent only when the selection actually changes, using the old and new positions, before
     * currentPosition is updated.
     */
    @Override
    public void onTabChanged(String tabId) {
        int id = Integer.parseInt(tabId);
        if (currentPosition != id) {
            sendLogs(currentPosition, id);
        }
        currentPosition = id;
    }

    /**
     * 按两下退出应用程序
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event is consumed. Only an ACTION_DOWN with no repeats counts as a press,
        // so holding the key does not exit.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                exitApp();
            }
            return true;
        } else
            return super.dispatchKeyEvent(event);

    }

    private void exitApp() {
        // Example: a press at 10000 ms shows the toast and stores 10000. A second press at 11500
        // ms is within 2500 ms and exits, while one at 13000 ms shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > (2500)) // System.currentTimeMillis()无论何时调用，肯定大于2000
        {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
                    .show();
            exitTime = System.currentTimeMillis();
        } else {
            LogUtil.onAppExit();
            ActionLogUtil.onAppExit();
            
            //释放资源
            new AsyncTask<Void, Void, Void>() {
                // The preferences are saved on this background thread while finish runs at once,
                // without waiting for the task. The test switch is stopped only in debug builds,
                // and any exception from that call is ignored.
                @Override
                protected Void doInBackground(Void... params) {
                    try {
	                    if (DevUtil.isDebug()) {
	                    	 TestSwitchService.libStop(MainPageActivity.this);                 	
	                    }
					} catch (Exception e) {
					}
                    
                    // 释放数据
                    ModelManager.getSearchModel().save2SharedPreferences();
                    ModelManager.getFilterViewModel("SearchConditionModel.AutoComplete")
                    .save2SharedPreferences();

                    ModelManager.getFilterViewModel("SearchConditionModel.Nearby")
                    .save2SharedPreferences();
                    
                    ModelManager.getFilterViewModel("SearchConditionModel.area")
                    .save2SharedPreferences();
                    
                    ModelManager.getFilterViewModel("SearchConditionModel.Map")
                            .save2SharedPreferences();
                    return null;
                }
            }.execute();
            finish();

        }
    }


    /**
     * 注册广播
     * 软件更新用到该广播
     */
    public void registerReceiver() {
        // Both receivers are registered with BROADCAST_PERMISSION, so only senders holding it
        // reach them. The same pair is removed in unregisterReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rentafen.android.broadcast.upload_haozu");
        filter.addAction("com.rentafen.android.broadcast.upload_rentafen");
        registerReceiver(LoadDataReceiver, filter, BROADCAST_PERMISSION, null);
        registerReceiver(receiverCloseMain, filterCloseMain, BROADCAST_PERMISSION, null);
    }

    /**
     * 注销广播
     */
    public void unregisterReceiver() {
        unregisterReceiver(LoadDataReceiver);
        unregisterReceiver(receiverCloseMain);
    }

    /**
     * 启动安装应用程序
     */
    void update(String newVersion) {
        // The file name drops the dots from the version, so "2.3.1" becomes haozu231.apk in the
        // external storage root. The install intent is started only when
        // AppCommonUtil.isSignedUpdate accepts that file.
        File apk = new File(Environment.getExternalStorageDirectory(), "haozu" + newVersion.replace(".", "") + ".apk");
        if (!AppCommonUtil.isSignedUpdate(this, apk)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);// 启动intent

    }

    /**
     * 广播接收器 软件自动更新时，判断是否更新，如果更新，就进行提示
     */
    private BroadcastReceiver LoadDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // isEnforce is stored before either dialog is shown, so showDownLoadApkDialog can read
            // it.
            isEnforce = intent.getIntExtra("isEnforce", -1);
            String version = intent.getStringExtra("version");

            if (action != null && action.equals("com.rentafen.android.broadcast.upload_haozu")) {
                showDownLoadApkDialog(version, "软件更新", "立即安装", "取消");
            }
            if (action != null
                    && action.equals("com.rentafen.android.broadcast.upload_rentafen")) {
                showDownLoadRentafenDialog(version, "软件更新", "立即试用", "残忍地拒绝");
            }
        }
    };

    public class CloseMainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainPageActivity.this.finish();
        }
    }

    /**
     * The filter and receiver are fields so that the same instances are registered in onCreate and
     * unregistered in onDestroy.
     */
    public IntentFilter filterCloseMain = new IntentFilter(CLOSE_MAIN_ACTION);
    public CloseMainReceiver receiverCloseMain = new CloseMainReceiver();
    
    private void showDownLoadApkDialog(final String version, String title,
            String okBtn, String cancelBtn) {
        // cancel then show resets the shared dialog before its text and buttons are refilled. With
        // isEnforce equal to 1, an OnDismissListener finishes this screen, so any dismissal closes
        // it, including one through the install button. Otherwise the dialog's default cancel
        // button is used.
        if (mUpdatealertDialog != null) {
            mUpdatealertDialog.cancel();
            mUpdatealertDialog.show();
            mUpdatealertDialog.setTitle(title);
            mUpdatealertDialog.setMessage("发现新版本" + version);
            mUpdatealertDialog.setOkBtnText(okBtn);
            mUpdatealertDialog.setCancelBtnText(cancelBtn);
            mUpdatealertDialog.setOkBtnOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mUpdatealertDialog.dismiss();
                    
                    update(version);// 更新应用程序
                    
                }
            });
            if(isEnforce==1){
                mUpdatealertDialog.setCancelBtnOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mUpdatealertDialog.dismiss();
                    }
                });
                mUpdatealertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            else{
                mUpdatealertDialog.showDefaultCancelBtn();
            }
            
        }
    }

    private void showDownLoadRentafenDialog(final String version, String title,
            String okBtn, String cancelBtn) {
        if (mUpdatealertDialog != null) {
            mUpdatealertDialog.cancel();
            mUpdatealertDialog.show();
            mUpdatealertDialog.setTitle(title);
            mUpdatealertDialog.setMessage("邀请您试用我们的旗舰版应用");
            mUpdatealertDialog.setOkBtnText(okBtn);
            mUpdatealertDialog.setCancelBtnText(cancelBtn);
            // The install button starts a tracking request on its own thread and opens
            // rentafen.apk from external storage at once, without waiting for that request.
            mUpdatealertDialog.setOkBtnOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mUpdatealertDialog.dismiss();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                HttpUtil.getMethod("http://api.tracking.example/common/appTrace.html?action=convertTrack&from=haozu");
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }).start();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), "rentafen.apk")),
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            });

            mUpdatealertDialog.showDefaultCancelBtn();
        }
    }

    @Override
    public void finish() {
        // Resets shared static values on every path that closes the screen through finish,
        // including the close-main broadcast and the double back press.
        RentafenStaticValue.resetStaticValue();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the active flag and the model listener so the model keeps no reference to this
        // destroyed screen, then removes both receivers.
        active = false;
        ModelManager.getFreeHousePropertyListModel().setOnFreeHousePropertyListModelListener(null);
        unregisterReceiver();
        super.onDestroy();

    }
    
    /**
     * The page comes from the tab being left, and the event name from the tab being opened.
     * Example: moving from "my" (1) to "more" (2) gives page "my", name "click_tab_menu" and the
     * UA_TAB_MY_TAB_MORE action. Opening "my" always logs UA_TAB_HOME_TAB_MY, whatever the
     * previous tab was.
     */
    private void sendLogs(int currentPosition, int labelId) {
        String name = "";
        String page = "";
        switch (currentPosition) {
            case TYPE_NEARBY:
                page = "home_prop";
                break;
            case TYPE_MY:
                page = "my";
                break;
            case TYPE_MORE:
                page = "menu";
                break;
        }
        switch (labelId) {
            case TYPE_NEARBY:
                name = "click_tab_home";
                if (page.equals("my")) {
                    ActionLogUtil.setActionEvent(ActionMap.UA_TAB_MY_TAB_HOME);
                } else {
                    ActionLogUtil.setActionEvent(ActionMap.UA_TAB_HOME_TAB_HOME);
                }

                break;
            case TYPE_MY:
                ActionLogUtil.setActionEvent(ActionMap.UA_TAB_HOME_TAB_MY);
                name = "click_tab_my";
                break;
            case TYPE_MORE:
                name = "click_tab_menu";
                if (page.equals("my")) {
                    ActionLogUtil.setActionEvent(ActionMap.UA_TAB_MY_TAB_MORE);
                } else {
                    ActionLogUtil.setActionEvent(ActionMap.UA_TAB_HOME_TAB_MORE);
                }
                break;
        }
        LogUtil.setEvent(MainPageActivity.this, name, page);
    }
}
