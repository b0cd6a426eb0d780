// Plain stand-in for the outside analytics SDK's AnalyticsConfig (not the SDK itself): sends nothing.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void setChannel(String channel) {
    }
}
