// Plain stand-in for the outside analytics SDK's MobclickAgent (not the SDK itself): sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
