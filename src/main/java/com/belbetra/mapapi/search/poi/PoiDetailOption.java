package com.belbetra.mapapi.search.poi;

/**
 * POI详情检索参数
 */
public class PoiDetailOption {
    /** 地点ID */
    public String poiId;
}
