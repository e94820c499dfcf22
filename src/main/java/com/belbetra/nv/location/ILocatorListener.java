package com.belbetra.nv.location;

/**
 * 定位器回调
 */
public interface ILocatorListener {
	/**
	 * 位置变化
	 * @param accuracy 精度，-1为无效定位
	 * @param time 定位时间(毫秒)
	 * @param speed 速度(米/秒)
	 */
	void onLocChange(int accuracy, long time, float speed);

	/**
	 * 所在城市变化
	 */
	void onLocDistrictChange(int districtId, String districtName);
}
