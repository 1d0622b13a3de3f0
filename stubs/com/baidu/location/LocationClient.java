/*
 * Stand-in for the Baidu location SDK, which no registry serves: it asks Android's LocationManager
 * for GPS fixes at the option's scan span and hands each, unconverted, to the registered
 * listeners, starting with the last known fix, until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private LocationListener handOn;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        handOn = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude());
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(fix);
                }
            }
        };
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            handOn.onLocationChanged(last);
        }
        // The scan span goes straight to Android as the minimum interval, so the default 0 keeps
        // positions coming; Baidu's client instead takes a span of 0 as a request for a single
        // location.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, handOn,
                Looper.getMainLooper());
    }

    public void stop() {
        if (handOn != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(handOn);
        }
    }
}
