/*
 * Every public method only picks a KSearch type constant and calls request. request turns the
 * parameter into form fields with toParams on the caller's thread. A CldTask worker then posts
 * them to the ols path and parses the answer with Gson into ProtSearch.SearchResult. If nothing
 * usable came back, it substitutes a result with code -1, and it calls the listener on that
 * worker.
 */
package com.belbetra.ols.module.search;

import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.tools.base.CldOlsHttp;
import com.belbetra.ols.tools.model.CldOlsInterfaceType;
import com.belbetra.utils.CldTask;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云端搜索接口：每次调用在工作线程上向服务器发送一次请求(路径 ols, 参数 type 为接口类型)，
 * 应答解析为 ProtSearch.SearchResult 后在该工作线程上回调
 */
public class CldKSearchAPI {

	/** 搜索结果回调, errCode为0表示成功 */
	public interface ICldSearchResultListener {
		void onResult(int errCode, ProtSearch.SearchResult result);
	}

	/** 搜索参数 */
	public static class CldOlsSearchParam {
		public String keyword;
		public ProtSearch.DetailLevel detailLevel;
		/** 矩形左下角 */
		public ProtCommon.GeoPoint ldPoint;
		/** 矩形右上角 */
		public ProtCommon.GeoPoint ruPoint;
		/** 周边搜索中心 */
		public ProtCommon.GeoPoint center;
		/** 点列, 行程搜索为起点和终点 */
		public List<ProtCommon.GeoPoint> lstOfPoint;
		public String city;
		public int start;
		public int count;
		public int sortType;
		public boolean isRoutingEnd;
		public boolean isHorizontal;
		public boolean noJump;
		/** 分类编码 */
		public List<Integer> lstOfCategory;
		public ProtSearch.SearchFrom searchFrom;
		/** 周边搜索半径(米) */
		public int range;
		public List<ProtCommon.KVPair> seltectItem;
		public String menu;
	}

	/** 地址编码: keyword为地址, city为城市 */
	public static void geoCode(CldOlsSearchParam param, ICldSearchResultListener listener) {
		request(CldOlsInterfaceType.KSearch.geoCode, param, listener);
	}

	/** 逆地址编码: center为坐标 */
	public static void reverseGeoCode(CldOlsSearchParam param, ICldSearchResultListener listener) {
		request(CldOlsInterfaceType.KSearch.reverseGeoCode, param, listener);
	}

	/** POI联想: keyword为前缀, city为城市 */
	public static void requestPoiSuggestion(CldOlsSearchParam param, ICldSearchResultListener listener) {
		request(CldOlsInterfaceType.KSearch.requestPoiSuggestion, param, listener);
	}

	/** 公交站点联想: keyword为站名前缀, city为城市 */
	public static void requestBusSuggestion(CldOlsSearchParam param, ICldSearchResultListener listener) {
		request(CldOlsInterfaceType.KSearch.requestBusSuggestion, param, listener);
	}

	/** 矩形区域内搜索 */
	public static void searchInBounds(CldOlsSearchParam param, ICldSearchResultListener listener) {
		request(CldOlsInterfaceType.KSearch.searchInBounds, param, listener);
	}

	/** 城市内搜索 */
	public static void searchInCity(CldOlsSearchParam param, ICldSearchResultListener listener) {
		request(CldOlsInterfaceType.KSearch.searchInCity, param, listener);
	}

	/** 周边搜索 */
	public static void searchNearby(CldOlsSearchParam param, ICldSearchResultListener listener) {
		request(CldOlsInterfaceType.KSearch.searchNearby, param, listener);
	}

	/** 在矩形中心所在的城市内搜索 */
	public static void searchInCityByBounds(CldOlsSearchParam param, ICldSearchResultListener listener) {
		request(CldOlsInterfaceType.KSearch.searchInCityByBounds, param, listener);
	}

	/** K码搜索: keyword为K码 */
	public static void searchByKCode(CldOlsSearchParam param, ICldSearchResultListener listener) {
		request(CldOlsInterfaceType.KSearch.searchByKCode, param, listener);
	}

	/** 公交行程: lstOfPoint为起点和终点 */
	public static void searchJourney(CldOlsSearchParam param, ICldSearchResultListener listener) {
		request(CldOlsInterfaceType.KSearch.searchJourney, param, listener);
	}

