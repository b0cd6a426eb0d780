// Plain stand-in for the outside map SDK's MKLocationManager (not the SDK itself): forwards fixes from
// Android's LocationManager (provider 0 = GPS, 1 = network) to the registered listeners, starting with
// the newest last known fix of the enabled providers.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final boolean[] enabled = new boolean[PROVIDERS.length];
    private final Map<LocationListener, android.location.LocationListener> listeners =
            new HashMap<LocationListener, android.location.LocationListener>();
    private long minIntervalMs = 0;

    MKLocationManager(Context context) {
        this.context = context;
    }

    public boolean enableProvider(int provider) {
        enabled[provider] = true;
        return true;
    }

    public boolean disableProvider(int provider) {
        enabled[provider] = false;
        return true;
    }

    /** Seconds between notifications; the shorter one is the update interval asked of Android. */
    public boolean setNotifyInternal(int maxSeconds, int minSeconds) {
        minIntervalMs = minSeconds * 1000L;
        return true;
    }

    public synchronized void requestLocationUpdates(final LocationListener listener) {
        if (listener == null || listeners.containsKey(listener)) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        listeners.put(listener, forward);
        Location last = null;
        for (int i = 0; i < PROVIDERS.length; i++) {
            if (!enabled[i]) {
                continue;
            }
            try {
                manager.requestLocationUpdates(PROVIDERS[i], minIntervalMs, 0, forward, Looper.getMainLooper());
                Location known = manager.getLastKnownLocation(PROVIDERS[i]);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            } catch (RuntimeException e) {
                // A missing provider or permission gives no fixes from that provider.
            }
        }
        if (last != null) {
            final Location fix = last;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isRegistered(listener)) {
                        listener.onLocationChanged(fix);
                    }
                }
            });
        }
    }

    private synchronized boolean isRegistered(LocationListener listener) {
        return listeners.containsKey(listener);
    }

    public synchronized void removeUpdates(LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forward);
        }
    }
}
