/*
 * Callback that receives a district search's error code together with its boundary result.
 */
package com.belbetra.mapapi.search.geocode;

/**
 * 行政区检索结果监听
 */
public interface OnGetDistrictResultListener {
    void onGetDistrictResult(int errorCode, DistrictResult result);
}
