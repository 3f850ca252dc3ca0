/* Stand-in for the iFlytek speech SDK (absent on this machine): told when a recogniser is ready; 0 = success. */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
