/*
 * Opens the truck navigation screen for a route already computed by the SDK's route planner. start
 * always requests real navigation through startNavi. startNavi asks the planner whether a route
 * exists first. If none exists, it shows a toast instead of opening NavigatorActivity, so a route
 * must be planned before either method is called.
 */
package com.lanvaza.cMap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanvaza.cMap.utils.JsParamsUtil;
import com.belbetra.mapapi.map.MapView;
import com.belbetra.navisdk.routeguide.CldNaviConfig;
import com.belbetra.navisdk.routeplan.CldRoutePlaner;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * 货车导航
 * 
 *
 */
public class CldNaviTruck  {
	private UzCMap uzCMap;
	private UZModuleContext moduleContext;
	private Context context;
	
	private MapView mMapView;
	
	private int mX, mY, mW, mH;
	private final int ROUTE_PLANED_FIALED = 1000;
	private final int MSG_ID_PLANROUTE_FAILED = 1001;
	private final int MSG_ID_PLANROUTE_SUCCESS = 1002;
	private JsParamsUtil jsParamsUtil;
	public CldNaviTruck(UzCMap uzCMap, UZModuleContext moduleContext,Context context){
		this.context=context;
		this.uzCMap = uzCMap;
		this.moduleContext = moduleContext;
		jsParamsUtil=JsParamsUtil.getInstance();
	}
	
	@SuppressLint("NewApi")
	public void start(){
        startNavi(true);//启动真实导航
	}
	  /**
     * 跳转导航界面，未规划路线时给出提示
     */
    public void startNavi(boolean isReal) {
        //判断线路是否规划了
        if (!CldRoutePlaner.getInstance().hasPlannedRoute()) {
            // Returning here keeps NavigatorActivity from opening when the planner holds no route.
            Toast.makeText(context, "请先规划路径！", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(context, NavigatorActivity.class);
        // isReal is passed to NavigatorActivity under the SDK's real-navigation key, so false
        // requests the other mode.
        intent.putExtra(CldNaviConfig.KEY_NAVIMODEL_RELNAVI, isReal);
        context.startActivity(intent);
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
			switch (msg.what) {
      
			}
		}
	};

}
