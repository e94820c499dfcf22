/*
 * Holder for result item types: a place that may carry a nested list of sub-places of the same
 * type.
 */
package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.model.PoiInfo;

import java.util.List;

/**
 * 检索结果项
 */
public class CldSearchSpec {

	/** 地点 */
	public static class CldPoiInfo extends PoiInfo {
		/** 子地点 */
		public CldSubPois subPois;
	}

	/** 子地点列表 */
	public static class CldSubPois {
		public List<CldPoiInfo> pois;
	}
}
