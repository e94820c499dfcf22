/*
 * Place search for city, bounds, code and detail queries, reporting through one optional listener.
 * It fills in the hooks the base class calls: an invalid option yields error -1 with an empty
 * result, a detail response is converted into a PoiResult, and local search is always declined.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.ols.module.search.parse.ProtSearch;

/**
 * 地点检索：城市内、矩形范围内、K码和POI详情，结果在网络线程回调
 */
public class PoiSearch extends AbsPoiSearch {
    private OnPoiSearchResultListener poiSearchListener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnPoiSearchListner(OnPoiSearchResultListener poiSearchListener) {
        this.poiSearchListener = poiSearchListener;
    }

    @Override
    protected void notifyInvalidOption() {
        // The listener receives -1 with an empty place list, totalCount 0 and an empty errorMsg.
        notifyResult(-1, new PoiResult());
    }

    @Override
    protected void notifyResult(int errCode, AbsPoiResult result) {
        if (poiSearchListener != null) {
            // The cast requires results to be PoiResult instances, or it throws
            // ClassCastException.
            poiSearchListener.onGetPoiSearchResult(errCode, (PoiResult) result);
        }
    }

    /**
     * 详情结果转为只有该POI的结果
     */
    @Override
    protected void notifyDetailResult(int errCode, ProtSearch.SearchResult result) {
        PoiResult poiResult = new PoiResult();
        // On success the count, type and places come from the response; on failure only errorMsg
        // is set, so the listener sees an empty list.
        if (errCode == 0) {
            poiResult.setTotalPoiNum(result.count);
            poiResult.resultType = result.type;
            poiResult.setPoiInfos(CldModelUtil.convertPois2Infos(result.pois));
        } else {
            poiResult.errorMsg = result.getErrorcode().desc;
        }
        notifyResult(errCode, poiResult);
    }

    /**
     * 没有本地的城市检索数据
     */
    @Override
    protected boolean trySearchLocally() {
        // Returning false sends every city search to the base class's non-local path.
        return false;
    }
}
