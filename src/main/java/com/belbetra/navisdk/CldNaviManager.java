/*
 * Serves as the SDK's front door. It reads the auth code from the Context and passes it, with
 * optional storage paths, to CldNaviEngineManager, and it answers readiness queries from that
 * manager's flags. It also turns a NavigatorConfig into a CldRoutePlaner request and forwards the
 * outcome to the config's RoutePlanListener. unInit unloads statistics, tears down the engine and
 * drops this singleton, so a later getInstance and init start from scratch.
 */
package com.belbetra.navisdk;

import android.app.Activity;
import android.content.Context;

import com.belbetra.mapapi.map.CldMap;
import com.belbetra.mapapi.map.MapView;
import com.belbetra.mapapi.misc.statistics.CldNvStaticstics;
import com.belbetra.navisdk.routeplan.CldRoutePlaner;
import com.belbetra.navisdk.routeplan.NavigatorConfig;
import com.belbetra.navisdk.routeplan.RoutePlanNode;
import com.belbetra.navisdk.utils.CldNaviSdkUtils;

import java.util.List;

/**
 * 描述：CldNaviManager
 * <p>
 * 	导航管理类，用以对导航启动引导，Mapview对象创建，以及引擎初始化等
 * </p>
 */
public class CldNaviManager {
	private String authCode;//鉴权码
	private static volatile CldNaviManager instance = null;

	/**
	 * Each preference is a distinct single bit, for example 0x08 for shortest distance and 0x10
	 * for avoiding tolls.
	 */
	public interface RoutePlanPreference {
		/**
		 * 推荐策略<br/>
		 */
		int ROUTE_PLAN_MOD_RECOMMEND = 0x01;

		/**
		 * 时间最短<br/>
		 */
		int ROUTE_PLAN_MOD_MIN_TIME = 0x02;

		/**
		 * 距离最短<br/>
		 */
		int ROUTE_PLAN_MOD_MIN_DIST = 0x08;

		/**
		 * 避免收费<br/>
		 */
		 int ROUTE_PLAN_MOD_MIN_TOLL = 0x10;

		/**
		 * 避免拥堵<br/>
		 */
		 int ROUTE_PLAN_MOD_AVOID_TAFFICJAM = 0x40;

		/**
		 * 步行<br/>
		 */
		int ROUTE_PLAN_MOD_WALK = 0x20;
	}
	
	public interface RoutePlanListener{
		void onJumpToNavigator();
		void onResultPlanFailed(int errorNo, String errorMsg);
	}
	
	/**
	 * Double-checked creation relies on the volatile field so that other threads see a fully built
	 * instance.
	 */
	public static CldNaviManager getInstance(){
		if(instance == null){
			synchronized (CldNaviManager.class) {
				if(instance == null){
					instance = new CldNaviManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 描述：地图引擎初始化动作
	 *
	 * @param naviInitListener 引擎初始化回调接口
	 */
	public void init(Context context,CldMap.NaviInitListener naviInitListener){
		// Null storage paths are passed here, while the other overload forwards paths given by the
		// caller.
		authCode = CldNaviSdkUtils.getAuthValue(context);//获取鉴权的code
		CldNaviEngineManager.getInstance().init(context, null, null, authCode, naviInitListener);
	}
	
	/**
	 * 地图引擎初始化动作
	 *
	 * @param sdcardRootPath 数据存储根目录
	 * @param appFolderName 应用数据目录名称
	 * @param naviInitListener 引擎初始化回调接口
	 */
	public void init(Context context,String sdcardRootPath, String appFolderName,
			CldMap.NaviInitListener naviInitListener){
		authCode = CldNaviSdkUtils.getAuthValue(context);
		CldNaviEngineManager.getInstance().init(context, sdcardRootPath, appFolderName, authCode, naviInitListener);
	}
	
	/**
	 * 述：销毁地图SDK
	 */
	public void unInit() {
		 // Statistics are unloaded before the engine is torn down, and the singleton is cleared
		 // last.
		 CldNvStaticstics.unLoad();
		CldNaviEngineManager.getInstance().unInitEngine();
		instance = null;
	}
	

	/**
	 * 路径规划启动路径引导，当前直接返回true<br/>
	 * 
	 * @param activity 启动地图的上下文
	 * @param nodes 路径节点
	 * @param preference 算路偏好
	 * @param simulate 是否GPS导航
	 * @param planListener plan result listener<br/>
	 * @return return Boolean
	 */
	public boolean launchNavigator(Activity activity,
			List<RoutePlanNode> nodes, int preference, boolean simulate,
			RoutePlanListener planListener) {
		return true;
	}
	
	/**
	 *
	 * @param activity 启动地图的上下文
	 * @param config 导航配置
	 */
	public void launchNavigator(Activity activity, NavigatorConfig config) {
		// config.planListener must be non-null by the time planning ends, because both result
		// callbacks call it directly. A cancel is not passed on.
		final RoutePlanListener planListener = config.planListener;
		CldRoutePlaner.getInstance().routePlan(activity, config.startPoint, null,
				config.endPoint, config.preference, new CldRoutePlaner.RoutePlanListener() {

			@Override
			public void onRoutePlanSuccessed() {
				planListener.onJumpToNavigator();
			}

			@Override
			public void onRoutePlanFaied(int errorCode, String failInfo) {
				planListener.onResultPlanFailed(errorCode, failInfo);
			}

            @Override
            public void onRoutePlanCanceled() {

            }
        });
	}
	
	/**
	 * 检测引擎是否初始化成功
	 * @return 是否初始化成功
	 */
	public static boolean isNaviSoLoadSuccess() {
		// getInstance creates a new engine manager if none exists, for example after unInit, and a
		// new manager reports false until its own init succeeds.
		return CldNaviEngineManager.getInstance().isEngineInitSuccess();
	}
	
	/**
	 * 检测引擎加载是否完成
	 * @return 是否完成
	 */
	public static boolean isNaviInited(){
		return CldNaviEngineManager.getInstance().isEngineInitFinish();
	}
	
	/**
	 * 创建MapView Instance
	 * @param context
	 */
	public MapView createNMapView(Context context) {
		return new MapView(context);
	}



}
