/*
 * Holds one location request: its minimum time and distance, the listener and provider, whether it
 * is active (true at creation) and the last location, which is null until set.
 */
package com.belbetra.locationex;

/**
 * 定位请求实体
 */
public class LocationRequestEntity {
    public LocationRequestEntity(long pMinTime, float pMinDistance, MapLocationListener pListener,
                                 String pProvider) {
        this.minTime = pMinTime;
        this.minDistance = pMinDistance;
        this.listener = pListener;
        this.provider = pProvider;
    }

    public boolean active = true;
    public long minTime;
    public float minDistance;
    public MapLocationListener listener;
    public String provider;
    public MapLocation lastLocation = null;
}
