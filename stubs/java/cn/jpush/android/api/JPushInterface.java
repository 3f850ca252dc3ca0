/*
 * Stand-in for the JPush Android SDK (push service, absent on this machine). No network: nothing is
 * registered or received. It keeps the alias, the tags and the stopped state in memory (static) and
 * answers each TagAliasCallback with success (0) on the main thread, as the SDK answers later, not
 * inside the call. The ACTION_ and EXTRA_ names are the intent actions and extras MyReceiver and
 * HomeActivity read, so a test can send them as the push service would.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_RICHPUSH_FILE_PATH = "cn.jpush.android.FILE_PATH";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static String sAlias;
    private static Set<String> sTags = new LinkedHashSet<String>();
    private static boolean sStopped;

    /**
     * Does nothing here; the JPush SDK turns its log output on or off in this call.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static synchronized void stopPush(Context context) {
        sStopped = true;
    }

    public static synchronized void resumePush(Context context) {
        sStopped = false;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return sStopped;
    }

    /**
     * Any alias, null included, is stored and answered with 0, whereas the JPush SDK answers an
     * invalid alias with a non-zero code.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            sAlias = alias;
        }
        answer(callback);
    }

    /** setTags replaces the whole tag set. */
    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            sTags = tags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(tags);
        }
        answer(callback);
    }

    /** Stand-in only, for reading back what the app set: the alias last set (null if none). */
    public static synchronized String getAlias() {
        return sAlias;
    }

    /** Stand-in only, for reading back what the app set: the tags last set. */
    public static synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(new LinkedHashSet<String>(sTags));
    }

    private static void answer(final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        final String alias;
        final Set<String> tags;
        synchronized (JPushInterface.class) {
            alias = sAlias;
            tags = new LinkedHashSet<String>(sTags);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
