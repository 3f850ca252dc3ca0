/*
 * Wraps runtime permission checks for a held context: lacksPermissions reports whether any of the
 * given permissions is not granted, and isRecordAudioPermi reports whether audio recording is
 * granted.
 */
package cneb.app.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 检查权限的工具类
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context;
    }

    /**
     * 判断权限集合，有一个没有授予就返回 true
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first missing permission; an empty argument list returns false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean lacksPermission(String permission) {
        // Anything other than PERMISSION_GRANTED counts as missing.
        return ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否有录音权限
     */
    public boolean isRecordAudioPermi() {
        return !lacksPermission(Manifest.permission.RECORD_AUDIO);
    }
}
