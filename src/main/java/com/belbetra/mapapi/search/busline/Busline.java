/*
 * A bus line whose station and shape lists are created empty and returned live by the getters, so
 * callers add to them directly, as the converters do.
 */
package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交线路
 */
public class Busline {
    /** 线路ID，线路详情检索用 */
    public String uid;
    public String name;
    private List<BusStation> busStations = new ArrayList<BusStation>();
    private List<LatLng> wayPoints = new ArrayList<LatLng>();

    /** 途经站点，按行车顺序 */
    public List<BusStation> getBusStations() {
        return busStations;
    }

    /** 线路形状点(度) */
    public List<LatLng> getWayPoints() {
        return wayPoints;
    }
}
