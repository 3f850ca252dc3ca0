/*
 * Stand-in for the Baidu map view (absent on this machine): a plain FrameLayout that can stand in a
 * layout as <com.baidu.mapapi.map.MapView>. No map is drawn; its BaiduMap keeps the markers and the
 * status the app sets.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * These lifecycle calls do nothing; the Baidu MapView pauses, resumes and releases its map
     * rendering in them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
