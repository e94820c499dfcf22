/*
 * Bus stop search result holding stations, starting as an empty list.
 */
package com.belbetra.mapapi.search.busline;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交站点检索结果
 */
public class BusStationResult {
    public List<BusStation> stations = new ArrayList<BusStation>();
}
