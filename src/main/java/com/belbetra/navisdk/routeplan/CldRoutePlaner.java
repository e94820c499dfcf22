/*
 * Route planning front end: routePlan converts nodes into a RoutePlanParam through CldRoutePreUtil
 * and passes it to planRoute, which calls CldRoute.planRoute and moves each outcome to the main
 * thread with a Handler on the main looper. Success, failure and cancel each cancel the progress
 * indicator before notifying the optional listener, and failures carry a message from
 * getErrorInfo. Subclasses reuse planRoute after adding their own parameters.
 */
package com.belbetra.navisdk.routeplan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belbetra.navisdk.util.view.CldProgress;
import com.belbetra.navisdk.utils.CldRoutePreUtil;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.listener.IRoutePlanListener;

import java.util.List;

/**
 * 算路：把节点转换为算路参数交给 CldRoute，结果在主线程回调
 */
public class CldRoutePlaner {

	/**
	 * Lazily created shared instance, set by getInstance.
	 */
	private static CldRoutePlaner instance;

	public interface RoutePlanListener {
		void onRoutePlanSuccessed();

		void onRoutePlanFaied(int errCode, String info);

		void onRoutePlanCanceled();
	}

	/**
	 * synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized CldRoutePlaner getInstance() {
		if (instance == null) {
			instance = new CldRoutePlaner();
		}
		return instance;
	}

	/**
	 * 是否已有规划好的路线
	 */
	public boolean hasPlannedRoute() {
		return CldRoute.isPlannedRoute();
	}

	/**
	 * 客车/步行算路，起点为null时从当前位置出发
	 */
	public void routePlan(Activity activity, RoutePlanNode start, List<RoutePlanNode> passNodes,
			RoutePlanNode end, int preference, RoutePlanListener listener) {
		RoutePlanParam param = CldRoutePreUtil.planParamsConvert(start, passNodes, end, preference,
				false, false, CldRoutePreUtil.getNetPlanType());
		planRoute(param, listener);
	}

	protected void planRoute(RoutePlanParam param, final RoutePlanListener listener) {
		// The handler targets the main looper, so callbacks reach the UI thread whatever thread
		// CldRoute reports on.
		final Handler handler = new Handler(Looper.getMainLooper());
		// 无网络且不在离线图内时没有算路参数
		if (param == null) {
			// A null param reports -1206 without calling CldRoute, and it is still posted, so the
			// listener always runs on the main thread after this method returns.
			notifyFailed(handler, listener, -1206);
			return;
		}
		CldRoute.planRoute(param, new IRoutePlanListener() {
			@Override
			public void onRoutePlanStart() {
			}

			@Override
			public void onRoutePlanSucess() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						CldProgress.cancelProgress();
						if (listener != null) {
							listener.onRoutePlanSuccessed();
						}
					}
				});
			}

			@Override
			public void onRoutePlanFail(int errCode) {
				// Failures share notifyFailed with the null-param case, so both produce the same
				// message lookup.
				notifyFailed(handler, listener, errCode);
			}

			@Override
			public void onRoutePlanCancle() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						CldProgress.cancelProgress();
						if (listener != null) {
							listener.onRoutePlanCanceled();
						}
					}
				});
			}
		});
	}

	/**
	 * Posts the failure to the main thread; errCode and listener are final so the runnable can
	 * read them.
	 */
	private void notifyFailed(Handler handler, final RoutePlanListener listener, final int errCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				CldProgress.cancelProgress();
				if (listener != null) {
					listener.onRoutePlanFaied(errCode, getErrorInfo(errCode));
				}
			}
		});
	}

	/**
	 * 算路错误码对应的提示
	 */
	private static String getErrorInfo(int errCode) {
		// Several codes share one message, for example -1002, -1003 and -1007; any code not listed
		// gets a generic message with the code in parentheses.
		switch (errCode) {
		case -1000:
			return "请设置起点和终点";
		case -1002:
		case -1003:
		case -1007:
			return "起终点距离过远，无法规划路线";
		case -1005:
		case -1006:
		case -1008:
			return "起终点距离过近，无法规划路线";
		case -1200:
			return "请先设置货车参数";
		case -1206:
			return "网络不可用，且缺少离线地图";
		case 24007:
			return "没有货车算路权限";
		default:
			return "路径规划失败(" + errCode + ")";
		}
	}
}
