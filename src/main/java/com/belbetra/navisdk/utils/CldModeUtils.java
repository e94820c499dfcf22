/*
 * Groups main-thread helpers for navigation settings: render-mode choice by clock hour, a lazily
 * built main-looper Handler that turns message 2011 into a replan, and a dip-to-pixel conversion
 * that needs CldNvBaseEnv's app context to be set first.
 */
package com.belbetra.navisdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.DefaultRoutePlanner;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.setting.CldRenderModeSetting;

import java.util.Calendar;

/**
 * 日夜模式切换、像素换算，以及导航设置发出的重新算路消息(2011)的处理
 */
public class CldModeUtils {

	public static final int MSG_REPLAN_BY_PREFERENCE = 2011;

	private static Handler handler;

	/**
	 * 按当前时间（6点到18点为白天）设置渲染模式；isForce为false时只在自动模式下切换
	 */
	public static void checkDayNight(boolean isForce) {
		// When not forced, any day-night setting other than 0 leaves the render mode alone.
		if (!isForce && CldNvSetting.getNaviDayNightMode() != 0) {
			return;
		}
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Hours 6 through 17 choose mode 1, so 17:59 gives 1 and 18:00 gives 2.
		CldRenderModeSetting.setRenderMode(hour >= 6 && hour < 18 ? 1 : 2);
	}

	public static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_REPLAN_BY_PREFERENCE:
						replanByPreference();
						break;
					default:
						break;
					}
				}
			};
		}
		return handler;
	}

	/**
	 * 以当前位置为起点、新的路线偏好重算当前路线
	 */
	private static void replanByPreference() {
		RoutePlanParam lastParam = DefaultRoutePlanner.lastPlanParam;
		// Nothing happens without a stored plan parameter and a planned route.
		if (lastParam == null || !CldRoute.isPlannedRoute()) {
			return;
		}
		RoutePlanParam param = lastParam.copy();
		param.planMode = CldRoutePreUtil.getPlanPreference();
		param.start = CldRoute.getCurNaviPos();
		// Replans from copy() of the last parameters, with planMode and start replaced, and passes
		// no callback.
		CldRoute.planRoute(param, null);
	}

	public static int dip2px(float dip) {
		float density = CldNvBaseEnv.getAppContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dip * density + 0.5f);
	}
}
