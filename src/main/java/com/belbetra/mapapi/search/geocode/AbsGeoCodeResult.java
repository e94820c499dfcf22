package com.belbetra.mapapi.search.geocode;

/**
 * 地理编码结果基类
 */
public abstract class AbsGeoCodeResult {
}
