/*
 * Runs nearby point-of-interest searches either through CldPoiNearSearchAPI (online) or through
 * the local engine's HPPOISearchAPI (offline), choosing by the option's search pattern, the
 * network state and whether an offline map covers the search point. Online pages come back through
 * OnlineResultListener, which replaces the shared result, updates the total and page counter, and
 * can fall back to an offline search. An offline search only starts the engine on a CldTask; the
 * engine later sends message 1034, and searchFinish then reads the requested page into
 * searchResult through HMISearchRunnable. Results go to the registered listener, successes posted
 * asynchronously to the main thread and errors run synchronously there. destroy unregisters the
 * engine listener and nulls the option and result, so it is the last call on an instance.
 */
package com.belbetra.mapapi.search.poi;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.CldBeanUtil;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.SDKInitializer;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchAPI;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.api.CldToolKit;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.List;

public class CldPoiNearSearch {
	/**
	 * Also acts as the first-run flag: initialize only fetches the engine API and registers both
	 * listeners while this is null.
	 */
	private HPSysEnv hpSysEnv = null;
	private HPPOISearchAPI poiSearchApi = null;

	private OnlineResultListener onlineResultListener;
	/**
	 * Total matches from the last search: online it comes from the returned result, offline from
	 * the engine message's total.
	 */
	private int totalCount = 0;
	private String keyword = "";

	/**
	 * Records which path served page 0, so that later pages under the online-to-offline pattern
	 * stay on the same path.
	 */
	private SearchType currentSearchType = SearchType.ONLINE;
	private CldSearchResult searchResult = null;
	private CldOnPoiSearchResultListener poiSearchListener = null;
	/**
	 * Index of the next page to load; taken from the option on each search and raised by one after
	 * each non-empty page.
	 */
	private int pageNum = 0;

	private SearchPattern searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
	private CldEngineMsgListener engineMsgListener = null;

	private CldPoiNearSearchOption nearSearchOption = new CldPoiNearSearchOption();

	/**
	 * True when the option carries a non-empty lstOfKv list; such searches are not retried offline
	 * when the online search fails.
	 */
	private boolean hasKvFilter = false;
	private CldPoiNearSearchAPI nearSearchApi = CldPoiNearSearchAPI
			.newInstance();
	
	public CldSearchResult getSearchResult() {
		return searchResult;
	}

	public CldPoiNearSearchOption getNearSearchOption() {
		return nearSearchOption;
	}

	public SearchType getCurrentSearchType() {
		return currentSearchType;
	}
	
	public CldOnPoiSearchResultListener getPoiSearchListner() {
		return poiSearchListener;
	}

	public void setOnPoiSearchListner(final CldOnPoiSearchResultListener poiSearchListner) {
		this.poiSearchListener = poiSearchListner;
	}

	/**
	 * Private so that instances are made through newInstance, which always runs initialize.
	 */
	private CldPoiNearSearch() {
		initialize();
	}

