/*
 * Detail search options that add a search source, which starts as FROM_UNKNOWN until a caller sets
 * it.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.poi.PoiDetailOption;
import com.belbetra.ols.module.search.parse.ProtSearch;

/**
 * POI详情检索参数(详细级别)
 */
public class CldPoiDetailOption extends PoiDetailOption {
	public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
}
