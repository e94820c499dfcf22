/*
 * Suggestion request parameters: city, keyword prefix, and a current location in degrees that
 * starts as a new LatLng.
 */
package com.belbetra.mapapi.search.suggest;

import com.belbetra.mapapi.model.LatLng;

/**
 * 联想检索参数
 */
public class SuggestSearchOption {
    public String city;
    /** 关键字前缀 */
    public String keyword;
    /** 当前位置(度) */
    public LatLng location = new LatLng();
}
