/*
 * Callback contract for geocoding: forward results arrive through onGetGeoCodeResult and reverse
 * results through onGetReverseGeoCodeResult.
 */
package com.lanvaza.cMap.geocoder;

import com.belbetra.mapapi.search.geocode.GeoCodeResult;
import com.belbetra.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 地址解析的参数列表接口
 *
 */
public interface GeoCoderInterface {
    // 对地理编码、反地理编码进行监听
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
	
	public void onGetGeoCodeResult(GeoCodeResult result);
}
