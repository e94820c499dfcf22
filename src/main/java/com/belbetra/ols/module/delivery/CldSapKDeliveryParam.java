/*
 * Plain public-field holders for the delivery calls. CldKDeliveryAPI turns the route parameter
 * into form fields and fills the other classes from its JSON answers.
 */
package com.belbetra.ols.module.delivery;

/**
 * 货运(企业)服务的请求与应答参数
 */
public class CldSapKDeliveryParam {

	/** 沿路线企业限行请求参数 */
	public static class CldDeliCorpLimitRouteParm {
		/** 当前运单的企业id */
		public String curTaskCorpId;
		/** 请求序号 */
		public int req;
		/** 路线上的道路uid，以"|"分隔 */
		public String uid;
		/** 车高 */
		public int tht;
		/** 轴重 */
		public int tad;
		/** 车宽 */
		public int twh;
		/** 车重 */
		public int twt;
		/** 车辆类型 */
		public long tvt;
	}

	/** 企业限行 */
	public static class CldDeliCorpLimit {
		/**
		 * Filled by getRouteCorpLimitData; fields absent from the answer keep 0 or an empty
		 * string.
		 */
		public int cellid;
		public long uid;
		public String roadName;
		public String voiceContent;
		public float limitHeight;
		public float limitLong;
		public float limitWidth;
		public float limitWeight;
		public int limitType;
		public int prohibitType;
		/** 位置(导航单位：1/3600000度) */
		public long x;
		/**
		 * y uses the same unit as x.
		 */
		public long y;
	}

	/** 企业提醒 */
	public static class CldDeliCorpWarning {
		/**
		 * Filled the same way as CldDeliCorpLimit, from the warnings array.
		 */
		public int cellid;
		public String corpid;
		public String roadName;
		public long uid;
		public String voiceContent;
		/** 位置(导航单位：1/3600000度) */
		public long x;
		public long y;
	}

	/** 企业路线信息 */
	public static class CldCorpRouteInfo {
		public long routeid;
		public long naviid;
	}

	/** 企业路线规划结果 */
	public static class CldDeliCorpRoutePlanResult {
		/** 0为成功 */
		public int errCode;
		/** 路线包 */
		public byte[] rpData;
		/** 1表示有企业路线 */
		public int isRoute;
		/**
		 * Null unless the answer carried routeid.
		 */
		public CldCorpRouteInfo routeInfo;
	}
}
