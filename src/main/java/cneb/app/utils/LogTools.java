/*
 * Debug logging helpers that write to the platform log only while Config.isOpenDebugToastLog is
 * on; d and e accept several values and join them into one line, and json hands pretty-printing to
 * the Logger library under the given tag.
 */
package cneb.app.utils;

import android.util.Log;

import cneb.app.Config;

import com.orhanobut.logger.Logger;

/**
 * 日志工具：只有 Config.isOpenDebugToastLog 打开时才输出
 */
public class LogTools {

    public static void d(String tag, Object... msgs) {
        if (Config.isOpenDebugToastLog) {
            // For example d("T", "a", 1) logs "a | 1" under tag T.
            Log.d(tag, join(msgs));
        }
    }

    public static void e(String tag, Object... msgs) {
        if (Config.isOpenDebugToastLog) {
            Log.e(tag, join(msgs));
        }
    }

    public static void i(String tag, String msg) {
        if (Config.isOpenDebugToastLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /**
     * 格式化输出json
     */
    public static void json(String tag, String json) {
        if (Config.isOpenDebugToastLog) {
            // Logger.t sets the tag for this one call before json formats the text.
            Logger.t(tag).json(json);
        }
    }

    /**
     * 多个参数用 " | " 连接成一条日志
     */
    private static String join(Object... msgs) {
        // A null varargs array logs as "null"; null elements are appended by StringBuilder as
        // "null" too.
        if (msgs == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < msgs.length; i++) {
            if (i > 0) {
                sb.append(" | ");
            }
            sb.append(msgs[i]);
        }
        return sb.toString();
    }
}
