/*
 * Searches for points of interest by keyword around a coordinate and returns the paged result to
 * the script call. search takes the centre from the call's lon and lat, falling back to the last
 * known device location. The answer arrives through onGetPoiSearchResult, for which the
 * constructor registers this object.
 */
package com.lanvaza.cMap.methods;

import android.content.Context;

import com.lanvaza.cMap.utils.CallBackUtil;
import com.belbetra.location.CldLocation;
import com.belbetra.mapapi.search.poi.OnPoiSearchResultListener;
import com.belbetra.mapapi.search.poi.PoiNearSearch;
import com.belbetra.mapapi.search.poi.PoiNearSearchOption;
import com.belbetra.mapapi.search.poi.PoiResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * @Description:UZ附近搜索。
 */
public class PoiNearBySearch implements OnPoiSearchResultListener {
	private PoiNearSearch mPoiNearSearch;
	private UZModuleContext mModuleContext;
	private Context mContext;

	public PoiNearBySearch(UZModuleContext moduleContext, Context context) {
		this.mModuleContext = moduleContext;
		this.mContext = context;
		mPoiNearSearch = PoiNearSearch.newInstance();
		mPoiNearSearch.setOnPoiSearchListner(this);
	}

	public void search() {
		PoiNearSearchOption option = new PoiNearSearchOption();
		option.keyword = mModuleContext.optString("keyword");
		option.pageCapacity = mModuleContext.optInt("pageSize");
		option.pageNum = mModuleContext.optInt("pageIndex");
		// The radius is 100 when range is absent.
		option.radius = mModuleContext.optInt("range",100);
		double lon = mModuleContext.optDouble("lon",0.0);
		double lat = mModuleContext.optDouble("lat",0.0);
		// A coordinate that is exactly 0.0, including a missing one, counts as unset; e.g. lon
		// 116.4 with lat absent triggers the fallback. With no last known location both values
		// stay as they were, so the search still runs with a zero coordinate.
		if (lon == 0.0 || lat == 0.0) {
			// 参数错误 直接定位
			MapLocation mapLocation = new MapLocation(mModuleContext, mContext);
			CldLocation location = mapLocation.getLastKnownLocation();
			if (location != null) {
				lon = location.getLongitude();
				lat = location.getLatitude();
			}
		}
		option.location.longitude = lon;
		option.location.latitude = lat;
		mPoiNearSearch.searchNearby(option);
	}

	/* (non Javadoc) 
	* @see com.belbetra.mapapi.search.poi.OnPoiSearchResultListener#onGetPoiSearchResult(int, com.belbetra.mapapi.search.poi.PoiResult) 
	*/
	@Override
	public void onGetPoiSearchResult(int errorCode, PoiResult result) {
		CallBackUtil.SearchCallBack(mModuleContext, mContext, result, errorCode);
	}
}
