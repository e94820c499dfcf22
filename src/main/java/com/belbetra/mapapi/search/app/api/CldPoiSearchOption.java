/*
 * Place search options shared by city and bounds search; CldModelUtil fills page, keyword and
 * either city or bounds, and the defaults ask for page 0 with 10 results per page.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.List;

/**
 * 地点检索参数(城市内、矩形范围内共用)
 */
public class CldPoiSearchOption {
	public int pageNum = 0;
	public int pageCapacity = 10;
	public String keyword;
	public String city;
	public LatLngBounds latLngBounds;
	public int sortType;
	public boolean isHorizontal;
	public boolean noJump;
	public boolean isRoutEnd;
	/** 分类编码 */
	public List<Integer> lstOfCatgory;
	public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
	public List<LatLng> lstOfLatLng;
}
