/*
 * Runs nearby POI searches through the native HP search API and delivers one page at a time to a
 * single listener. search stores the option and listener, then on a CldTask worker either starts a
 * fresh native search for page 0 or reads the requested page at once. After a fresh search, the
 * engine message with ID 1034 brings the total count, and handleResultCount reads the page.
 * HMISearchRunnable copies that page into the shared searchResult, advances pageNum when anything
 * was found and posts the result to the main thread; searchResult is also the lock for these
 * steps.
 */
package com.belbetra.mapapi.search.app.api;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldBeanUtil;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.SDKInitializer;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.List;

public class CldOfflinePoiNearSearch {

	private static CldOfflinePoiNearSearch instance;
	private CldSearchResult searchResult = null;
	private CldPoiNearSearchOption searchOption ;
	/**
	 * Page index to read next; set from the option on each search, advanced after a non-empty
	 * page, and read by handleResultCount when the engine message arrives.
	 */
	private int pageNum = 0;
	private HPSysEnv hpSysEnv = null;
	private HPPOISearchAPI poiSearchAPI = null;
	private CldEngineMsgListener engineMsgListener = null;
	private int totalCount = 0;
	private String keyword = "";
	private CldOnPoiSearchResultListener poiSearchListener = null;
	
	public static CldOfflinePoiNearSearch getInstance() {
		if (instance == null) {
			instance = new CldOfflinePoiNearSearch();
		}
		return instance;
	}
	
	private CldOfflinePoiNearSearch() {
		hpSysEnv = CldNvBaseEnv.getHpSysEnv();
		poiSearchAPI = hpSysEnv.getPOISearchAPI();
		engineMsgListener = new CldEngineMsgListener();
		CldEngine.getInstance().registEngineListener(engineMsgListener);
	}
	
	private class CldEngineMsgListener implements ICldEngineMsgListener {
		@Override
		public boolean isNeedHandle(int msgID) {
			// Only message ID 1034 is handled; its total and downloaded counts go to
			// handleResultCount.
			return 1034 == msgID;
		}

		@Override
		public void onMessageReceive(int msgID, int totalNum, int downLoadNum) {
			switch (msgID) {
			case 1034:
				CldLog.p("\u5468\u8fb9\u641c\u7d22\u8fd4\u56de\u7ed3\u679c  total:"+totalNum+", download:"+downLoadNum);
				handleResultCount(totalNum, downLoadNum);
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * 在工作线程中发起周边搜索，结果在主线程中回调给监听器
	 */
	public void search(CldPoiNearSearchOption searchOption,CldOnPoiSearchResultListener poiSearchListner) {
		// searchResult is created once and reused because it is also the lock object; replacing it
		// would let the worker and the engine callback lock different objects.
		if(searchResult == null){
			searchResult = new CldSearchResult();
		}
		searchResult.clear();
		this.searchOption = searchOption;
		if(this.searchOption ==null){
			this.searchOption = new CldPoiNearSearchOption();
		}
		keyword = this.searchOption.keyword;
		this.poiSearchListener = poiSearchListner;
		
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				// The worker, the engine callback and the page reader all change searchResult,
				// pageNum or totalCount, so each works under this lock.
				synchronized (searchResult) {
					CldPoiNearSearchOption option = CldOfflinePoiNearSearch.this.searchOption;
					CldSearchUtils.searchId = "0";
					int pageCapacity = option.pageCapacity;
					pageNum = option.pageNum;
					searchResult.clear();
					
					LatLng latLng = SDKInitializer.CoordinateConvert.latLng2Cld(option.location);
					HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
					mHPWPoint.x = (long)latLng.longitude;
					mHPWPoint.y = (long)latLng.latitude;
					
					// Page 0 starts a fresh native search and reads nothing yet; that page is read
					// when the engine message arrives. Other pages are read straight from the
					// native results of the earlier search.
					if(pageNum ==0){
						poiSearchAPI.cleanResult(6);
						poiSearchAPI.switchOnline(0);
						// A radius of -1 selects the default 10000; two fixed keywords go to
						// searchNearbyDS with an empty keyword.
						if("\u914d\u8d27\u7ad9".equals(option.keyword)||"\u914d\u8d27".equals(option.keyword)) {
							poiSearchAPI.searchNearbyDS("", 0, mHPWPoint, option.radius != -1 ? option.radius : 10000);
						}
						else {
							String keyWords = option.keyword.trim();
							if("\u6e2f\u53e3".equals(keyWords) ||"\u7801\u5934".equals(keyWords) || "\u6e2f\u53e3 \u7801\u5934".equals(keyWords) || "\u6e2f\u53e3\u7801\u5934".equals(keyWords)) {
								keyWords = "\u6e2f\u53e3\u3001\u7801\u5934";
							}
							List<HPDefine.HPLongResult> categoryIdList = CldSearchUtils.getCategoryIdList(keyWords);
							// More than one category ID searches by categories alone; exactly one
							// positive ID searches by that type with an empty keyword; otherwise
							// the untrimmed option keyword is searched with no type.
							if(categoryIdList.size()>1) {
								poiSearchAPI.directSearchNearby(categoryIdList.toArray(new HPDefine.HPLongResult[categoryIdList.size()]), categoryIdList.toArray().length, 
									"", 0, mHPWPoint, (option.radius != -1? option.radius : 10000));
							}
							else {
								String searchKeyword = keyword;
								HPPOISearchAPI.HPPSTypeInfo typeInfo = null;
								if(categoryIdList.size()==1 &&  (categoryIdList.get(0) != null && categoryIdList.get(0).getData() > 0)) {
									typeInfo = new HPPOISearchAPI.HPPSTypeInfo();
									typeInfo.ID = categoryIdList.get(0).getData();
									searchKeyword = "";
								}
								poiSearchAPI.searchNearby(typeInfo, searchKeyword, 0, mHPWPoint, (option.radius != -1? option.radius : 10000));
							}
						}
					}else{
						// For example, pageNum 2 with pageCapacity 10 gives searchPage(20, 30),
						// which reads items 20 to 29.
						searchPage(pageNum * pageCapacity,(pageNum + 1) * pageCapacity);
					}

				}
			}
		});
		
	}
	
