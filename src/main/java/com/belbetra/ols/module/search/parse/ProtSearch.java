/*
 * Search answer types that Gson fills by field name. Which parts of SearchResult are set depends
 * on the answer, and absent ones stay null or 0.
 */
package com.belbetra.ols.module.search.parse;

import java.util.List;

/**
 * 搜索协议
 */
public class ProtSearch {
	public enum DetailLevel {
		DETAIL_REGULAR, DETAIL_VERBOSE
	}

	/**
	 * As with every enum here, an answer value without a matching constant name becomes null under
	 * Gson.
	 */
	public enum SearchResultType {
		RESULT_SEARCH, RESULT_RGEO, RESULT_ROUTING, RESULT_LOCATION
	}

	public enum SearchFrom {
		FROM_UNKNOWN
	}

	/** 路径规划起点或终点的候选 */
	public static class RouteEnd {
		public List<ProtSpec.PoiSpec> pois;
	}

	/** 路径规划的起终点 */
	public static class Route {
		public RouteEnd origin;
		public RouteEnd destination;
	}

	/** 搜索结果 */
	public static class SearchResult {
		/**
		 * Private, yet Gson writes it by reflection; CldKSearchAPI replaces the whole result when
		 * this stays null.
		 */
		private ProtCommon.ErrorCode errorcode;
		public SearchResultType type;
		/** 符合条件的总数 */
		public int count;
		public List<ProtSpec.PoiSpec> pois;
		public ProtGeo.RGeoItem rgeo;
		public Route route;
		public List<ProtGeo.GeoItem> geos;
		public List<ProtSpec.BusLineSpec> buslines;
		public List<ProtSpec.BusStationSpec> stations;
		public List<ProtSpec.JourneySpec> journeys;

		public ProtCommon.ErrorCode getErrorcode() {
			return errorcode;
		}

		public void setErrorcode(ProtCommon.ErrorCode errorcode) {
			this.errorcode = errorcode;
		}
	}
}
