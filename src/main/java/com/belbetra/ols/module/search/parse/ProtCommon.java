/*
 * Shared structures that Gson fills from search answers; CldKSearchAPI also builds ErrorCode by
 * hand for failures.
 */
package com.belbetra.ols.module.search.parse;

/**
 * 搜索协议公共结构
 */
public class ProtCommon {
	/** 坐标点(引擎单位: 1/3600000度, cld坐标系) */
	public static class GeoPoint {
		public long x;
		public long y;
	}

	/** 省市区 */
	public static class PCD {
		public String province;
		public String city;
		public String district;
	}

	/** 筛选项 */
	public static class KVPair {
		public String key;
	}

	/** 错误码, code为0表示成功 */
	public static class ErrorCode {
		public int code;
		public String desc;
	}
}
