/*
 * Callback that receives each location fix UzLocationListenner forwards.
 */
package com.lanvaza.cMap.location;

import com.belbetra.location.CldLocation;

/**
 * 定位的参数列表接口
 *
 */
public interface LocationInterface {
	public void onReceive(CldLocation Location);//定位回调接口
}
