/*
 * Stand-in for the iFlytek speech SDK (absent on this machine): the listener passed to
 * SpeechRecognizer.startListening. Nothing here calls it; a test may play the recogniser's part.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {

    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
