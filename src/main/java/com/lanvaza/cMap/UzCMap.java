/*
 * Exposes the map and navigation SDK to script pages. Each jsmethod_ entry hops to the UI thread
 * and hands its call context to a newly built helper, which reads its own parameters and answers
 * the page itself. Only the location helper is kept in a field, so that onClean can destroy it.
 * The search, geocoding, routing and navigation helpers are not stored here. onClean also
 * uninitialises the SDK.
 */
package com.lanvaza.cMap;

import com.belbetra.mapapi.map.CldMap;
import com.belbetra.navisdk.CldNaviManager;
import com.lanvaza.cMap.methods.MapGeoCoder;
import com.lanvaza.cMap.methods.MapLocation;
import com.lanvaza.cMap.methods.MapSearchRoute;
import com.lanvaza.cMap.methods.PoiCitySearch;
import com.lanvaza.cMap.methods.PoiNearBySearch;
import com.lanvaza.cMap.methods.SuggestionPoiSearch;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cMap 模块入口：APICloud 以 jsmethod_<name> 调用各功能。各功能对象在UI线程上以宿主Activity创建。
 */
public class UzCMap extends UZModule {
	/**
	 * Holds only the helper from the latest getLocation call; a later call replaces the reference,
	 * and onClean destroys whichever one is held.
	 */
	private MapLocation mMapLocation;

	public UzCMap(UZWebView webView) {
		super(webView);
	}

	/**
	 * 初始化SDK：引擎初始化成功时回调 {status:true, event:"initSuccess"}；
	 * 鉴权结果回调 {status:true, event:"auth", code:0, msg}，失败时 error {status:false, event:"auth"} {code, msg}
	 */
	public void jsmethod_init(final UZModuleContext moduleContext) {
		// Two separate answers can reach the same script callback here, one on initSuccess and one
		// with the auth result, and the page tells them apart by event.
		getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CldNaviManager.getInstance().init(getContext(), new CldMap.NaviInitListener() {
					@Override
					public void initStart() {
					}

					@Override
					public void initSuccess() {
						try {
							moduleContext.success(new JSONObject().put("status", true).put("event", "initSuccess"), false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAuthResult(int errCode, String errMsg) {
						try {
							// status mirrors errCode == 0. Code 0 gives a success of {status:true,
							// event:"auth", code:0, msg}. Any other code, say 7, gives an error
							// whose first object is {status:false, event:"auth"} and whose second
							// is {code:7, msg}.
							JSONObject ret = new JSONObject().put("status", errCode == 0).put("event", "auth");
							if (errCode == 0) {
								moduleContext.success(ret.put("code", errCode).put("msg", errMsg), false);
							} else {
								moduleContext.error(ret, new JSONObject().put("code", errCode).put("msg", errMsg), false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * 定位：回调设备位置
	 */
	public void jsmethod_getLocation(final UZModuleContext moduleContext) {
		getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new helper is built on every call, here on the UI thread because its location
				// client needs a Looper. The helper answers once, then stops its client.
				mMapLocation = new MapLocation(moduleContext, getContext());
				mMapLocation.start();
			}
		});
	}

	/**
	 * 地址编码：城市内的地址，回调其经纬度
	 */
	public void jsmethod_address2coord(final UZModuleContext moduleContext) {
		getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new MapGeoCoder(moduleContext).address2coord();
			}
		});
	}

	/**
	 * 城市内检索：回调本页的地点
	 */
	public void jsmethod_searchInCity(final UZModuleContext moduleContext) {
		getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The searches and geocoding get a fresh helper per call, so overlapping calls do
				// not share state here.
				new PoiCitySearch(moduleContext, getContext()).search();
			}
		});
	}

	/**
	 * 周边检索：没有经纬度时以设备最近的位置为中心，回调本页的地点
	 */
	public void jsmethod_searchNearby(final UZModuleContext moduleContext) {
		getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new PoiNearBySearch(moduleContext, getContext()).search();
			}
		});
	}

	/**
	 * 联想检索：回调名称以关键字开头的地点
	 */
	public void jsmethod_requestSuggestion(final UZModuleContext moduleContext) {
		getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new SuggestionPoiSearch(moduleContext, getContext()).search();
			}
		});
	}

	/**
	 * 路径规划：起终点、途经点、货车参数，回调路线的距离和时间
	 */
	public void jsmethod_searchRoute(final UZModuleContext moduleContext) {
		getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new MapSearchRoute(moduleContext, getContext()).searchRoute();
			}
		});
	}

	/**
	 * GPS导航：规划路线后打开真实导航界面
	 */
	public void jsmethod_startNavi(final UZModuleContext moduleContext) {
		getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Unlike the search helpers, the navigation helpers also receive the module
				// itself.
				new CldNavi(UzCMap.this, moduleContext, getContext()).start();
			}
		});
	}

	/**
	 * 货车导航：在已规划的路线上打开导航界面
	 */
	public void jsmethod_startTruckNavi(final UZModuleContext moduleContext) {
		getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new CldNaviTruck(UzCMap.this, moduleContext, getContext()).start();
			}
		});
	}

	/**
	 * 宿主关闭模块时释放定位，并销毁SDK
	 */
	@Override
	protected void onClean() {
		// The field is null when getLocation was never called.
		if (null != mMapLocation) {
			mMapLocation.destroy();
		}
		// The SDK is uninitialised whether or not init ran before.
		CldNaviManager.getInstance().unInit();
	}
}
