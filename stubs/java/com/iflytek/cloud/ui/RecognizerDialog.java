/*
 * Stand-in for the iFlytek recogniser dialog (absent on this machine): the app creates it and never
 * shows it; nothing is recognised here.
 */
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;

public class RecognizerDialog {

    public RecognizerDialog(Context context, InitListener listener) {
    }
}
