package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 逆地理编码结果
 */
public class CldReverseGeoCodeResult extends ReverseGeoCodeResult {
}
