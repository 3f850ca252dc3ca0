/* Stand-in for the JPush Android SDK (push service, absent on this machine): the callback of setAlias/setTags. */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** responseCode 0 = success. */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
