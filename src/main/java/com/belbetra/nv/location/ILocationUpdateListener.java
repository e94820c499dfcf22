/*
 * Callback with no arguments, fired after a location update.
 */
package com.belbetra.nv.location;

/**
 * GPS定位数据送入引擎后回调
 */
public interface ILocationUpdateListener {
	void onLocationUpdate();
}
