package com.belbetra.location;

/**
 * CldLocationClient 的定位回调
 */
public interface ICldLocationListener {
    /**
     * 每个定位结果回调一次；10秒内没有结果时回调最后已知位置，错误码10000
     */
    void onReceiveLocation(CldLocation location);
}
