/*
 * Place search result whose place list starts empty; setPoiInfos replaces the list outright, and
 * addPoiInfo appends to whichever list is current, so passing null to the setter makes later
 * appends throw.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点检索结果
 */
public class PoiResult extends AbsPoiResult {
    private List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();

    public List<PoiInfo> getPoiInfos() {
        return poiInfos;
    }

    public void setPoiInfos(List<PoiInfo> poiInfos) {
        this.poiInfos = poiInfos;
    }

    public void addPoiInfo(PoiInfo poiInfo) {
        poiInfos.add(poiInfo);
    }
}
