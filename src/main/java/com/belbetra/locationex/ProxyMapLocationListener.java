/*
 * Registers itself with a LocationManagerProxy and forwards each MapLocation it receives to the
 * single listener stored by the latest request call.
 */
package com.belbetra.locationex;

/**
 * 定位监听代理类
 */
public class ProxyMapLocationListener implements MapLocationListener {
    private MapLocationListener listener = null;
    private LocationManagerProxy locationManagerProxy;

    public ProxyMapLocationListener(LocationManagerProxy pLocationManager) {
        this.locationManagerProxy = pLocationManager;
    }

    public boolean requestLbsUpdates(MapLocationListener pListener,
                                     long pMinTime, float pMinDistance, String pFuzzyProviderName) {
        boolean result = false;
        // The stored listener is replaced even when the provider is not "lbs" and nothing is
        // registered; in that case false is returned.
        this.listener = pListener;
        if ("lbs".equals(pFuzzyProviderName)) {
            result = true;
            // pMinTime is passed for both time arguments of the proxy call.
            locationManagerProxy.requestLocationUpdates(
            		pFuzzyProviderName, pMinTime, pMinTime, pMinDistance, this);
        }
        return result;
    }

    public boolean requestAllUpdates(MapLocationListener pListener,
                                     long pMinTime, float pMinDistance) {
        boolean result = false;
        this.listener = pListener;
        // Of the providers the proxy reports as enabled, only "gps" and "network" are registered;
        // the result is true if at least one was.
        for (String provider : this.locationManagerProxy.getProviders(true)) {
            if (!"gps".equals(provider)
                    && !"network".equals(provider)) {
                continue;
            }
            result = true;
            locationManagerProxy.requestLocationUpdates(provider, pMinTime, pMinTime, pMinDistance,
                    this);
        }
        return result;
    }

    public void removeUpdates() {
        if (locationManagerProxy != null) {
            locationManagerProxy.removeUpdates(this);
        }
        // With the listener cleared, any callback that still arrives does nothing.
        this.listener = null;
    }

    @Override
    public void onLocationChanged(MapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
