/*
 * Callbacks through which the location engine receives position fixes, satellite status and raw
 * NMEA sentences, as forwarded by CldLocationGps.
 */
package com.belbetra.location;

/**
 * CldLocationManager 的定位回调（引擎使用）
 */
public interface ICldLocationChangeListener {
    /**
     * @param locType 2为网络定位，其它为GPS定位
     */
    void onLocationChange(int locType, double latitude, double longitude, int accuracy,
            double altitude, float bearing, long time, float speed);

    /**
     * 卫星状态：数量及每颗卫星的编号、信噪比、仰角、方位角
     */
    void onSatelliteStatusChange(int svCount, int[] prns, float[] snrs, float[] elevations,
            float[] azimuths);

    /**
     * Receives one NMEA sentence with the timestamp the system listener supplied.
     */
    void onOutputNmeaData(long timestamp, String nmea);
}
