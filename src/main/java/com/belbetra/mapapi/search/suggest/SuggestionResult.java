/*
 * Suggestion outcome: an error message, empty by default, and a list of suggested places that
 * starts empty and is filled through getAllSuggestions.
 */
package com.belbetra.mapapi.search.suggest;

import com.belbetra.mapapi.model.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 联想检索结果：名称以关键字开头的地点
 */
public class SuggestionResult {
    public String errorMsg = "";
    private List<PoiInfo> suggestions = new ArrayList<PoiInfo>();

    public List<PoiInfo> getAllSuggestions() {
        return suggestions;
    }
}
