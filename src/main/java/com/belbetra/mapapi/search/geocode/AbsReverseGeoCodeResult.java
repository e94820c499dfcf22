package com.belbetra.mapapi.search.geocode;

/**
 * 逆地理编码结果基类
 */
public abstract class AbsReverseGeoCodeResult {
}
