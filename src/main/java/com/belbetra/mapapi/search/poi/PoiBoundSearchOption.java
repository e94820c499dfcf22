/*
 * Parameters for a keyword search inside a rectangle, paged ten per page from page zero by
 * default; the bounds start null.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.LatLngBounds;

/**
 * 矩形范围内检索参数
 */
public class PoiBoundSearchOption {
    public LatLngBounds latLngBounds;
    public String keyword;
    /** 每页条数 */
    public int pageCapacity = 10;
    /** 页码，从0开始 */
    public int pageNum = 0;
}
