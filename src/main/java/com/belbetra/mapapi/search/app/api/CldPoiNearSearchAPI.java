/*
 * Online nearby search built on AbsPoiNearSearch. It overrides result delivery to copy each
 * PoiInfo into a CldPoiInfo inside a CldSearchResult, then posts the listener call to the main
 * thread. It reports no local handling and clears its listener on destroy.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.AbsPoiNearSearch;
import com.belbetra.mapapi.search.poi.AbsPoiResult;
import com.belbetra.mapapi.search.poi.PoiResult;
import com.belbetra.ols.module.search.parse.ProtSearch;

/**
 * 在线周边检索，结果转为CldSearchResult后在主线程回调
 */
public class CldPoiNearSearchAPI extends AbsPoiNearSearch {
	private CldOnPoiSearchResultListener poiSearchListener;

	private CldPoiNearSearchAPI() {
	}

	public static CldPoiNearSearchAPI newInstance() {
		return new CldPoiNearSearchAPI();
	}

	public void setPoiSearchListner(CldOnPoiSearchResultListener poiSearchListener) {
		this.poiSearchListener = poiSearchListener;
	}

	@Override
	protected void notifyResult(final int errCode, AbsPoiResult result) {
		final CldSearchResult searchResult = new CldSearchResult();
		searchResult.errorMsg = result.errorMsg;
		// On error only the message is carried, and the counts stay 0 with an empty list; on
		// success the result is cast to PoiResult, so a successful result must be of that type.
		if (errCode == 0) {
			searchResult.resultType = ProtSearch.SearchResultType.RESULT_SEARCH;
			searchResult.totalCount = result.totalCount;
			searchResult.count = ((PoiResult) result).getPoiInfos().size();
			for (PoiInfo info : ((PoiResult) result).getPoiInfos()) {
				CldSearchSpec.CldPoiInfo poiInfo = new CldSearchSpec.CldPoiInfo();
				poiInfo.uid = info.uid;
				poiInfo.name = info.name;
				poiInfo.address = info.address;
				poiInfo.province = info.province;
				poiInfo.city = info.city;
				poiInfo.location = info.location;
				poiInfo.distance = info.distance;
				searchResult.pois.add(poiInfo);
			}
		}
		CldToolKit.runOnMainThreadAsync(new Runnable() {
			public void run() {
				// The field is read only when the posted task runs, so a listener cleared by
				// destroy before then gets no callback.
				if (poiSearchListener != null) {
					poiSearchListener.onGetPoiSearchResult(errCode, searchResult);
				}
			}
		});
	}

	/**
	 * 没有本地的在线检索结果
	 */
	@Override
	protected boolean handleLocally() {
		// Returning false means every search goes to the online path.
		return false;
	}

	@Override
	public void destroy() {
		poiSearchListener = null;
		super.destroy();
	}
}
