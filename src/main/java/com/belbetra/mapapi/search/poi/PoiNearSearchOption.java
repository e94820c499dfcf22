/*
 * Parameters for a nearby search: keyword, a center in degrees that starts as a new LatLng rather
 * than null, a radius in meters defaulting to 1000, sort type, and paging of ten from page zero.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.LatLng;

/**
 * 周边检索参数
 */
public class PoiNearSearchOption {
    public String keyword;
    /** 检索中心(度) */
    public LatLng location = new LatLng();
    /** 半径(米) */
    public int radius = 1000;
    public int sortType;
    /** 每页条数 */
    public int pageCapacity = 10;
    /** 页码，从0开始 */
    public int pageNum = 0;
}
