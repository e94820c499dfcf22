/*
 * Carries a geocoding outcome: an error code (0 on success), its message, and a list of matching
 * locations that starts empty and is filled through its getter.
 */
package com.belbetra.mapapi.search.geocode;

import com.belbetra.mapapi.model.GeoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地理编码结果：地址对应的位置
 */
public class GeoCodeResult extends AbsGeoCodeResult {
    /** 错误号，成功为0 */
    public int errorCode;
    public String errorMsg = "";
    private List<GeoInfo> geoInfos = new ArrayList<GeoInfo>();

    public List<GeoInfo> getGeoInfos() {
        return geoInfos;
    }
}
