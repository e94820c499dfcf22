/*
 * Reads named fields from a script call's parameters into plain values and routing objects, with
 * defaults where a field is missing. The single instance is created lazily, holds no state and
 * needs the lock only for its creation, so each method depends only on its arguments. Route
 * points, waypoints and truck settings return null when their object is absent.
 */
package com.lanvaza.cMap.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.belbetra.navisdk.hy.routeplan.HYRoutePlanParm;
import com.belbetra.navisdk.routeplan.RoutePlanNode;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取JS传入的参数
 */
public class JsParamsUtil {
	private static JsParamsUtil instance;

	public static synchronized JsParamsUtil getInstance() {
		if (instance == null) {
			instance = new JsParamsUtil();
		}
		return instance;
	}

	public int x(UZModuleContext moduleContext) {
		return moduleContext.optInt("x");
	}

	public int y(UZModuleContext moduleContext) {
		return moduleContext.optInt("y");
	}

	/**
	 * 宽度（dp），默认屏幕宽度
	 */
	public int w(UZModuleContext moduleContext, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The default is the screen width in density-independent units; for example, 1080 px at
		// density 3.0 gives 360.
		return moduleContext.optInt("w", (int) (metrics.widthPixels / metrics.density));
	}

	/**
	 * 高度（dp），默认屏幕高度
	 */
	public int h(UZModuleContext moduleContext, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The default is the screen height in density-independent units; for example, 1920 px at
		// density 3.0 gives 640.
		return moduleContext.optInt("h", (int) (metrics.heightPixels / metrics.density));
	}

	public String city(UZModuleContext moduleContext) {
		return moduleContext.optString("city");
	}

	public String address(UZModuleContext moduleContext) {
		return moduleContext.optString("address");
	}

	/**
	 * 算路点 {lon, lat, name, address, coordType: GCJ02(默认)/WGS84/CLD}，没有时为null
	 */
	public RoutePlanNode routePoint(UZModuleContext moduleContext, String key) {
		return toNode(moduleContext.optJSONObject(key));
	}

	/**
	 * 途经点数组 waypoints，没有时为null
	 */
	public List<RoutePlanNode> getWaypoints(UZModuleContext moduleContext) {
		JSONArray array = moduleContext.optJSONArray("waypoints");
		if (array == null) {
			return null;
		}
		// Entries that are not objects are skipped, so the list can be shorter than the array. An
		// empty array gives an empty list, not null.
		List<RoutePlanNode> nodes = new ArrayList<RoutePlanNode>();
		for (int i = 0; i < array.length(); i++) {
			RoutePlanNode node = toNode(array.optJSONObject(i));
			if (node != null) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	/**
	 * 货车参数 truck {width, height (米), weight (吨)}，没有时为null（客车算路）
	 */
	public HYRoutePlanParm truckParam(UZModuleContext moduleContext, Context context) {
		JSONObject truck = moduleContext.optJSONObject("truck");
		if (truck == null) {
			return null;
		}
		HYRoutePlanParm parm = new HYRoutePlanParm();
		// Absent sizes default to 0, so {width:2.5} gives width 2.5, height 0 and weight 0. The
		// context argument is not read.
		parm.width = truck.optDouble("width", 0);
		parm.height = truck.optDouble("height", 0);
		parm.weight = truck.optDouble("weight", 0);
		return parm;
	}

	private RoutePlanNode toNode(JSONObject point) {
		if (point == null) {
			return null;
		}
		RoutePlanNode.CoordinateType type;
		try {
			// A name that is not exactly one of the enum's constants makes valueOf throw, and the
			// point then falls back to GCJ02 instead of failing.
			type = RoutePlanNode.CoordinateType.valueOf(point.optString("coordType", "GCJ02"));
		} catch (IllegalArgumentException e) {
			type = RoutePlanNode.CoordinateType.GCJ02;
		}
		// The constructor takes latitude before longitude; a missing coordinate becomes 0.
		return new RoutePlanNode(point.optDouble("lat", 0), point.optDouble("lon", 0),
				point.optString("name"), point.optString("address"), type);
	}
}
