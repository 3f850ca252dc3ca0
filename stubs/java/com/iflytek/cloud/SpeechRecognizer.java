/*
 * Stand-in for the iFlytek speech recogniser (absent on this machine): no audio is recorded and no
 * speech is recognised. It keeps its parameters and the listener given to startListening, so a test
 * may play the recogniser's part: SpeechRecognizer.getRecognizer().getRecognizerListener()
 * .onResult(new RecognizerResult(json), true).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SpeechRecognizer {

    private static SpeechRecognizer sRecognizer;

    private final HashMap<String, String> mParams = new HashMap<String, String>();
    private RecognizerListener mListener;
    private boolean mListening;

    private SpeechRecognizer() {
    }

    /** The listener, if given, is told on the main thread that the recogniser is ready (0). */
    public static synchronized SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        // Made even without SpeechUtility.createUtility; the real SDK then returns null.
        sRecognizer = new SpeechRecognizer();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return sRecognizer;
    }

    /** The recogniser last created and not yet destroyed, or null. */
    public static synchronized SpeechRecognizer getRecognizer() {
        return sRecognizer;
    }

    /** "params" with a null value clears every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return mParams.get(key);
    }

    /** Keeps the listener; returns 0 (started). */
    public int startListening(RecognizerListener listener) {
        mListener = listener;
        mListening = true;
        return 0;
    }

    public boolean isListening() {
        return mListening;
    }

    public void cancel() {
        mListening = false;
    }

    public boolean destroy() {
        mListening = false;
        synchronized (SpeechRecognizer.class) {
            if (sRecognizer == this) {
                sRecognizer = null;
            }
        }
        return true;
    }

    /** Stand-in only: the listener last given to startListening, or null. */
    public RecognizerListener getRecognizerListener() {
        return mListener;
    }
}
