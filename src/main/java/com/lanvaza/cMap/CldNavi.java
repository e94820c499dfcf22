/*
 * Plans a GPS route between two fixed points with the navigation SDK and opens the navigator
 * screen when planning succeeds. start builds a NavigatorConfig with a minimum-time preference and
 * a plan listener, shows a progress dialog, then launches planning. On failure, the listener posts
 * a Message to the handler field, which shows the failure text in a toast. On success, the
 * listener starts NavigatorActivity in real-navigation mode. layoutParams reads the script's x, y,
 * w and h values into a RelativeLayout.LayoutParams and caches their pixel forms in mX, mY, mW and
 * mH.
 */
package com.lanvaza.cMap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvaza.cMap.utils.JsParamsUtil;
import com.belbetra.mapapi.map.MapView;
import com.belbetra.navisdk.CldNaviManager;
import com.belbetra.navisdk.routeguide.CldNaviConfig;
import com.belbetra.navisdk.routeplan.NavigatorConfig;
import com.belbetra.navisdk.routeplan.RoutePlanNode;
import com.belbetra.navisdk.util.view.CldProgress;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

/**
 * GPS导航
 * 
 *
 */
public class CldNavi  {
	private UzCMap uzCMap;
	private UZModuleContext moduleContext;
	private Context context;
	
	private MapView mMapView;
	
	/**
	 * Pixel versions of the script's position and size, converted from dip by layoutParams.
	 */
	private int mX, mY, mW, mH;
	/**
	 * Message code shared by the plan listener and the handler; both must use the same value for
	 * the failure toast to appear.
	 */
	private final int ROUTE_PLANED_FIALED = 1000;
	public CldNavi(UzCMap uzCMap, UZModuleContext moduleContext,Context context){
		this.context=context;
		this.uzCMap = uzCMap;
		this.moduleContext = moduleContext;
	}
	
	@SuppressLint("NewApi")
	public void start(){
		// 创建算路参数bean
		RoutePlanNode startNode = new RoutePlanNode(22.600750,114.1158056,"创建大厦","深圳市福田区深南大道6023号",RoutePlanNode.CoordinateType.CLD);
		// The start node uses the SDK's CLD coordinate type and the end node uses GCJ02, so each
		// RoutePlanNode carries its own coordinate system.
		RoutePlanNode endNode = new RoutePlanNode(39.908820,116.397500,"北京天安门","",RoutePlanNode.CoordinateType.GCJ02);
        NavigatorConfig config = new NavigatorConfig();
        config.startPoint = startNode;
        config.endPoint = endNode;
        /* 设置算路偏好 */
        config.preference = CldNaviManager.RoutePlanPreference.ROUTE_PLAN_MOD_MIN_TIME;
        config.isGPSNavi = true;
        config.planListener = new CldNaviManager.RoutePlanListener() {
			
			@Override
			public void onResultPlanFailed(int err, String info) {
				// The failure text travels in a Bundle under the key "info", which handleMessage
				// reads back to build the toast.
				Message msg = Message.obtain();
				msg.what = ROUTE_PLANED_FIALED;
				Bundle bundle = new Bundle(); 
				bundle.putString("info", info);
				msg.setData(bundle);	
				handler.sendMessage(msg);
			}

			@Override
			public void onJumpToNavigator() {
				Intent intentNavigator = new Intent(context, NavigatorActivity.class);
                // True requests real navigation, the same flag CldNaviTruck.startNavi sets from
                // isReal.
                intentNavigator.putExtra(CldNaviConfig.KEY_NAVIMODEL_RELNAVI, true);
                context.startActivity(intentNavigator);
			}
		};
		// The progress dialog is shown before planning starts, so it is up while the route is
		// computed.
		CldProgress.showProgress(context, "正在规划路线...", new CldProgress.CldProgressListener() {

			@Override
			public void onCancel() {
				
			}
		});
        // The result arrives later through planListener, either as onResultPlanFailed or as
        // onJumpToNavigator.
        CldNaviManager.getInstance().launchNavigator(uzCMap.getContext(),config);

		
	}
	/**
	 * Places mapView in the current window, sized and positioned by layoutParams and attached to
	 * the frame and scroll options the script supplies.
	 */
	private void insertView(UzCMap uzCMap,UZModuleContext moduleContext,Context context,MapView mapView){

		RelativeLayout.LayoutParams lp = layoutParams(moduleContext, context);
		String fixedOn = moduleContext.optString("fixedOn");//获取模块所属frame，即在哪个frame上载入模块
		boolean fixed = moduleContext.optBoolean("fixed", true);//获取模块是否跟随frame一起滚动，默认跟随
		uzCMap.insertViewToCurWindow(mapView, lp,fixedOn,fixed);
	}
	private RelativeLayout.LayoutParams layoutParams(UZModuleContext moduleContext,Context context){
		JsParamsUtil jsParam = JsParamsUtil.getInstance();
		int x = jsParam.x(moduleContext);
		int y = jsParam.y(moduleContext);
		int w = jsParam.w(moduleContext, context);
		int h = jsParam.h(moduleContext, context);
		mX = UZUtility.dipToPix(x);
		mY = UZUtility.dipToPix(y);
		mW = UZUtility.dipToPix(w);
		mH = UZUtility.dipToPix(h);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.setMargins(x, y, 0, 0);
		return lp;
	}
	public MapView getMapView() {
		return mMapView;
	}
	
	
	/**
	 * 算路回调handle,在此回调函数中处理算路回调消息
	 * 利用该handle和定义的算路常量实现异步回调信息传递
	 */
	Handler handler = new Handler() {
		// 回调函数
		@Override
		public void handleMessage(Message msg) {
			// Only ROUTE_PLANED_FIALED is handled; any other code is ignored.
			switch (msg.what) {
			case ROUTE_PLANED_FIALED:
				Toast.makeText(context, msg.getData().getString("info"), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

}