	public static CldPoiNearSearch newInstance() {
		return new CldPoiNearSearch();
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	private void initialize() {

		if (searchResult == null) {
			searchResult = new CldSearchResult();
		}
		if (hpSysEnv == null) {
			hpSysEnv = CldNvBaseEnv.getHpSysEnv();
			poiSearchApi = hpSysEnv.getPOISearchAPI();
			engineMsgListener = new CldEngineMsgListener();
			// Engine messages reach CldEngineMsgListener and then searchFinish from here on;
			// destroy removes this registration.
			CldEngine.getInstance().registEngineListener(engineMsgListener);
			onlineResultListener = new OnlineResultListener();
			nearSearchApi.setPoiSearchListner(onlineResultListener);
		}
	}

	public void destroy() {
		hpSysEnv = null;
		poiSearchApi = null;
		CldEngine.getInstance().removeEngineListener(engineMsgListener);
		engineMsgListener = null;
		onlineResultListener = null;
		nearSearchApi.destroy();
		nearSearchOption = null;
		searchResult = null;

	}

	/**
	 * Run only for page 0; the keyword it clears is set again from the option straight after.
	 */
	private void resetState() {
		totalCount = 0;
		keyword = "";
		pageNum = 0;
	}

	/**
	 * 周边搜索条件
	 */
	public void searchNearby(CldPoiNearSearchOption option) {
		// A null option is reported as error -1 and leaves all state, including the previous
		// option, unchanged.
		if (null == option) {
			notifySearchError();
			return;
		}
		this.nearSearchOption = option;
		this.searchPattern = option.searchPattern;
		if (nearSearchOption.lstOfKv != null && nearSearchOption.lstOfKv.size() > 0)
			hasKvFilter = true;
		else
			hasKvFilter = false;
		this.pageNum = option.pageNum;
		// Page 0 starts a new search, so the total and keyword of the previous search are dropped.
		if (pageNum == 0) {
			resetState();
		}
		keyword = option.keyword;
		CldLog.p("pageNum ="+pageNum);
		switch (searchPattern) {
		case SEARCH_ONLINE:
			currentSearchType = SearchType.ONLINE;
			nearSearchApi.searchNearby(option);
			break;
		case SEARCH_OFFLINE:
			currentSearchType = SearchType.OFFLINE;
			searchOffline();
			break;
		case SEARCH_ONLINE_TO_OFFLINE:
			// 第一次搜索，判断网络是否连通，连通则联网搜索，否则有离线地图时离线搜索
			if (pageNum == 0) {
				if (CldPhoneNet.isNetConnected()) {
					currentSearchType = SearchType.ONLINE;
					nearSearchApi.searchNearby(option);
				} else {
					HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
					if (nearSearchOption != null
							&& nearSearchOption.location != null) {
						// Degrees are converted to engine units. Without a location the point keeps
						// its default fields.
						mHPWPoint.x = (long) SDKInitializer.CoordinateConvert.latLng2Cld(nearSearchOption.location).longitude;
						mHPWPoint.y = (long) SDKInitializer.CoordinateConvert.latLng2Cld(nearSearchOption.location).latitude;
					}
					// With no offline map at the point, the online search is still tried without a
					// network, and its failure then goes through OnlineResultListener's fallback
					// branch.
					boolean mapExite = CldMapMgrUtil.isOfflineMapExist(mHPWPoint, null);
					if(mapExite){
						currentSearchType = SearchType.OFFLINE;
						searchOffline();
					}else{
						currentSearchType = SearchType.ONLINE;
						nearSearchApi.searchNearby(option);
					}
				}
			} else {
				// Later pages follow the path page 0 took: if page 0 ran offline, page 1 also runs
				// offline even when the network is back.
				if (currentSearchType == SearchType.OFFLINE) {
					searchOffline();
				} else  {
					nearSearchApi.searchNearby(option);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns as soon as the task is queued; no result is produced here, it arrives later through
	 * engine message 1034 and searchFinish.
	 */
	private synchronized void searchOffline() {
			CldTask.execute(new Runnable() {
				public void run() {
					// Without a location there is no centre to search around: reported as a failure.
					if (nearSearchOption.location == null) {
						notifySearchError();
						return;
					}
					synchronized (searchResult) {
						// The online listener sets this shared id from the result's search_id; an
						// offline search resets it to "0".
						CldSearchUtils.searchId = "0";
						currentSearchType = SearchType.OFFLINE;
						// Read again here because this path is also reached from
						// OnlineResultListener's fallback, not only from searchNearby.
						pageNum = nearSearchOption.pageNum;
						searchResult.clear();
						// 经度
						HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
						mHPWPoint.x = (long) SDKInitializer.CoordinateConvert.latLng2Cld(nearSearchOption.location).longitude;
						// 纬度
						mHPWPoint.y = (long) SDKInitializer.CoordinateConvert.latLng2Cld(nearSearchOption.location).latitude;

						poiSearchApi
								.cleanResult(6);
						poiSearchApi
								.switchOnline(0);
						// These two fixed keywords use searchNearbyDS with an empty name. A radius
						// of -1 selects the default: -1 gives 10*1000 = 10000, while 3000 stays
						// 3000.
						if ("配货站".equals(nearSearchOption.keyword)
								|| "配货".equals(nearSearchOption.keyword)) {
							poiSearchApi
							.searchNearbyDS("", 0, mHPWPoint, nearSearchOption.radius != -1?nearSearchOption.radius : 10*1000);
						} else {
							String keyWords = nearSearchOption.keyword.trim();
							// Four spellings of the same keyword are mapped to one string before
							// the category lookup.
							if ("港口".equals(keyWords) || "码头".equals(keyWords)
									|| "港口 码头".equals(keyWords)
									|| "港口码头".equals(keyWords)) {
								keyWords = "港口、码头";
							}
							List<HPDefine.HPLongResult> categoryIdList = CldSearchUtils.getCategoryIdList(keyWords);
							// With more than one category id the search is by the whole category
							// array with an empty name.
							if (categoryIdList.size() > 1) {
								poiSearchApi
										.directSearchNearby(categoryIdList
												.toArray(new HPDefine.HPLongResult[categoryIdList
														.size()]), categoryIdList
												.toArray().length, "", 0,
												mHPWPoint, nearSearchOption.radius != -1 ? nearSearchOption.radius
														: 10*1000);
							} else {
								// A single positive category id searches by that type with an
								// empty keyword; otherwise typeInfo stays null and the keyword
								// field set by searchNearby is used.
								HPPOISearchAPI.HPPSTypeInfo typeInfo = null;
								String searchKeyword = keyword;
								if (categoryIdList.size() == 1
										&& categoryIdList.get(0) != null
										&& categoryIdList.get(0).getData() > 0) {
									typeInfo = new HPPOISearchAPI.HPPSTypeInfo();
									typeInfo.ID = categoryIdList.get(0).getData();
									searchKeyword = "";
								}
								poiSearchApi
										.searchNearby(typeInfo, searchKeyword, 0,
												mHPWPoint, nearSearchOption.radius != -1 ? nearSearchOption.radius
														: 10*1000);
							}
						}
					}
				}
			});
	}

	/**
	 * Runs the page reader inline on the calling thread, inside this object's lock.
	 */
	public synchronized void getLoadData(int start, int end) {
		 Runnable runnable  = new HMISearchRunnable(start,end);
		if (runnable != null)
			runnable.run();
	}



	/**
	 * Example: pageNum 2, pageCapacity 10, total 25 gives 20 < 25, so more exist; at pageNum 3, 30
	 * >= 25 gives false. A total of 0 always gives false.
	 */
	public boolean isHaveMore() {
		boolean isHave = false;
		int pageCapacity = nearSearchOption.pageCapacity;
		if (totalCount > 0 && (pageNum * pageCapacity) < totalCount){
			isHave = true;
		}else{
			isHave = false;
		}
		return isHave;
	}

	private class CldEngineMsgListener implements ICldEngineMsgListener {

		/**
		 * Only engine message 1034 is handled. It brings the total and the number downloaded.
		 */
		public boolean isNeedHandle(int msgId) {
			return 1034 == msgId;
		}

		public void onMessageReceive(int msgId, int totalNum, int downLoadNum) {
			switch (msgId) {
			case 1034:
				CldLog.p("周边搜索返回结果  total:" + totalNum + ", download:"
						+ downLoadNum);
				searchFinish(totalNum, downLoadNum);
				break;
			}
		}

	}

	/**
	 * Loads the page at pageNum. Example: pageNum 1 and pageCapacity 10 read the window 10 to 20.
	 * downLoadNum is only logged.
	 */
	public synchronized void searchFinish(int totalNum, int downLoadNum) {
		synchronized (searchResult) {
			setTotalCount(totalNum);
			CldLog.p("周边搜索搜索结果已下载的总数  downLoadNum" + downLoadNum);
			int end = downLoadNum - 1;
			CldLog.p("周边搜索搜索结果已下载的总数  end" + end);

			int pageCapacity = nearSearchOption.pageCapacity;

			// A total of 0 clears the result under the lock and reports success with an empty list,
			// posted to the main thread: waiting for it here, with both locks held, would block a
			// main thread that starts the next search.
			if (totalNum > 0) {
				// 加载数据
				getLoadData((pageNum * pageCapacity),(pageNum + 1) * pageCapacity);
			} else {
				searchResult.clear();
				CldToolKit.runOnMainThreadAsync(new Runnable() {
					public void run() {
						if (poiSearchListener != null) {
							poiSearchListener.onGetPoiSearchResult(0,
									searchResult);
						}
					}
				});
			}
		}
	}

	/**
	 * 结果解析
	 * 
	 */
	protected class HMISearchRunnable implements Runnable {
		private int startIndex;
		private int endIndex;

		public HMISearchRunnable(int start, int end) {
			this.startIndex = start;
			this.endIndex = end;
		}

		/**
		 * Clears the shared result and refills it with the current window, holding its lock so
		 * that other result updates wait.
		 */
		public void run() {

			synchronized (searchResult) {
				searchResult.clear();

				CldLog.p("HMISearchRunnable  start" + startIndex);
				CldLog.p("HMISearchRunnable  end" + endIndex);
				int limit = 0;
				// The upper bound is the smaller of endIndex and totalCount. Example: total 25 and
				// window 20 to 30 give limit 25, so items 20 to 24 are read.
				if (totalCount >= endIndex) {
					limit = endIndex;
				} else {
					limit = totalCount;
				}
				// Items are fetched one at a time by index; those with an empty name are skipped,
				// so a page can hold fewer items than its window.
				for (int i = startIndex; i < limit; i++) {
					HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
					HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
					poiSearchApi.getNARItem(i, 1, poi, description);
					// 过滤掉名称为空的数据
					if (!TextUtils.isEmpty(poi.Name)) {
						searchResult.pois.add(CldBeanUtil
								.convertHppoi2PoiInfo(poi, hpSysEnv,
										description, false, 
										nearSearchOption.location));
					}
				}

				// 当前页码
				if (nearSearchOption != null) {
					searchResult
							.setCurrentPageNum(nearSearchOption.pageNum);
					searchResult
							.setCurrentPageCapacity(nearSearchOption.pageCapacity);
				}
				// 如果返回结果的size > 0 界线访问页数加1
				if (searchResult.pois.size() > 0
						|| (searchResult.busLineResult != null
								&& searchResult.busLineResult.buslines != null && searchResult.busLineResult.buslines.size() > 0)) {
					// An empty page leaves pageNum unchanged, so the same window would be
					// requested again.
					pageNum = pageNum + 1;
				}

				// 总共搜索到条目数
				searchResult.totalCount = totalCount;
				// Counts the items kept after the empty-name filter, not the window size.
				searchResult.count = searchResult.pois.size();
				// The listener receives the shared searchResult object itself, which the next
				// search clears and refills.
				CldToolKit.runOnMainThreadAsync(new Runnable() {
					public void run() {
						if (poiSearchListener != null) {
							poiSearchListener.onGetPoiSearchResult(0,
									searchResult);
						}
					}
				});
				CldLog.p("HMISearchRunnable  搜索结束");
			}
		}
	}

	/**
	 * Errors carry code -1 and a fresh empty result; the listener runs synchronously on the main
	 * thread.
	 */
	private void notifySearchError() {
		CldToolKit.runOnMainThreadSync(new Runnable() {
			public void run() {
				if (poiSearchListener != null) {
					poiSearchListener.onGetPoiSearchResult(-1,
							new CldSearchResult());
				}
			}
		});
	}

	/**
	 * Receives online results for every page and decides between passing them on, falling back
	 * offline and reporting an error.
	 */
	private class OnlineResultListener implements CldOnPoiSearchResultListener {
		/**
		 * 获取POI搜索结果回调接口
		 * 
		 * @param errorCode
		 *            搜索返回的错误号，成功为0
		 * @param poiResult
		 *            搜索结果对象
		 */
		public void onGetPoiSearchResult(int errorCode, CldSearchResult poiResult) {
			if (errorCode == 0 && poiResult != null) {
				if (!(poiResult instanceof CldSearchResult)) {
					if (poiSearchListener != null) {
						poiSearchListener.onGetPoiSearchResult(-1, null);
					}
					return;
				}
				// The returned object replaces searchResult entirely; offline loads later lock and
				// clear this new object.
				searchResult = poiResult;
				// For online results the total is taken from the total of the returned result.
				totalCount = searchResult.totalCount;
				CldSearchUtils.searchId = searchResult.search_id;
				// pageNum advances only for a page with at least one item, matching the offline
				// rule.
				if (searchResult.count > 0) {
					pageNum = pageNum + 1;
				}
				
				// Only sub-POIs of a plain search result get a distance to the search location;
				// top-level items keep the distance they came with. Coordinates are cut to int
				// before the distance call.
				if (searchResult.resultType == ProtSearch.SearchResultType.RESULT_SEARCH){
					// 距手机当前坐标距离
					if (searchResult.pois != null && searchResult.pois.size() > 0 && nearSearchOption != null && nearSearchOption.location != null) {
						for (CldSearchSpec.CldPoiInfo poiInfo : searchResult.pois) {
							if (poiInfo != null && poiInfo.subPois != null && poiInfo.subPois.pois != null){
								for (CldSearchSpec.CldPoiInfo subPoiInfo : poiInfo.subPois.pois ){
									if (subPoiInfo != null && subPoiInfo.location != null){
										subPoiInfo.distance = (int) CldSearchUtils.getDistances(
												(int) subPoiInfo.location.longitude,
												(int) subPoiInfo.location.latitude,
												(int) nearSearchOption.location.longitude,
												(int) nearSearchOption.location.latitude);
									}
								}
							}
						}
					}
				}
				
				if (poiSearchListener != null) {
					poiSearchListener.onGetPoiSearchResult(errorCode, searchResult);
				}
			} else {
				// Offline fallback needs the online-to-offline pattern, the first page, no lstOfKv
				// filter, a location and an offline map at it; in any other case error -1 is
				// reported.
				if (nearSearchOption.searchPattern == SearchPattern.SEARCH_ONLINE_TO_OFFLINE
						&& pageNum == 0 && !hasKvFilter) {
					// 处理在线搜索失败，离线搜索
					HPDefine.HPWPoint mHPWPoint = null;
					if (nearSearchOption.location != null) {
						 mHPWPoint = new HPDefine.HPWPoint();
						mHPWPoint.x = (long) SDKInitializer.CoordinateConvert.latLng2Cld(nearSearchOption.location).longitude;
						mHPWPoint.y = (long) SDKInitializer.CoordinateConvert.latLng2Cld(nearSearchOption.location).latitude;
					}
					boolean mapExite;
					if(mHPWPoint != null){
						mapExite = CldMapMgrUtil.isOfflineMapExist(mHPWPoint, null);
					}else{
						mapExite = false;
					}
					if(mapExite){
						searchOffline();
					}else{
						notifySearchError();
					}
				} else {
					notifySearchError();
				}
			}

		}
	}
}
