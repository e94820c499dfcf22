/*
 * Keyword suggestion search: requestSuggestion copies city, keyword and location into a search
 * parameter, calls the suggestion API, and converts the returned places into a SuggestionResult
 * for the listener. The listener field is read only when the result arrives, so setting or
 * replacing it after the request still decides who receives that result.
 */
package com.belbetra.mapapi.search.suggest;

import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtSearch;

/**
 * 联想检索，结果在网络线程回调
 */
public class SuggestSearch {
    private OnSuggestSearchResultListener suggestListener;

    private SuggestSearch() {
    }

    public static SuggestSearch newInstance() {
        return new SuggestSearch();
    }

    public void setOnSuggestSearchResultListener(OnSuggestSearchResultListener suggestListener) {
        this.suggestListener = suggestListener;
    }

    public void requestSuggestion(SuggestSearchOption option) {
        CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
        param.city = option.city;
        param.keyword = option.keyword;
        // The degree location is converted to the engine's shape type; with the default option it
        // is a freshly constructed LatLng.
        param.center = CldModelUtil.convertLatlng2Shape(option.location);
        CldKSearchAPI.requestPoiSuggestion(param, new CldKSearchAPI.ICldSearchResultListener() {
            public void onResult(int errCode, ProtSearch.SearchResult result) {
                SuggestionResult suggestionResult = new SuggestionResult();
                // On error only the message is set and the suggestion list stays empty.
                if (errCode != 0) {
                    suggestionResult.errorMsg = result.getErrorcode().desc;
                } else {
                    // Converted places are appended to the fresh list in the order the response
                    // returned them.
                    suggestionResult.getAllSuggestions().addAll(CldModelUtil.convertPois2Infos(result.pois));
                }
                // With no listener set, the result is dropped.
                if (suggestListener != null) {
                    suggestListener.onSuggestResult(errCode, suggestionResult);
                }
            }
        });
    }
}
