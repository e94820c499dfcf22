/*
 * Runs an offline nearby search by normalising the option, passing it to the shared offline
 * search, and adapting the CldSearchResult it returns into a PoiResult for the caller's listener.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.poi.OnPoiSearchResultListener;
import com.belbetra.mapapi.search.poi.PoiNearSearchOption;
import com.belbetra.mapapi.search.poi.PoiResult;

import java.util.ArrayList;

/**
 * 离线检索插件：在引擎的本地数据中做周边检索
 */
public class CldSearchOfflinePlugins {

	/**
	 * 离线周边检索，结果在主线程回调
	 */
	public void searchNearby(PoiNearSearchOption option, final OnPoiSearchResultListener listener) {
		CldPoiNearSearchOption nearOption;
		// A CldPoiNearSearchOption is used as is; any other option is copied field by field, so
		// only keyword, location, radius and paging carry over and the rest take defaults.
		if (option instanceof CldPoiNearSearchOption) {
			nearOption = (CldPoiNearSearchOption) option;
		} else {
			nearOption = new CldPoiNearSearchOption();
			nearOption.keyword = option.keyword;
			nearOption.location = option.location;
			nearOption.radius = option.radius;
			nearOption.pageNum = option.pageNum;
			nearOption.pageCapacity = option.pageCapacity;
		}
		CldOfflinePoiNearSearch.getInstance().search(nearOption, new CldOnPoiSearchResultListener() {
			public void onGetPoiSearchResult(int errorCode, CldSearchResult result) {
				PoiResult poiResult = new PoiResult();
				poiResult.setTotalPoiNum(result.totalCount);
				// The CldPoiInfo list is copied into a new list typed as PoiInfo, and the total
				// count is carried over unchanged.
				poiResult.setPoiInfos(new ArrayList<PoiInfo>(result.pois));
				listener.onGetPoiSearchResult(errorCode, poiResult);
			}
		});
	}
}
