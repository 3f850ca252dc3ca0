/* Stand-in for the Baidu map SDK (absent on this machine): nothing to initialise for the plain map view. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Does nothing, while the Baidu SDK needs this call before a MapView is made.
     */
    public static void initialize(Context context) {
    }
}
