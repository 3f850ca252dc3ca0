/* Stand-in for the Baidu location SDK (absent on this machine): told of each fix LocationClient finds. */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
