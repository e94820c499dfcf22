package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.search.geocode.GeoCodeResult;

/**
 * 地理编码结果
 */
public class CldGeoCodeResult extends GeoCodeResult {
}
