/*
 * Wraps one SDK geocoder per instance and passes both forward and reverse geocoding results,
 * unchanged, to the interface given at construction. The instance registers itself as the
 * geocoder's listener in the constructor, so results of an address2coord call go to that
 * interface. Only forward geocoding is started here.
 */
package com.lanvaza.cMap.geocoder;

import com.belbetra.mapapi.search.app.api.CldGeoCoderAPI;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;

/**
 * 地址解析：经SDK的地理编码，结果交给GeoCoderInterface
 */
public class GeoCoderUtil implements CldOnGetGeoCoderResultListener {
	private GeoCoderInterface mInterface;
	private CldGeoCoderAPI mGeoCoder;

	public GeoCoderUtil(GeoCoderInterface geoCoderInterface) {
		this.mInterface = geoCoderInterface;
		mGeoCoder = CldGeoCoderAPI.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(this);
	}

	/**
	 * 地址编码：城市内的地址
	 */
	public void address2coord(String city, String address) {
		mGeoCoder.geocode(city, address);
	}

	@Override
	public void onGetGeoCodeResult(CldGeoCodeResult result) {
		// The result object is passed on as received; any check for a failed lookup is left to the
		// interface.
		mInterface.onGetGeoCodeResult(result);
	}

	@Override
	public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result) {
		mInterface.onGetReverseGeoCodeResult(result);
	}
}
