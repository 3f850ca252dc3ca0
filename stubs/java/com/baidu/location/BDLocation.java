/*
 * Stand-in for the Baidu location SDK (absent on this machine): one fix, filled by LocationClient from
 * Android's LocationManager and Geocoder. Address, city and province are null when the Geocoder has
 * nothing.
 */
package com.baidu.location;

public class BDLocation {

    private double mLatitude;
    private double mLongitude;
    private float mRadius;
    private String mAddrStr;
    private String mCity;
    private String mProvince;

    BDLocation() {
    }

    public double getLatitude() {
        return mLatitude;
    }

    void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /** Accuracy in metres (0 when unknown). */
    public float getRadius() {
        return mRadius;
    }

    void setRadius(float radius) {
        mRadius = radius;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    void setAddrStr(String addrStr) {
        mAddrStr = addrStr;
    }

    public String getCity() {
        return mCity;
    }

    void setCity(String city) {
        mCity = city;
    }

    public String getProvince() {
        return mProvince;
    }

    void setProvince(String province) {
        mProvince = province;
    }

    @Override
    public String toString() {
        return "BDLocation[latitude=" + mLatitude + ", longitude=" + mLongitude + ", radius=" + mRadius
                + ", province=" + mProvince + ", city=" + mCity + ", addr=" + mAddrStr + "]";
    }
}
