/*
 * Requests keyword suggestions for a city, optionally biased by a coordinate, and passes the reply
 * back to the script call. The constructor registers this object as the suggestion listener,
 * search fills the option from the call's parameters, and onSuggestResult forwards the error code
 * and result to CallBackUtil.
 */
package com.lanvaza.cMap.methods;

import android.content.Context;

import com.lanvaza.cMap.utils.CallBackUtil;
import com.belbetra.mapapi.search.suggest.OnSuggestSearchResultListener;
import com.belbetra.mapapi.search.suggest.SuggestSearch;
import com.belbetra.mapapi.search.suggest.SuggestSearchOption;
import com.belbetra.mapapi.search.suggest.SuggestionResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class SuggestionPoiSearch implements OnSuggestSearchResultListener {
	private SuggestSearch mPoiSearch;
	private UZModuleContext mModuleContext;
	private Context mContext;

	public SuggestionPoiSearch(UZModuleContext moduleContext, Context context) {
		this.mModuleContext = moduleContext;
		this.mContext = context;
		mPoiSearch = SuggestSearch.newInstance();
		mPoiSearch.setOnSuggestSearchResultListener(this);
	}

	public void search() {
		SuggestSearchOption option = new SuggestSearchOption();
		option.city = mModuleContext.optString("city");
		option.keyword = mModuleContext.optString("keyword");
		// Missing lat or lon become 0.0 and are sent unchanged, unlike the nearby search, which
		// substitutes the device location.
		option.location.latitude = mModuleContext.optDouble("lat", 0.0);
		option.location.longitude = mModuleContext.optDouble("lon", 0.0);
		mPoiSearch.requestSuggestion(option);
	}

	/* (non Javadoc) 
	* @see com.belbetra.mapapi.search.suggest.OnSuggestSearchResultListener#onSuggestResult(int, com.belbetra.mapapi.search.suggest.SuggestionResult) 
	*/
	@Override
	public void onSuggestResult(int errorCode, SuggestionResult result) {
		// The error code and result are forwarded as received.
		CallBackUtil.SuggestResultCallBack(mModuleContext, result, errorCode);
	}
}
