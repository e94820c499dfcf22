/*
 * Carries a reverse geocoding outcome: error code and message, the resolved address (null until
 * set), and nearby places kept in a list that starts empty and is filled through its getter.
 */
package com.belbetra.mapapi.search.geocode;

import com.belbetra.mapapi.model.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 逆地理编码结果：位置的地址和附近的地点(由近到远)
 */
public class ReverseGeoCodeResult extends AbsReverseGeoCodeResult {
    /** 错误号，成功为0 */
    public int errorCode;
    public String errorMsg = "";
    public String address;
    private List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();

    public List<PoiInfo> getPoiInfos() {
        return poiInfos;
    }
}
