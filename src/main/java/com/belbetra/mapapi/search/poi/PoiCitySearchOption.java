/*
 * Parameters for a keyword search within a city, with default paging of ten results on page zero.
 */
package com.belbetra.mapapi.search.poi;

/**
 * 城市内检索参数
 */
public class PoiCitySearchOption {
    public String city;
    public String keyword;
    /** 每页条数 */
    public int pageCapacity = 10;
    /** 页码，从0开始 */
    public int pageNum = 0;
}
