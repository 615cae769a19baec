/* Stand-in for the Baidu location SDK's result (com.baidu.location.BDLocation): a position and its address. */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String city;
    private final String addrStr;

    BDLocation(double latitude, double longitude, String city, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The city name, such as "北京市"; null when the position has no known address. */
    public String getCity() {
        return city;
    }

    /** The full address line; null when the position has no known address. */
    public String getAddrStr() {
        return addrStr;
    }
}
