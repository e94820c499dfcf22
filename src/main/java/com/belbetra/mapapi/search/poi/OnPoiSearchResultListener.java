package com.belbetra.mapapi.search.poi;

/**
 * 地点检索结果监听
 */
public interface OnPoiSearchResultListener {
    /**
     * @param errorCode 错误号，成功为0
     * @param result 检索结果
     */
    void onGetPoiSearchResult(int errorCode, PoiResult result);
}
