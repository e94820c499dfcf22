/*
 * Search result holding place entries, an optional bus line result and the count for this page;
 * clear resets these together with the inherited total count and error message, so the object can
 * be reused.
 */
package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.search.poi.AbsPoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 检索结果：地点，或公交线路(行程)
 */
public class CldSearchResult extends AbsPoiResult {
	public List<CldSearchSpec.CldPoiInfo> pois = new ArrayList<CldSearchSpec.CldPoiInfo>();
	public CldBuslineResult busLineResult;
	/** 本次结果条数 */
	public int count;
	public String search_id;

	public void clear() {
		pois.clear();
		busLineResult = null;
		count = 0;
		totalCount = 0;
		errorMsg = "";
	}
}
