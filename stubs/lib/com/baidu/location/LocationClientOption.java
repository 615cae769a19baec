/*
 * Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption). The
 * stand-in client reads the device's last known position once per start(), so none of these
 * settings changes what it does; they are accepted as the SDK accepts them.
 */
package com.baidu.location;

public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setAddrType(String addrType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setPriority(int priority) {
    }

    public void disableCache(boolean disableCache) {
    }

    public void setPoiNumber(int poiNumber) {
    }
}
