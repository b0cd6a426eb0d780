/*
 * Shares a web page as plain text to the messaging app with package WX_PACKAGE, picking its friend
 * or timeline share screen through an explicit component. sendWebPage checks the install first,
 * builds the text from title, description and url, then starts that screen. It returns false when
 * the app is missing or the screen can't be started, true otherwise.
 */
package com.rentafen.share.core;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.rentafen.share.view.ShareDialog;

/**
 * 把网页分享给微信好友或朋友圈：通过 Intent 把标题、描述和地址交给微信的分享页。
 * 没有安装微信时不发送，返回 false。
 */
public class WeiXinManager {

    private static final String WX_PACKAGE = "com.tencent.mm";
    private static final String WX_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WX_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private final Context mContext;
    private final String mAppId;

    public WeiXinManager(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, which
     * becomes false.
     */
    public boolean isWeiXinInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @param thumb 缩略图，Intent 分享不带图，可为 null
     * @param type WXHY 好友，WXPYQ 朋友圈
     */
    public boolean sendWebPage(String url, String title, String description, Bitmap thumb,
            ShareDialog.ShareType type) {
        if (!isWeiXinInstalled()) {
            return false;
        }
        // A null title or description is left out together with its line break, e.g. only a
        // description gives "desc\nurl".
        StringBuilder text = new StringBuilder();
        if (title != null) {
            text.append(title).append('\n');
        }
        if (description != null) {
            text.append(description).append('\n');
        }
        text.append(url);
        // Any type other than WXPYQ, null included, goes to the friend screen.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setComponent(new ComponentName(WX_PACKAGE,
                        type == ShareDialog.ShareType.WXPYQ ? WX_TIMELINE_UI : WX_FRIEND_UI))
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text.toString())
                .putExtra("appId", mAppId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An installed version may lack the named screen; the ActivityNotFoundException that
        // follows is returned as false.
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
