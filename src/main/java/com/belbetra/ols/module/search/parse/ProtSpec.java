/*
 * Item types inside search answers, filled by Gson; BusLineSpec and JourneyStep reuse
 * BusStationSpec for their stations.
 */
package com.belbetra.ols.module.search.parse;

import java.util.List;

/**
 * 搜索协议结果项
 */
public class ProtSpec {
	/** POI */
	public static class PoiSpec {
		/**
		 * Primitive fields such as distance and preferred read 0 or false when the answer omits
		 * them.
		 */
		public String id;
		public String name;
		public String address;
		public ProtCommon.GeoPoint xy;
		public ProtCommon.PCD pcd;
		/** 到搜索中心的距离(米), 周边搜索时有效 */
		public int distance;
		/** 是否优先项 */
		public boolean preferred;
	}

	/** 公交站 */
	public static class BusStationSpec {
		public String name;
		public ProtCommon.GeoPoint xy;
	}

	/** 公交线路 */
	public static class BusLineSpec {
		public String id;
		public String name;
		/** 途经站点, 按行车顺序 */
		public List<BusStationSpec> stations;
		/** 线路形状点 */
		public List<ProtCommon.GeoPoint> shape;
	}

	/** 行程中乘坐一条线路的一段 */
	public static class JourneyStep {
		public String lineId;
		public String lineName;
		public BusStationSpec from;
		public BusStationSpec to;
	}

	/** 两站之间的公交行程 */
	public static class JourneySpec {
		public List<JourneyStep> steps;
	}
}
