/* Stand-in for the Baidu map SDK (absent on this machine): something added to the map; nothing is drawn. */
package com.baidu.mapapi.map;

public class Overlay {

    private final int mZIndex;

    Overlay(int zIndex) {
        mZIndex = zIndex;
    }

    public int getZIndex() {
        return mZIndex;
    }
}
