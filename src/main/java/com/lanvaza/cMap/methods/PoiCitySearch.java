/*
 * Runs a keyword search for points of interest inside one city and hands the paged result back to
 * the script call. The constructor registers this object as the search listener; search builds the
 * option from the call's city, keyword, pageSize and pageIndex, and the answer arrives later in
 * onGetPoiSearchResult.
 */
package com.lanvaza.cMap.methods;

import android.content.Context;

import com.lanvaza.cMap.utils.CallBackUtil;
import com.belbetra.mapapi.search.poi.OnPoiSearchResultListener;
import com.belbetra.mapapi.search.poi.PoiCitySearchOption;
import com.belbetra.mapapi.search.poi.PoiResult;
import com.belbetra.mapapi.search.poi.PoiSearch;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * @Description:UZ城市内搜索。
 */
public class PoiCitySearch implements OnPoiSearchResultListener {
	private PoiSearch mPoiSearch;
	private UZModuleContext mModuleContext;
	private Context mContext;

	public PoiCitySearch(UZModuleContext moduleContext, Context context) {
		this.mModuleContext = moduleContext;
		this.mContext = context;
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnPoiSearchListner(this);
	}

	public void search() {
		PoiCitySearchOption option = new PoiCitySearchOption();
		option.city = mModuleContext.optString("city");
		option.keyword = mModuleContext.optString("keyword");
		// The paging values are taken as given, with no range check here.
		option.pageCapacity = mModuleContext.optInt("pageSize");
		option.pageNum = mModuleContext.optInt("pageIndex");
		mPoiSearch.searchInCity(option);
	}

	/* (non Javadoc) 
	* @see com.belbetra.mapapi.search.poi.OnPoiSearchResultListener#onGetPoiSearchResult(int, com.belbetra.mapapi.search.poi.PoiResult) 
	*/
	@Override
	public void onGetPoiSearchResult(int errorCode, PoiResult result) {
		// The error code and result are forwarded unchanged; CallBackUtil decides between success
		// and failure.
		CallBackUtil.SearchCallBack(mModuleContext, mContext, result, errorCode);
	}
}
