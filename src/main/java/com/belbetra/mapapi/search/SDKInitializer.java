/*
 * Exposes the degree-to-engine-unit coordinate conversion as a nested static helper that delegates
 * to CoordinateConverter.
 */
package com.belbetra.mapapi.search;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.util.CoordinateConverter;

/**
 * SDK的坐标换算
 */
public class SDKInitializer {

    public static class CoordinateConvert {
        /**
         * 经纬度(度)换算为引擎单位(1/3600000度)
         */
        public static LatLng latLng2Cld(LatLng latLng) {
            return CoordinateConverter.LatLngConvertCld(latLng);
        }
    }
}
