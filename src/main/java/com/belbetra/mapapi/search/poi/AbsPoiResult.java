/*
 * Common base for search results: result type, total count, error message and paging state.
 * setTotalPoiNum and getTotalPoiNum write and read the same public totalCount field, and the page
 * number and capacity can only be set, not read, through this class.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.ols.module.search.parse.ProtSearch;

/**
 * 检索结果基类
 */
public abstract class AbsPoiResult {
    /** 结果类型 */
    public ProtSearch.SearchResultType resultType;
    /** 结果总数 */
    public int totalCount;
    public String errorMsg = "";
    private int currentPageNum;
    private int currentPageCapacity;

    public void setTotalPoiNum(int totalPoiNum) {
        this.totalCount = totalPoiNum;
    }

    public int getTotalPoiNum() {
        return totalCount;
    }

    public void setCurrentPageNum(int currentPageNum) {
        this.currentPageNum = currentPageNum;
    }

    public void setCurrentPageCapacity(int currentPageCapacity) {
        this.currentPageCapacity = currentPageCapacity;
    }
}
