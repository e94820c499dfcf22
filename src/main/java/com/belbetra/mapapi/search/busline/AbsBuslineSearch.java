/*
 * Base class for bus searches. Each public method fills a CldOlsSearchParam, starts a
 * CldKSearchAPI request and, in its listener, converts protocol bus lines or stations with
 * CldModelUtil before handing them to one of three abstract hooks. Line search and line detail
 * search share the same conversion. The volatile destroyed flag is the only shared state; once
 * destroy has run, every result that arrives later is dropped instead of reaching the subclass.
 */
package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec;

/**
 * 公交线路、线路详情和公交站点检索，结果在网络线程回调
 */
public abstract class AbsBuslineSearch {
    /** destroy之后到达的结果不再回调 */
    private volatile boolean destroyed = false;

    /**
     * Hooks are called straight from the search listener, with no switch of thread.
     */
    protected abstract void onBuslineSearchResult(int errorNo, AbsBuslineResult result);

    protected abstract void onBuslineDetailSearchResult(int errorNo, AbsBuslineResult detailResult);

    protected abstract void onBusStationSearchResult(int errorNo, BusStationResult result);

    /**
     * 城市内检索线路名或站名
     */
    public void searchBusline(String city, String keyword) {
        CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
        param.city = city;
        param.keyword = keyword;
        CldKSearchAPI.searchBusLine(param, new CldKSearchAPI.ICldSearchResultListener() {
            public void onResult(int errCode, ProtSearch.SearchResult result) {
                // The flag is checked when the result arrives, not when the request starts, so a
                // search started before destroy is silently dropped.
                if (!destroyed) {
                    onBuslineSearchResult(errCode, toBuslineResult(result));
                }
            }
        });
    }

    /**
     * 线路详情：线路ID
     */
    public void searchBuslineDetail(String uid) {
        CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
        // The line ID travels in the keyword field, and no city is set.
        param.keyword = uid;
        CldKSearchAPI.searchBusLineDetail(param, new CldKSearchAPI.ICldSearchResultListener() {
            public void onResult(int errCode, ProtSearch.SearchResult result) {
                if (!destroyed) {
                    onBuslineDetailSearchResult(errCode, toBuslineResult(result));
                }
            }
        });
    }

    /**
     * 城市内检索站名
     */
    public void searchBusStation(String city, String keyword) {
        CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
        param.city = city;
        param.keyword = keyword;
        // Station search uses the bus suggestion request rather than the line search.
        CldKSearchAPI.requestBusSuggestion(param, new CldKSearchAPI.ICldSearchResultListener() {
            public void onResult(int errCode, ProtSearch.SearchResult result) {
                if (destroyed)
                    return;
                BusStationResult stationResult = new BusStationResult();
                // A missing station list gives an empty result rather than null, and the error
                // code is passed through unchanged.
                if (result.stations != null) {
                    for (ProtSpec.BusStationSpec station : result.stations) {
                        stationResult.stations.add(CldModelUtil.convertBusStation(station));
                    }
                }
                onBusStationSearchResult(errCode, stationResult);
            }
        });
    }

    /**
     * Builds a fresh result on each call; without bus lines in the protocol result, its list is
     * empty, never null.
     */
    private static CldBuslineResult toBuslineResult(ProtSearch.SearchResult result) {
        CldBuslineResult buslineResult = new CldBuslineResult();
        if (result.buslines != null) {
            for (ProtSpec.BusLineSpec line : result.buslines) {
                buslineResult.buslines.add(CldModelUtil.convertBusLine(line));
            }
        }
        return buslineResult;
    }

    /**
     * Only sets the flag, so requests already sent are not cancelled here; their results are
     * ignored.
     */
    public void destroy() {
        destroyed = true;
    }
}
