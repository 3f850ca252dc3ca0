/*
 * Stand-in for the Baidu map SDK (absent on this machine): a marker image, kept as what it was made
 * from (a drawable resource id, or the view), not rendered.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

    private final int mResourceId;
    private final View mView;

    BitmapDescriptor(int resourceId, View view) {
        mResourceId = resourceId;
        mView = view;
    }

    /** The drawable resource id, or 0 when made from a view. */
    public int getResourceId() {
        return mResourceId;
    }

    /** The view, or null when made from a resource. */
    public View getView() {
        return mView;
    }
}
