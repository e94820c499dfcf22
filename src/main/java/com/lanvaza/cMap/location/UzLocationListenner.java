/*
 * Adapts the SDK location listener to LocationInterface, passing each fix on unchanged and
 * dropping POI results.
 */
package com.lanvaza.cMap.location;

import com.belbetra.location.CldLocation;
import com.belbetra.location.ICldLocationListener;

/**
 * 定位回调接口 
 *
 */
public class UzLocationListenner  implements ICldLocationListener {
	private LocationInterface mInterface;
    public UzLocationListenner(LocationInterface mInterface) {
    	this.mInterface=mInterface;
	}

    @Override
    public void onReceiveLocation(CldLocation Location) {
    	// The constructor needs a non-null callback, because it is called unchecked on every fix.
    	mInterface.onReceive(Location);
    }
    
    //POI定位结果不做处理
    public void onReceivePoi(CldLocation poiLocation) {
    }
}
