/*
 * Reads the channel code from the installed app's manifest meta-data under CHANNEL_KEY and returns
 * it as text, or an empty string when there is none.
 */
package cneb.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道工具：渠道号写在 AndroidManifest 的 meta-data（UMENG_CHANNEL）里
 */
public class ChannelTools {
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /**
     * @return 渠道号，没有配置时为 ""
     */
    public static String getChannelCode(Context context) {
        try {
            // GET_META_DATA is needed or metaData stays null; any exception, such as the package
            // not being found, is printed and control falls through to return "".
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(CHANNEL_KEY);
                if (value != null) {
                    // Numeric meta-data comes back as an Integer, so String.valueOf turns a value
                    // of 1001 into "1001" instead of failing a String cast.
                    return String.valueOf(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
