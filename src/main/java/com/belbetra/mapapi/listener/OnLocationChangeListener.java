package com.belbetra.mapapi.listener;

import com.belbetra.mapapi.model.LatLng;

/**
 * 位置变化监听
 */
public interface OnLocationChangeListener {
	/**
	 * @param latLng 当前位置(度)
	 * @param time 定位时间(毫秒)
	 * @param speed 速度(米/秒)
	 */
	void onLocationChange(LatLng latLng, long time, float speed);
}
