/*
 * Geocoding answer structures that Gson fills by field name; lists absent from the answer stay
 * null.
 */
package com.belbetra.ols.module.search.parse;

import java.util.List;

/**
 * 地理编码协议结构
 */
public class ProtGeo {
	/**
	 * Gson maps these by constant name; an unknown value in the answer becomes null.
	 */
	public enum GeoLevel {
		GEO_ROAD, GEO_NUMBER
	}

	/** 地址的一级 */
	public static class GeoNode {
		public GeoLevel level;
		public String name;
	}

	/** 逆地理编码结果 */
	public static class RGeoItem {
		public String address;
		public ProtCommon.GeoPoint xy;
		public ProtCommon.PCD pcd;
		/** 附近的POI, 由近到远 */
		public List<ProtSpec.PoiSpec> pois;
		/** 地址各级, 由大到小 */
		public List<GeoNode> location;
	}

	/** 地理编码结果的位置, 行政区带边界 */
	public static class GeoItem {
		public ProtCommon.GeoPoint xy;
		/** 行政区边界, 每个为一个闭合的点列 */
		public List<List<ProtCommon.GeoPoint>> shapes;
	}
}
