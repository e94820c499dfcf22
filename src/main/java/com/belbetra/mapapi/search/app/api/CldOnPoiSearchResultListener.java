package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldSearchResult;

/**
 * 地点检索结果监听
 */
public interface CldOnPoiSearchResultListener {
	/**
	 * @param errorCode 错误号，成功为0
	 * @param result 检索结果
	 */
	void onGetPoiSearchResult(int errorCode, CldSearchResult result);
}
