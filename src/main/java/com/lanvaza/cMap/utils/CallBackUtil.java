/*
 * Turns SDK results into the JSON that script callbacks receive. Success calls carry status true
 * plus the data. Error calls carry a status object and a second object with code, and for searches
 * also msg. Point searches and suggestions share one point-list builder. Route results are read
 * from the SDK's currently selected route rather than passed in.
 */
package com.lanvaza.cMap.utils;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lanvaza.cMap.methods.PoiInfoModel;
import com.belbetra.location.CldLocation;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.poi.PoiResult;
import com.belbetra.mapapi.search.suggest.SuggestionResult;
import com.belbetra.nv.route.CldRoute;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import hmi.packages.HPDefine.HPLongResult;

/**
 * 回调JS的结果
 */
public class CallBackUtil {

	/**
	 * A fix with errCode 0 is a success. The last known location given after 10 s without a fix
	 * (errCode 10000) is an error that still carries the position; no location at all gives
	 * {status:false} with code 10000.
	 */
	public static void LocationCallBack(UZModuleContext moduleContext, CldLocation location) {
		JSONObject ret = new JSONObject();
		JSONObject err = new JSONObject();
		try {
			// A null location counts as code 10000, so having no location at all gives
			// {status:false} with no coordinates and the error {code:10000}.
			int errCode = null == location ? 10000 : location.getErrCode();
			ret.put("status", errCode == 0);
			// Any non-null location reports its fields, even with a non-zero code; this is how the
			// 10 s fallback still delivers a position.
			if (null != location) {
				ret.put("lon", location.getLongitude());
				ret.put("lat", location.getLatitude());
				ret.put("accuracy", location.getAccuracy());
				ret.put("provider", location.getProvider());
				ret.put("time", location.getTime());
				ret.put("province", location.getProvince());
				ret.put("city", location.getCity());
				ret.put("cityCode", location.getCityCode());
				ret.put("district", location.getDistrict());
				ret.put("address", location.getAddress());
				ret.put("adCode", location.getAdCode());
			}
			if (errCode == 0) {
				moduleContext.success(ret, false);
			} else {
				err.put("code", errCode);
				moduleContext.error(ret, err, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 算路成功：所选路线的总距离（米）和总时间（秒）
	 */
	public static void getDistanceCallBack(UZModuleContext moduleContext) {
		HPLongResult distance = new HPLongResult();
		HPLongResult time = new HPLongResult();
		// The two holders are filled in place by this query, for whichever of the planned routes
		// is currently selected.
		CldRoute.getMulRouteDisAndTime(CldRoute.getSelectMulRouteIndex(), distance, time);
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
			ret.put("distance", distance.getData());
			ret.put("time", time.getData());
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 地点检索结果：成功时为总数和本页的地点，失败时为错误号和说明
	 */
	public static void SearchCallBack(UZModuleContext moduleContext, Context context, PoiResult result, int errCode) {
		try {
			if (errCode == 0) {
				// The page's points plus total, which is the count the SDK reports for the whole
				// search rather than for this page.
				JSONObject ret = poisCallBack(result.getPoiInfos());
				ret.put("total", result.getTotalPoiNum());
				moduleContext.success(ret, false);
			} else {
				// result must be non-null even on failure, because its errorMsg is read.
				fail(moduleContext, errCode, result.errorMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 联想检索结果：成功时为名称以关键字开头的地点，失败时为错误号和说明
	 */
	public static void SuggestResultCallBack(UZModuleContext moduleContext, SuggestionResult result, int errCode) {
		try {
			if (errCode == 0) {
				moduleContext.success(poisCallBack(result.getAllSuggestions()), false);
			} else {
				fail(moduleContext, errCode, result.errorMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each coordinate is narrowed to float, which keeps about 7 significant digits; for example,
	 * 114.152134 becomes roughly 114.15213. An empty list gives {status:true, results:[]}.
	 */
	private static JSONObject poisCallBack(List<PoiInfo> infos) throws JSONException {
		JSONArray results = new JSONArray();
		for (PoiInfo info : infos) {
			PoiInfoModel model = new PoiInfoModel();
			model.name = info.name;
			model.address = info.address;
			model.city = info.city;
			model.province = info.province;
			// Every info must have a non-null location, or the loop throws.
			model.lon = (float) info.location.longitude;
			model.lat = (float) info.location.latitude;
			model.distance = info.distance;
			JSONObject poi = new JSONObject();
			poi.put("name", model.name);
			poi.put("address", model.address);
			poi.put("city", model.city);
			poi.put("province", model.province);
			poi.put("lon", Float.valueOf(model.lon));
			poi.put("lat", Float.valueOf(model.lat));
			poi.put("distance", model.distance);
			results.put(poi);
		}
		JSONObject ret = new JSONObject();
		ret.put("status", true);
		ret.put("results", results);
		return ret;
	}

	/**
	 * Every error answer starts from {status:false}; the code and message go in the second object.
	 */
	private static void fail(UZModuleContext moduleContext, int errCode, String errorMsg) throws JSONException {
		JSONObject ret = new JSONObject();
		JSONObject err = new JSONObject();
		ret.put("status", false);
		err.put("code", errCode);
		err.put("msg", errorMsg);
		moduleContext.error(ret, err, false);
	}
}