	/** 公交线路搜索: keyword为线路名或站名, city为城市 */
	public static void searchBusLine(CldOlsSearchParam param, ICldSearchResultListener listener) {
		request(CldOlsInterfaceType.KSearch.searchBusLine, param, listener);
	}

	/** POI详情: keyword为POI的id */
	public static void searchPoiDetail(CldOlsSearchParam param, ICldSearchResultListener listener) {
		request(CldOlsInterfaceType.KSearch.searchPoiDetail, param, listener);
	}

	/** 公交线路详情: keyword为线路id */
	public static void searchBusLineDetail(CldOlsSearchParam param, ICldSearchResultListener listener) {
		request(CldOlsInterfaceType.KSearch.searchBusLineDetail, param, listener);
	}

	/**
	 * type is the interface constant chosen by the public method; it is always sent, even when
	 * param is null.
	 */
	private static void request(int type, CldOlsSearchParam param, final ICldSearchResultListener listener) {
		// 参数在调用线程上取出, 调用者之后改动参数不影响本次请求
		final Map<String, String> params = toParams(type, param);
		CldTask.execute(new Runnable() {
			public void run() {
				ProtSearch.SearchResult result = null;
				try {
					// A new Gson is made per call; an empty body makes fromJson return null, which
					// the fallback below handles.
					result = new Gson().fromJson(CldOlsHttp.post("ols", params), ProtSearch.SearchResult.class);
				} catch (IOException | JsonParseException e) {
					result = null;
				}
				// Example: an answer with pois but no errorcode is replaced wholesale, so the
				// listener sees code -1 and no pois.
				if (null == result || null == result.getErrorcode()) {
					ProtCommon.ErrorCode err = new ProtCommon.ErrorCode();
					err.code = -1;
					err.desc = "网络连接失败";
					result = new ProtSearch.SearchResult();
					result.setErrorcode(err);
				}
				if (null != listener) {
					// Runs on the worker thread, so the caller must move any UI updates; a null
					// listener drops the result.
					listener.onResult(result.getErrorcode().code, result);
				}
			}
		});
	}

	private static Map<String, String> toParams(int type, CldOlsSearchParam param) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		// A null param sends only type.
		if (null == param) {
			return params;
		}
		// Only keyword, city, start, count, range, center, both bounds corners, lstOfPoint and
		// lstOfCategory are sent.
		put(params, "keyword", param.keyword);
		put(params, "city", param.city);
		// Primitive fields are always sent, so a count of 0 goes out as "0".
		params.put("start", String.valueOf(param.start));
		params.put("count", String.valueOf(param.count));
		params.put("range", String.valueOf(param.range));
		// center travels as separate x and y fields.
		if (null != param.center) {
			params.put("x", String.valueOf(param.center.x));
			params.put("y", String.valueOf(param.center.y));
		}
		// Sent only when both corners exist; corners (1,2) and (3,4) give "1,2;3,4".
		if (null != param.ldPoint && null != param.ruPoint) {
			params.put("bounds", param.ldPoint.x + "," + param.ldPoint.y + ";" + param.ruPoint.x + ","
					+ param.ruPoint.y);
		}
		if (null != param.lstOfPoint) {
			StringBuilder points = new StringBuilder();
			for (ProtCommon.GeoPoint p : param.lstOfPoint) {
				// A semicolon precedes every point but the first: two points give "10,20;30,40",
				// and an empty list sends an empty value.
				points.append(points.length() > 0 ? ";" : "").append(p.x).append(',').append(p.y);
			}
			params.put("points", points.toString());
		}
		if (null != param.lstOfCategory) {
			StringBuilder category = new StringBuilder();
			for (Integer id : param.lstOfCategory) {
				// Comma-joined: [3, 7] gives "3,7", and a null element appends the text null.
				category.append(category.length() > 0 ? "," : "").append(id);
			}
			params.put("category", category.toString());
		}
		return params;
	}

	/**
	 * Null values are skipped, so the key is absent rather than empty.
	 */
	private static void put(Map<String, String> params, String key, String value) {
		if (null != value) {
			params.put(key, value);
		}
	}
}
