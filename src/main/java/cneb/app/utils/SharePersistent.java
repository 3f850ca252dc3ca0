/*
 * Wraps one private SharedPreferences file named PREFS_NAME behind a lazily created singleton,
 * offering string and boolean reads and writes plus removal. Each call looks up the preferences
 * from the context passed in, and writes use commit, so they reach disk before the method returns.
 */
package cneb.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的封装（单例），所有数据存放在同一个文件里
 */
public class SharePersistent {
    private static final String PREFS_NAME = "cneb_share_persistent";

    /**
     * The singleton holds no data itself; every value lives in the preferences file.
     */
    private static SharePersistent instance;

    private SharePersistent() {
    }

    public static synchronized SharePersistent getInstance() {
        if (instance == null) {
            instance = new SharePersistent();
        }
        return instance;
    }

    private SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public void putString(Context context, String key, String value) {
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * 取字符串，没有时为 ""
     */
    public String get(Context context, String key) {
        // A missing key reads as "", the same as a stored empty string.
        return getString(context, key, "");
    }

    public void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    /**
     * 删除一个键
     */
    public void remore(Context context, String key) {
        getPrefs(context).edit().remove(key).commit();
    }
}
