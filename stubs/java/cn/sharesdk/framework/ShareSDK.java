/* Stand-in for ShareSDK (sharing and third-party sign-in, absent on this machine): nothing is shared or signed in. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