	private void searchPage(int start, int end) {
		HMISearchRunnable searchRunnable = new HMISearchRunnable(start, end);
		if (searchRunnable != null) {
			searchRunnable.run();
		}
	}
	
	/**
	 * 下载完成后的搜索结果回调处理
	 * @param totalNum 搜索结果总数
	 * @param downLoadNum  已经下载的搜索结果总数
	 */
	private void handleResultCount(int totalNum, int downLoadNum) {
		synchronized (searchResult) {
			totalCount = totalNum;
			CldLog.p("\u5468\u8fb9\u641c\u7d22\u641c\u7d22\u7ed3\u679c\u5df2\u4e0b\u8f7d\u7684\u603b\u6570  downLoadNum"+downLoadNum);
			int end = downLoadNum - 1;
			CldLog.p("\u5468\u8fb9\u641c\u7d22\u641c\u7d22\u7ed3\u679c\u5df2\u4e0b\u8f7d\u7684\u603b\u6570  end"+end);
			int pageCapacity = searchOption.pageCapacity;
			// A positive total reads the current page; a zero total reports an empty result with
			// code 0 on the main thread.
			if(totalNum>0){
				searchPage(pageNum * pageCapacity,(pageNum + 1) * pageCapacity);
			}else{
				CldToolKit.runOnMainThreadSync(new Runnable() {
					@Override
					public void run() {
						searchResult.clear();
						if(poiSearchListener!=null){
							poiSearchListener.onGetPoiSearchResult(0, searchResult);
						}
					}
				});
			}
		}
	}
	
	protected class HMISearchRunnable implements Runnable {
		private int startIndex;
		private int endIndex;
		
		public HMISearchRunnable(int start, int end) {
			startIndex = start;
			endIndex = end;
		}
		
		public void run() {
			synchronized (searchResult) {
				searchResult.clear();
				CldLog.p("HMISearchRunnable  start"+startIndex);
				CldLog.p("HMISearchRunnable  end"+endIndex);
				int limit = 0;
				// The end is clamped to totalCount: start 20, end 30 and totalCount 25 read items
				// 20 to 24, and a start at or past totalCount reads nothing.
				if(totalCount>=endIndex){
					limit = endIndex;
				}else{
					limit = totalCount;
				}
				
				for(int i=startIndex;i<limit;i++){
					HPPOISearchAPI.HPPOI hpPoi = new HPPOISearchAPI.HPPOI();
					HPPOISearchAPI.HPPOIDescription hpPoiDescription = new HPPOISearchAPI.HPPOIDescription();
					poiSearchAPI.getNARItem(i, 1, hpPoi, hpPoiDescription);
					// Items with an empty name are skipped, so count can be lower than the page
					// span.
					if(!TextUtils.isEmpty(hpPoi.Name)){
						searchResult.pois.add(CldBeanUtil.convertHppoi2PoiInfo(hpPoi, hpSysEnv, hpPoiDescription, false));
					}
				}
			
				if(searchOption!=null){
					searchResult.setCurrentPageNum(searchOption.pageNum);
					searchResult.setCurrentPageCapacity(searchOption.pageCapacity);
				}
				
				if(searchResult.pois.size()>0
						|| (searchResult.busLineResult!=null &&  searchResult.busLineResult.buslines!=null)&&  searchResult.busLineResult.buslines.size()>0){
					// 若poi和公交结果都为空也不能增大页码，将执行下一次数量不允许搜索
					pageNum++;
				}
				
				searchResult.totalCount = totalCount;
				searchResult.count = searchResult.pois.size();
				searchResult.errorMsg="";
				
				// The listener always gets code 0 and the shared searchResult instance itself,
				// which the next search clears and refills.
				CldToolKit.runOnMainThreadAsync(new Runnable() {
					@Override
					public void run() {
						if(poiSearchListener!=null){
							poiSearchListener.onGetPoiSearchResult(0, searchResult);
						}
					}
				});
				
				CldLog.p("HMISearchRunnable  \u641c\u7d22\u7ed3\u675f");
			}
		}
	}
	
}
