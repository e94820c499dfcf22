/*
 * Routes results from the base geocoder's protected hooks to app listeners. Geocode and
 * reverse-geocode results share one listener and are narrowed to the app model types, while
 * district results pass through unchanged to a second listener. destroy drops both listeners
 * before the base teardown.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.geocode.AbsGeoCodeResult;
import com.belbetra.mapapi.search.geocode.AbsGeoCoder;
import com.belbetra.mapapi.search.geocode.AbsReverseGeoCodeResult;
import com.belbetra.mapapi.search.geocode.DistrictResult;
import com.belbetra.mapapi.search.geocode.OnGetDistrictResultListener;

public class CldGeoCoderAPI extends AbsGeoCoder {

	private CldOnGetGeoCoderResultListener geoCodeListener;

	/**查区县的监听函数*/
	private OnGetDistrictResultListener districtListener;
	
	private CldGeoCoderAPI() {
		
	}

	public static CldGeoCoderAPI newInstance() {
		return new CldGeoCoderAPI();
	}
	
	/**
	 * 设置地理编码检索监听者
	 * @param geoCodeListener 地理编码结果监听器
	 */
	public void setOnGetGeoCodeResultListener(CldOnGetGeoCoderResultListener geoCodeListener){
		this.geoCodeListener = geoCodeListener;
	}

	/**
	 * 设置查询行政区检索结果监听者
	 * @param districtListener 查询行政区结果监听器
	 */
	public void setOnGetDistrictResultListener(OnGetDistrictResultListener districtListener){
		this.districtListener = districtListener;
	}
	
	@Override
	protected void onDistrictSearchResult(int errorNo, DistrictResult result) {
		if(districtListener!=null){
			districtListener.onGetDistrictResult(errorNo, result);
		}
	}

	@Override
	protected void onGeoCodeSearchResult(AbsGeoCodeResult result) {
		if(geoCodeListener!=null){
			// A missing or wrong-typed result is delivered as null, and this callback carries no
			// error code, so the listener must null-check to detect failure.
			if(result != null && result instanceof CldGeoCodeResult){
				geoCodeListener.onGetGeoCodeResult((CldGeoCodeResult)result);
			}else{
				geoCodeListener.onGetGeoCodeResult(null);
			}
		}		
	}
	
	@Override
	protected void onReverseGeoCodeSearchResult(AbsReverseGeoCodeResult result) {
		if(geoCodeListener!=null){
			// Same narrowing as for forward geocoding, but to the reverse-geocode callback.
			if(result != null && result instanceof CldReverseGeoCodeResult){
				geoCodeListener.onGetReverseGeoCodeResult((CldReverseGeoCodeResult)result);
			}else{
				geoCodeListener.onGetReverseGeoCodeResult(null);
			}
		}		
	}
	
	@Override
	public void destroy() {
		// With both listeners null, every hook ignores results arriving after destroy.
		geoCodeListener = null;
		districtListener = null;
		super.destroy();
	}
}
