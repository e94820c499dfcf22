/*
 * Runs a transit journey search between two points and hands subclasses a result built from the
 * best journey. searchJourney packs start and end into a two-point list, calls the search API, and
 * its callback converts the first returned journey's steps into bus lines before calling
 * onJourneySearchResult. destroy only sets a flag that the callback checks, and the flag is
 * volatile because destroy and the callback may run on different threads.
 */
package com.belbetra.mapapi.search.journey;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.busline.Busline;
import com.belbetra.mapapi.search.poi.AbsPoiResult;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交行程检索：起点到终点(各取最近的公交站)，结果在网络线程回调
 */
public abstract class AbsJourneySearch {
    /** destroy之后到达的结果不再回调 */
    private volatile boolean destroyed = false;

    protected abstract void onJourneySearchResult(int errorNo, AbsPoiResult result);

    /**
     * 结果中 totalCount 为找到的行程数，busLineResult 为最优行程所乘的各段线路，每段只有上车站和下车站
     */
    public void searchJourney(LatLng start, LatLng end) {
        CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(start);
        points.add(end);
        param.lstOfPoint = CldModelUtil.convertLatLon2Points(points);
        CldKSearchAPI.searchJourney(param, new CldKSearchAPI.ICldSearchResultListener() {
            public void onResult(int errCode, ProtSearch.SearchResult result) {
                // Results that arrive after destroy are dropped, so a torn-down subclass is never
                // called back.
                if (destroyed)
                    return;
                CldSearchResult searchResult = new CldSearchResult();
                if (errCode != 0) {
                    // On error only errorMsg is filled; totalCount and busLineResult keep the
                    // values the new result was constructed with.
                    searchResult.errorMsg = result.getErrorcode().desc;
                } else if (result.journeys != null && result.journeys.size() > 0) {
                    searchResult.totalCount = result.journeys.size();
                    searchResult.busLineResult = new CldBuslineResult();
                    // Only the first journey is converted; for example, three journeys whose first
                    // has two steps give totalCount 3 and count 2.
                    for (ProtSpec.JourneyStep step : result.journeys.get(0).steps) {
                        Busline busline = new Busline();
                        busline.uid = step.lineId;
                        busline.name = step.lineName;
                        // Each bus line gets exactly two stations, boarding first and alighting
                        // second, not the full stop list.
                        busline.getBusStations().add(CldModelUtil.convertBusStation(step.from));
                        busline.getBusStations().add(CldModelUtil.convertBusStation(step.to));
                        searchResult.busLineResult.buslines.add(busline);
                    }
                    // count is the number of converted legs, while totalCount is the number of
                    // journeys found.
                    searchResult.count = searchResult.busLineResult.buslines.size();
                }
                // errCode is passed on unchanged, and a success with no journeys still arrives
                // here with the counts left as constructed.
                onJourneySearchResult(errCode, searchResult);
            }
        });
    }

    /**
     * The request itself is not cancelled; destroy only stops its result from reaching the
     * subclass.
     */
    public void destroy() {
        destroyed = true;
    }
}
