/*
 * Adapts the generic busline search to app listeners: the base class calls the three protected
 * result hooks. Line and line-detail results are narrowed to CldBuslineResult, cached for the
 * getters and forwarded, while station results pass straight through. destroy clears the caches
 * and listeners before calling the base destroy.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.busline.AbsBuslineResult;
import com.belbetra.mapapi.search.busline.AbsBuslineSearch;
import com.belbetra.mapapi.search.busline.BusStationResult;
import com.belbetra.mapapi.search.busline.OnBusStationSearchResultListener;

public class CldBuslineSearchAPI extends AbsBuslineSearch {

	private CldOnBuslineSearchResultListener buslineSearchListener = null;
	private CldOnBuslineSearchResultListener buslineDetailListener = null;
	private OnBusStationSearchResultListener busStationSearchListener = null;	
	private CldBuslineResult lastBusLines;
	private CldBuslineResult lastBusLinesDetail;
	
	private CldBuslineSearchAPI(){		
	}
	
	/**
	 * The constructor is private, so this is the only way to get an instance; each call returns a
	 * new object with no listeners set.
	 */
	public static CldBuslineSearchAPI newInstance(){
		return new CldBuslineSearchAPI();
	}
	
	/**
	 * 获取上次搜索的按检索词搜索公交线路的结果
	 */
	public CldBuslineResult getLastBusLines(){
		return lastBusLines;
	}
	
	/**
	 * 获取上次检索的 公交线路详情检索结果
	 */
	public CldBuslineResult getLastBusLinesDetail() {
		return lastBusLinesDetail;
	}
	
	/**
	 * 设置公交线路检索监听器
	 * @param searchListener 公交线路/站点检索结果监听器
	 */
	public void setOnBuslineSearchResultListener(CldOnBuslineSearchResultListener searchListener) {
		buslineSearchListener = searchListener;
	}
	
	/**
	 * 设置公交站点检索监听器
	 * @param searchListener 公交站点检索结果监听器
	 */
	public void setOnBusStationSearchResultListener(OnBusStationSearchResultListener searchListener){
		busStationSearchListener = searchListener;
	}
	
	/**
	 * 设置公交线路详情检索监听器
	 * @param searchListener 公交线路详情检索结果监听器
	 */
	public void setOnBuslineDetailSearchResultListener(CldOnBuslineSearchResultListener searchListener) {
		buslineDetailListener = searchListener;
	}


	@Override
	protected void onBuslineSearchResult(int errorNo, AbsBuslineResult result) {
		// The cache is only updated when a listener is set, so without one getLastBusLines keeps
		// its previous value.
		if(buslineSearchListener!=null){
			if(result!=null && result instanceof CldBuslineResult){
				lastBusLines = (CldBuslineResult)result;
				buslineSearchListener.onGetBuslineSearchResult(errorNo, lastBusLines);
			}
			else {
				// A null or wrong-typed result becomes error -1 with an empty CldBuslineResult, so
				// the listener never receives null.
				lastBusLines = new CldBuslineResult();
				buslineSearchListener.onGetBuslineSearchResult(-1, lastBusLines);
			}
		}
		
		
	}
	
	@Override
	protected void onBuslineDetailSearchResult(int errorNo, AbsBuslineResult detailResult) {
		if(buslineDetailListener!=null){
			if(detailResult!=null && detailResult instanceof CldBuslineResult){
				lastBusLinesDetail = (CldBuslineResult)detailResult;
				buslineDetailListener.onGetBuslineSearchResult(errorNo, lastBusLinesDetail);
			}
			else {
				lastBusLinesDetail = new CldBuslineResult();
				buslineDetailListener.onGetBuslineSearchResult(-1, lastBusLinesDetail);
			}
		}

	}
	
	@Override
	protected void onBusStationSearchResult(int errorNo, BusStationResult result) {
		// Station results, including null, are forwarded as they are and are not cached.
		if(busStationSearchListener != null){
			busStationSearchListener.onGetBusStationResult(errorNo, result);
		}		
	}
	
	@Override
	public void destroy() {
		lastBusLines = null;
		lastBusLinesDetail = null;
		// With the listeners null, any hook called after destroy returns without calling back.
		buslineSearchListener = null;
		buslineDetailListener = null;
		busStationSearchListener = null;
		super.destroy();
	}
}
