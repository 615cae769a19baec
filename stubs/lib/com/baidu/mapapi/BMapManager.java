/*
 * Stand-in for the Baidu map SDK's engine (com.baidu.mapapi.BMapManager): there is no key check
 * to make, so init accepts any key and reports no error.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class BMapManager {

    public BMapManager(Context context) {
    }

    /**
     * The listener is never called here, while the Baidu SDK reports the outcome of its key check
     * through it.
     */
    public boolean init(String key, MKGeneralListener listener) {
        Log.i("BMapManager", "init");
        return true;
    }

    public void destroy() {
    }
}
