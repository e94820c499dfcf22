/*
 * A bus stop with its name and location; both start as null.
 */
package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.model.LatLng;

/**
 * 公交站
 */
public class BusStation {
    public String name;
    /** 位置(度) */
    public LatLng location;
}
