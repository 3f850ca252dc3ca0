/* Stand-in for the Baidu map SDK (absent on this machine): the map's control switches, kept only. */
package com.baidu.mapapi.map;

public class UiSettings {

    private boolean mCompassEnabled;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return mCompassEnabled;
    }
}
