/*
 * Nearby place search that reports to one optional listener. handleLocally picks the route: when
 * an offline plugin is registered and the network is down, the plugin searches searchOption and
 * its callback stores the total count before notifying; otherwise it returns false and leaves the
 * search to the base class.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.mapapi.search.app.api.CldSearchOfflinePlugins;

/**
 * 周边检索，结果在网络线程回调；没有网络时由离线检索插件在本地数据中检索，结果在主线程回调
 */
public class PoiNearSearch extends AbsPoiNearSearch {
    private OnPoiSearchResultListener poiSearchListener;

    /**
     * Private constructor, so instances come only from newInstance.
     */
    private PoiNearSearch() {
    }

    public static PoiNearSearch newInstance() {
        return new PoiNearSearch();
    }

    public void setOnPoiSearchListner(OnPoiSearchResultListener poiSearchListener) {
        this.poiSearchListener = poiSearchListener;
    }

    @Override
    protected void notifyResult(int errCode, AbsPoiResult result) {
        // With no listener set, results are dropped.
        if (poiSearchListener != null) {
            // The cast requires every result passed here to be a PoiResult; any other AbsPoiResult
            // subclass would throw ClassCastException.
            poiSearchListener.onGetPoiSearchResult(errCode, (PoiResult) result);
        }
    }

    @Override
    protected boolean handleLocally() {
        CldSearchOfflinePlugins plugins = PluginsManager.getSearchPlugins();
        // Both checks are needed: without a plugin there is nothing to search locally, and with a
        // connection the local path is skipped.
        if (plugins == null || CldPhoneNet.isNetConnected()) {
            return false;
        }
        plugins.searchNearby(searchOption, new OnPoiSearchResultListener() {
            public void onGetPoiSearchResult(int errorCode, PoiResult result) {
                // The plugin's total is stored before the listener runs, so it is already set when
                // the listener reads it.
                setTotalCount(result.getTotalPoiNum());
                notifyResult(errorCode, result);
            }
        });
        return true;
    }
}
