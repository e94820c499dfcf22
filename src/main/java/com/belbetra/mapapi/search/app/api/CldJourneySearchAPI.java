/*
 * Adapts the journey search base class to one POI listener. The result hook narrows the result to
 * CldSearchResult, passing null for anything else while keeping the original error code, and
 * destroy drops the listener before the base teardown.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.journey.AbsJourneySearch;
import com.belbetra.mapapi.search.poi.AbsPoiResult;

/**
 * 行程搜索API
 */
public class CldJourneySearchAPI extends AbsJourneySearch {

	private CldOnPoiSearchResultListener poiSearchListener=null;
	
	private CldJourneySearchAPI(){
		
	}
	
	public static CldJourneySearchAPI newInstance(){
		return new CldJourneySearchAPI();
	}
	
	/**
	 * 注册行程搜索结果监听器
	 * */
	public void setOnPoiSearchListner(CldOnPoiSearchResultListener journeySearchResultListener){
		poiSearchListener = journeySearchResultListener;
	}
	
	@Override
	protected void onJourneySearchResult(int errorNo, AbsPoiResult result) {
		CldSearchResult searchResult = null ;
		if (result != null&&result instanceof CldSearchResult) {
			searchResult = (CldSearchResult) result;
		}
		// Without a listener the result is discarded; nothing is cached.
		if(poiSearchListener!=null){
			poiSearchListener.onGetPoiSearchResult(errorNo, searchResult);
		}		
	}
	
	@Override
	public void destroy() {
		poiSearchListener = null;
		super.destroy();
	}

	
}
