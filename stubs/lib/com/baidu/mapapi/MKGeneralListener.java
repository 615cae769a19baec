/* Stand-in for the Baidu map SDK's engine listener (com.baidu.mapapi.MKGeneralListener). */
package com.baidu.mapapi;

public interface MKGeneralListener {

    void onGetNetworkState(int iError);

    void onGetPermissionState(int iError);
}
