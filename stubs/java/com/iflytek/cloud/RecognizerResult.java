/* Stand-in for the iFlytek speech SDK (absent on this machine): one recognition result, the JSON text as given. */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String mResultString;

    public RecognizerResult(String resultString) {
        mResultString = resultString;
    }

    public String getResultString() {
        return mResultString;
    }
}
