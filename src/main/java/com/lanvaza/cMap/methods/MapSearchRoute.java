/*
 * Plans a truck route between a start and end point with optional waypoints, using parameters from
 * the script call, and shows the outcome as toasts. searchRoute shows a progress dialog, reads the
 * nodes and truck parameters, rejects invalid truck dimensions, then starts planning with a
 * listener. The listener forwards success and failure to a Handler as messages, and the Handler
 * displays the toasts. The script gets a distance callback on success and a status-false error on
 * failure.
 */
package com.lanvaza.cMap.methods;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanvaza.cMap.utils.CallBackUtil;
import com.lanvaza.cMap.utils.JsParamsUtil;
import com.belbetra.navisdk.CldNaviManager.RoutePlanPreference;
import com.belbetra.navisdk.hy.routeplan.CldHYRoutePlaner;
import com.belbetra.navisdk.hy.routeplan.HYRoutePlanParm;
import com.belbetra.navisdk.hy.utils.CldTruckUtil;
import com.belbetra.navisdk.routeplan.CldRoutePlaner;
import com.belbetra.navisdk.routeplan.RoutePlanNode;
import com.belbetra.navisdk.util.view.CldProgress;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:UZ路径规划。
 */
public class MapSearchRoute {
	private JsParamsUtil jsParamsUtil;
	private UZModuleContext mModuleContext;
	private Context mContext;
	private final int ROUTE_PLANED_FIALED = 1000;
	/**
	 * These message codes are sent by the planning listener and matched by the handler's switch,
	 * so the two must stay in step.
	 */
	private final int MSG_ID_PLANROUTE_FAILED = 1001;
	private final int MSG_ID_PLANROUTE_SUCCESS = 1002;

	public MapSearchRoute(UZModuleContext moduleContext, Context context) {
		mModuleContext = moduleContext;
		mContext = context;
		jsParamsUtil = JsParamsUtil.getInstance();
	}

	/**
	* @Title: searchRoute
	* @Description: 路径规划
	 */
	public void searchRoute() {
		// 开始搜索
		CldProgress.showProgress(mContext, "正在规划路线...",
				new CldProgress.CldProgressListener() {
					// Cancelling the progress dialog triggers no action here.
					@Override
					public void onCancel() {
					}
				});
		RoutePlanNode startNode = jsParamsUtil.routePoint(mModuleContext,
				"start");
		RoutePlanNode endNode = jsParamsUtil.routePoint(mModuleContext, "end");
		List<RoutePlanNode> passnodes = jsParamsUtil.getWaypoints(mModuleContext);
		HYRoutePlanParm hyRoutePlanParm = jsParamsUtil.truckParam(mModuleContext,mContext);
		// A null parameter object skips every check and is passed to the planner as is. Each
		// rejection closes the progress dialog before returning so it does not stay on screen.
		// Width and height must be above 0 and at most 9.9, weight above 0 and at most 99.99; e.g.
		// width 10 is rejected, 9.9 passes.
		if(hyRoutePlanParm != null){
			if(hyRoutePlanParm.width <= 0 || hyRoutePlanParm.height <= 0 || hyRoutePlanParm.weight <= 0 ){
				CldProgress.cancelProgress();
				Toast.makeText(mContext, "请先设置货车参数", Toast.LENGTH_SHORT).show();
				return;
			}else if(hyRoutePlanParm.width > 9.9 ){
				CldProgress.cancelProgress();
				Toast.makeText(mContext, "宽度不能大于9.9米", Toast.LENGTH_SHORT).show();
				return;
			}else if(hyRoutePlanParm.height > 9.9 ){
				CldProgress.cancelProgress();
				Toast.makeText(mContext, "高度不能大于9.9米", Toast.LENGTH_SHORT).show();
				return;
			}else if(hyRoutePlanParm.weight > 99.99 ){
				CldProgress.cancelProgress();
				Toast.makeText(mContext, "重量不能大于99.99吨", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		CldRoutePlaner.RoutePlanListener callBack = new CldRoutePlaner.RoutePlanListener() {

			@Override
			public void onRoutePlanSuccessed()
			{
				// The toast is shown through the handler, so it runs on the thread whose Looper
				// the handler was bound to rather than on the listener's calling thread.
				handler.sendEmptyMessage(MSG_ID_PLANROUTE_SUCCESS);
				CallBackUtil.getDistanceCallBack(mModuleContext);
			}

			@Override
			public void onRoutePlanFaied(int err, String info)
			{
				// The failure text travels in the message Bundle under the key info, which the
				// handler reads back; err is not passed on.
				Message message = Message.obtain();
				message.what = MSG_ID_PLANROUTE_FAILED;
				Bundle bundle = new Bundle();
				bundle.putString("info", info);
				message.setData(bundle);
				fail();
				handler.sendMessage(message);

			}

			@Override
			public void onRoutePlanCanceled()
			{
			}
		};
		// An unlisted preference string falls back to the recommended mode in
		// getRoutePlanPreference.
		String soutePlanPreference = mModuleContext.optString("RoutePlanPreference");
		CldHYRoutePlaner.getInstance_2().hyRoutePlan(mContext, startNode, passnodes, endNode,getRoutePlanPreference(soutePlanPreference), hyRoutePlanParm, callBack);
	}
	
	/**
	 * The error reply carries only status false and no error object, so the planner's message
	 * never reaches the script.
	 */
	private void fail(){
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", false);
			mModuleContext.error(ret,null,false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created during field initialisation with the no-argument constructor, so it is bound to the
	 * Looper of the thread that constructs this object.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case MSG_ID_PLANROUTE_SUCCESS:
				// Both counts are read after a successful plan; e.g. 2 and 1 give a toast saying 2
				// restrictions were avoided and 1 remains.
				int avoidNum = CldTruckUtil.getAvoidLimitNum(); // 可回避的禁行数
				int limitNum = CldTruckUtil.getLimitNum(); // 途经道路中的禁行数
				Toast.makeText(mContext,"路径规划成功,已为您回避"  + avoidNum + "个限行," + "还有"+limitNum+"个限行", Toast.LENGTH_LONG).show();
				break;
			case MSG_ID_PLANROUTE_FAILED:
				Bundle bundle = msg.getData();
				String info = bundle.getString("info");
				Toast.makeText(mContext, info,
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}

		}
	};
	/**
	 * Matching is case-sensitive: "MIN_TOLL" gives ROUTE_PLAN_MOD_MIN_TOLL, while "min_toll" or
	 * any other unlisted string keeps ROUTE_PLAN_MOD_RECOMMEND.
	 */
	public int getRoutePlanPreference(String soutePlanPreference ){
			int preference = RoutePlanPreference.ROUTE_PLAN_MOD_RECOMMEND;
		  switch (soutePlanPreference) {
		case "AVOID_TAFFICJAM":
			preference = RoutePlanPreference.ROUTE_PLAN_MOD_AVOID_TAFFICJAM;
			break;
		case "MIN_DIST":
			preference = RoutePlanPreference.ROUTE_PLAN_MOD_MIN_DIST;
			break;
		case "MIN_TIME":
			preference = RoutePlanPreference.ROUTE_PLAN_MOD_MIN_TIME;
			break;
		case "MIN_TOLL":
			preference = RoutePlanPreference.ROUTE_PLAN_MOD_MIN_TOLL;
			break;
		case "RECOMMEND":
			preference = RoutePlanPreference.ROUTE_PLAN_MOD_RECOMMEND;
			break;
		case "WALK":
			preference = RoutePlanPreference.ROUTE_PLAN_MOD_WALK;
			break;
		default:
			break;
		}
		return preference;
	}
}
