/* Stand-in for Umeng analytics' configuration (absent on this machine): the key is taken and nothing is sent. */
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void setAppkey(String appkey) {
    }
}
