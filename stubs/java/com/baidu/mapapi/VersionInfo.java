/* Stand-in for the Baidu map SDK (absent on this machine): names the stand-in, which has no map service. */
package com.baidu.mapapi;

public class VersionInfo {

    /**
     * Fixed text, unlike the Baidu SDK, which reports its own version.
     */
    public static String getApiVersion() {
        return "stand-in";
    }

    public static String getVersionDesc() {
        return "plain stand-in map view, no map service";
    }
}
