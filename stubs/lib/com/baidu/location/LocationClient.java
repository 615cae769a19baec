/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient). Location is a
 * device: start() takes the device's last known position from Android's LocationManager, looks its
 * address up with Geocoder off the main thread, and hands one BDLocation (null when the device
 * knows no position) to every registered listener on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The option is ignored here, while the Baidu SDK applies it, such as the scan span and
     * coordinate type, to the fixes it makes later.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each call here looks up the position once and hands out a single result, whatever the
     * options say, while the Baidu SDK follows its LocationClientOption, for example repeating
     * fixes at the scan span.
     */
    public void start() {
        started = true;
        new Thread("LocationClient") {
            @Override
            public void run() {
                final BDLocation location = locate();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) {
                            return;
                        }
                        for (BDLocationListener listener : listeners) {
                            listener.onReceiveLocation(location);
                        }
                    }
                });
            }
        }.start();
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        } catch (SecurityException e) {
            Log.w("LocationClient", "no location permission: " + e);
        }
        if (last == null) {
            return null;
        }
        String city = null;
        String addrStr = null;
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                city = address.getLocality();
                addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
            }
        } catch (Exception e) {
            Log.w("LocationClient", "geocoder: " + e);
        }
        return new BDLocation(last.getLatitude(), last.getLongitude(), city, addrStr);
    }
}
