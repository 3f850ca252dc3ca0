/* Stand-in for xUtils' BitmapUtils: display() loads the image (URL or file path) into an ImageView with Glide; an empty uri leaves the view as it is. */
package com.lidroid.xutils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BitmapUtils {

    private final Context mContext;

    public BitmapUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public <T extends View> void display(T container, String uri) {
        // Non-ImageViews stay unchanged; xUtils sets their background.
        if (TextUtils.isEmpty(uri) || !(container instanceof ImageView)) {
            return;
        }
        Glide.with(mContext).load(uri).into((ImageView) container);
    }
}
