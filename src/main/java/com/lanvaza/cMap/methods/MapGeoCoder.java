/*
 * Turns a city and address, read from the script call's parameters, into a longitude and latitude
 * and reports the outcome to that same call. address2coord hands the query to a GeoCoderUtil built
 * with this object as its listener, so the answer returns later through onGetGeoCodeResult, which
 * routes it to the success or error reply. Reverse-geocode results arrive but produce no reply.
 */
package com.lanvaza.cMap.methods;

import android.util.Log;

import com.lanvaza.cMap.geocoder.GeoCoderInterface;
import com.lanvaza.cMap.geocoder.GeoCoderUtil;
import com.lanvaza.cMap.utils.JsParamsUtil;
import com.belbetra.mapapi.model.GeoInfo;
import com.belbetra.mapapi.search.geocode.GeoCodeResult;
import com.belbetra.mapapi.search.geocode.ReverseGeoCodeResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:UZ地址编码解码。
 */
public class MapGeoCoder implements GeoCoderInterface {
	private JsParamsUtil mJsParamsUtil;
	private GeoCoderUtil mGeoCoderUtil;
	private UZModuleContext mModuleContext;

	/**
	 * The module context is kept so that the parameters read later and the eventual reply both
	 * target the same script call.
	 */
	public MapGeoCoder(UZModuleContext moduleContext) {
		this.mModuleContext = moduleContext;
		this.mJsParamsUtil = JsParamsUtil.getInstance();
		this.mGeoCoderUtil = new GeoCoderUtil(this);
	}

	/**
	* @Title: address2coord
	* @Description: 地址编码
	 */
	public void address2coord() {
		String city = mJsParamsUtil.city(mModuleContext);
		String address = mJsParamsUtil.address(mModuleContext);
		mGeoCoderUtil.address2coord(city, address);
	}

	/* (non Javadoc) 
	* @see com.lanvaza.cMap.geocoder.GeoCoderInterface#onGetGeoCodeResult(com.belbetra.mapapi.search.geocode.GeoCodeResult) 
	*/
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		address2coordCallBack(result);
	}

	/* (non Javadoc) 
	* @see com.lanvaza.cMap.geocoder.GeoCoderInterface#onGetReverseGeoCodeResult(com.belbetra.mapapi.search.geocode.ReverseGeoCodeResult) 
	*/
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

	}

	/**
	 * A null result sends nothing back to the script; a nonzero errorCode goes to fail with the
	 * code turned into text, e.g. 5 becomes "5".
	 */
	private void address2coordCallBack(GeoCodeResult result) {
		if (result != null) {
			if (result.errorCode != 0) {
				fail(Integer.toString(result.errorCode), result.errorMsg);
			} else {
				address2coordSuccess(result);
			}
		}
	}

	/**
	 * Only the first GeoInfo is reported; with an empty or absent list the reply still has status
	 * true but no lon or lat.
	 */
	private void address2coordSuccess(GeoCodeResult result) {
		JSONObject resultObject = new JSONObject();
		try {
			resultObject.put("status", true);
			if (result != null && result.getGeoInfos() != null) {
				if (result.getGeoInfos().size() > 0) {
					Log.v("SearchSDK", "geo size:" + result.getGeoInfos().size());
					GeoInfo geoInfo = result.getGeoInfos().get(0);
					resultObject.put("lon", geoInfo.location.longitude);
					resultObject.put("lat", geoInfo.location.latitude);
				}
			}
			mModuleContext.success(resultObject, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The numeric code goes under code and the message under errCode, both in err, while ret
	 * carries only status false.
	 */
	private void fail(String code, String msg) {
		JSONObject ret = new JSONObject();
		JSONObject err = new JSONObject();
		try {
			ret.put("status", false);
			err.put("code", code);
			err.put("errCode", msg);
			mModuleContext.error(ret, err, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
