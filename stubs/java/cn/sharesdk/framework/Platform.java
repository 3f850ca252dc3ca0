/*
 * Stand-in for ShareSDK's Platform (a third-party account, absent on this machine): nothing is signed
 * in, so there is no account to remove.
 */
package cn.sharesdk.framework;

public class Platform {

    public void removeAccount() {
    }
}
