/*
 * Callback with one method for forward geocoding results and one for reverse geocoding results.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;

/**
 * 地理编码、逆地理编码结果监听；检索失败时结果中有错误号
 */
public interface CldOnGetGeoCoderResultListener {
	void onGetGeoCodeResult(CldGeoCodeResult result);

	void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result);
}
