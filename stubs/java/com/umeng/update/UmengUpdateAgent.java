/* Stand-in for Umeng's update service (absent on this machine): nothing is asked, no update is offered. */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }
}
