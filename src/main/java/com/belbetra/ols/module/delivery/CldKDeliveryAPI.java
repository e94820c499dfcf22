/*
 * Talks to the delivery service through CldOlsHttp. requestCorpRoutePlan blocks on the calling
 * thread and returns a result object. getRouteCorpLimitData runs on a CldTask worker and calls its
 * listener on that worker. Both turn a network, HTTP or JSON failure into error code -1.
 */
package com.belbetra.ols.module.delivery;

import android.util.Base64;

import com.belbetra.log.CldLog;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldCorpRouteInfo;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpLimit;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpLimitRouteParm;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpRoutePlanResult;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpWarning;
import com.belbetra.ols.tools.base.CldOlsHttp;
import com.belbetra.utils.CldTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 货运(企业)服务：企业路线规划与沿路线企业限行
 */
public class CldKDeliveryAPI {
	/** 网络或应答错误 */
	private static final int ERR_NET = -1;

	private static final CldKDeliveryAPI instance = new CldKDeliveryAPI();

	/** 沿路线企业限行回调，在工作线程上调用 */
	public interface ICldDeliGetCorpLimitListener {
		/**
		 * index carries the request's req value back, letting the caller match answers to
		 * requests.
		 */
		void onGetCorpLimitResult(int errCode, List<CldDeliCorpLimit> limitList, int updateTime,
				List<CldDeliCorpWarning> warningList, int index);
	}

	public static CldKDeliveryAPI getInstance() {
		return instance;
	}

	/**
	 * 企业路线规划(同步)：把引擎生成的路线请求url发给货运服务，取回路线包
	 * 
	 * @return 结果，网络错误时errCode为ERR_NET
	 */
	public CldDeliCorpRoutePlanResult requestCorpRoutePlan(int planType, String corpId, String taskId, long routeid,
			long naviid, int flag, String url) {
		// Created first so every path returns a non-null result; on failure only errCode is set
		// and the other fields stay null or 0.
		CldDeliCorpRoutePlanResult result = new CldDeliCorpRoutePlanResult();
		Map<String, String> params = new HashMap<String, String>();
		// Each value is sent as text; a null string argument goes out as an empty value, since
		// CldOlsHttp encodes null as empty.
		params.put("type", String.valueOf(planType));
		params.put("corpid", corpId);
		params.put("taskid", taskId);
		params.put("routeid", String.valueOf(routeid));
		params.put("naviid", String.valueOf(naviid));
		params.put("flag", String.valueOf(flag));
		params.put("url", url);
		try {
			// Network I/O happens on the calling thread, so this must not run on the Android main
			// thread.
			JSONObject answer = new JSONObject(CldOlsHttp.post("delivery/routeplan", params));
			result.errCode = answer.optInt("errcode", ERR_NET);
			if (result.errCode == 0) {
				// A missing rpdata yields an empty array; invalid Base64 throws
				// IllegalArgumentException, which the catch turns into -1 with rpData still null.
				result.rpData = Base64.decode(answer.optString("rpdata"), Base64.DEFAULT);
				result.isRoute = answer.optInt("isroute");
				// routeInfo stays null unless the answer has routeid; naviid then defaults to 0 if
				// it is absent.
				if (answer.has("routeid")) {
					result.routeInfo = new CldCorpRouteInfo();
					result.routeInfo.routeid = answer.optLong("routeid");
					result.routeInfo.naviid = answer.optLong("naviid");
				}
			}
		} catch (Exception e) {
			CldLog.e("requestCorpRoutePlan error: " + e.getMessage());
			// Overrides any errcode already read: errcode 0 followed by a bad rpdata ends as -1.
			result.errCode = ERR_NET;
		}
		return result;
	}

	/**
	 * 沿路线企业限行(异步)
	 */
	public void getRouteCorpLimitData(final CldDeliCorpLimitRouteParm param, final ICldDeliGetCorpLimitListener listener) {
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				int errCode = ERR_NET;
				int updateTime = 0;
				List<CldDeliCorpLimit> limits = new ArrayList<CldDeliCorpLimit>();
				List<CldDeliCorpWarning> warnings = new ArrayList<CldDeliCorpWarning>();
				Map<String, String> params = new HashMap<String, String>();
				// param must not be null and is read on the worker when the task runs, so changes
				// made after the call can still be sent.
				params.put("corpid", param.curTaskCorpId);
				params.put("req", String.valueOf(param.req));
				params.put("uid", param.uid);
				params.put("tht", String.valueOf(param.tht));
				params.put("tad", String.valueOf(param.tad));
				params.put("twh", String.valueOf(param.twh));
				params.put("twt", String.valueOf(param.twt));
				params.put("tvt", String.valueOf(param.tvt));
				try {
					JSONObject answer = new JSONObject(CldOlsHttp.post("delivery/corplimit", params));
					errCode = answer.optInt("errcode", ERR_NET);
					// updatetime is read whatever errcode says; a missing value means 0.
					updateTime = answer.optInt("updatetime");
					JSONArray array = answer.optJSONArray("limits");
					// A missing or non-array limits field just leaves the list empty.
					for (int i = 0; null != array && i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						CldDeliCorpLimit limit = new CldDeliCorpLimit();
						limit.cellid = item.optInt("cellid");
						limit.uid = item.optLong("uid");
						limit.roadName = item.optString("roadname");
						limit.voiceContent = item.optString("voice");
						// Missing size limits become 0, and doubles are narrowed to float.
						limit.limitHeight = (float) item.optDouble("height", 0);
						limit.limitLong = (float) item.optDouble("length", 0);
						limit.limitWidth = (float) item.optDouble("width", 0);
						limit.limitWeight = (float) item.optDouble("weight", 0);
						limit.limitType = item.optInt("limittype");
						limit.prohibitType = item.optInt("prohibittype");
						limit.x = item.optLong("x");
						limit.y = item.optLong("y");
						limits.add(limit);
					}
					array = answer.optJSONArray("warnings");
					for (int i = 0; null != array && i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						CldDeliCorpWarning warning = new CldDeliCorpWarning();
						warning.cellid = item.optInt("cellid");
						warning.corpid = item.optString("corpid");
						warning.roadName = item.optString("roadname");
						warning.uid = item.optLong("uid");
						warning.voiceContent = item.optString("voice");
						warning.x = item.optLong("x");
						warning.y = item.optLong("y");
						warnings.add(warning);
					}
				} catch (Exception e) {
					// Lists keep the items parsed before the failure: if the third limit is not an
					// object, two limits reach the listener with code -1.
					CldLog.e("getRouteCorpLimitData error: " + e.getMessage());
					errCode = ERR_NET;
				}
				// Called on the worker thread even on failure; a null listener drops the result.
				if (null != listener) {
					listener.onGetCorpLimitResult(errCode, limits, updateTime, warnings, param.req);
				}
			}
		});
	}
}
