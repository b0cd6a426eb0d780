/*
 * Lists activities that can share text, SMS apps first: it merges two PackageManager queries and
 * drops duplicates by package and activity name, so an app matching both appears once, in its SMS
 * position.
 */
package com.rentafen.share.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以分享的应用：先是短信应用（smsto:），再是接收文本分享的应用
 */
public class APackageManager {

    public static List<ResolveInfo> getShareTargets(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        // Copied into a new ArrayList so the text-share results can be appended.
        List<ResolveInfo> targets = new ArrayList<ResolveInfo>(
                pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), 0));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (ResolveInfo info : pm.queryIntentActivities(send, 0)) {
            if (!contains(targets, info)) {
                targets.add(info);
            }
        }
        return targets;
    }

    /**
     * Compares package and activity class name instead of relying on ResolveInfo equality; a
     * linear scan over the list built so far.
     */
    private static boolean contains(List<ResolveInfo> list, ResolveInfo info) {
        for (ResolveInfo item : list) {
            if (item.activityInfo.packageName.equals(info.activityInfo.packageName)
                    && item.activityInfo.name.equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }
}
