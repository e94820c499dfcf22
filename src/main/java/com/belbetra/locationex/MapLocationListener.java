/*
 * Listener for MapLocation results. The default method wraps plain platform Location callbacks, so
 * implementers write only the MapLocation overload.
 */
package com.belbetra.locationex;

import android.location.Location;
import android.location.LocationListener;

/**
 * 定位监听：结果为带行政区信息的 MapLocation
 */
public interface MapLocationListener extends LocationListener {
    void onLocationChanged(MapLocation location);

    /**
     * 系统定位（如"network"）的结果转为 MapLocation 交给 onLocationChanged(MapLocation)
     */
    @Override
    default void onLocationChanged(Location location) {
        onLocationChanged(new MapLocation(location));
    }
}
