/*
 * Nearby search options that extend the base option with filter pairs, a menu string, a search
 * source and category codes; by default the search runs online and falls back to offline.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.poi.PoiNearSearchOption;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.List;

/**
 * 周边检索参数(筛选项、分类、在线/离线方式)
 */
public class CldPoiNearSearchOption extends PoiNearSearchOption {
	/** 筛选项 */
	public List<ProtCommon.KVPair> lstOfKv;
	public String menu;
	public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
	/** 分类编码 */
	public List<Integer> lstOfCatgory;
	public SearchPattern searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
}
