package com.lanvaza.cMap.utils;

import org.json.JSONException;
import org.json.JSONObject;

import com.belbetra.location.CldLocation;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * 回调JS的结果
 */
public class CallBackUtil {

	/**
	 * A fix with errCode 0 is a success. The last known location given after 10 s without a fix
	 * (errCode 10000) is an error that still carries the position; no location at all gives
	 * {status:false} with code 10000.
	 */
	public static void LocationCallBack(UZModuleContext moduleContext, CldLocation location) {
		JSONObject ret = new JSONObject();
		JSONObject err = new JSONObject();
		try {
			int errCode = null == location ? 10000 : location.getErrCode();
			ret.put("status", errCode == 0);
			if (null != location) {
				ret.put("lon", location.getLongitude());
				ret.put("lat", location.getLatitude());
				ret.put("accuracy", location.getAccuracy());
				ret.put("provider", location.getProvider());
				ret.put("time", location.getTime());
				ret.put("province", location.getProvince());
				ret.put("city", location.getCity());
				ret.put("cityCode", location.getCityCode());
				ret.put("district", location.getDistrict());
				ret.put("address", location.getAddress());
				ret.put("adCode", location.getAdCode());
			}
			if (errCode == 0) {
				moduleContext.success(ret, false);
			} else {
				err.put("code", errCode);
				moduleContext.error(ret, err, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
