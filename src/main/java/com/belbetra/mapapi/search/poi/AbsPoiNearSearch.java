/*
 * Runs nearby POI searches around a location and radius on a new background thread and reports
 * each page to a subclass through notifyResult. Either searchNearby overload stores the option,
 * page number and optional start/count window, clears the paging state on page 0, and calls
 * doSearch only when the subclass's handleLocally returns false. doSearch builds the request while
 * holding the instance monitor and copies extra filters from a CldPoiNearSearchOption. Its
 * listener stores the response and the totalCount that isHaveMore reads. destroy clears all state,
 * and a callback arriving after that returns early because searchOption is null.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

/**
 * 周边搜索抽象类
 * <p>
 * <p>封装了周边检索的提交与结果获取，检索在子线程中执行
 *
 */
public abstract class AbsPoiNearSearch {

    /**
     * totalCount is compared against (pageNum + 1) * pageCapacity in isHaveMore. It is only
     * replaced by a successful response or by setTotalCount.
     */
    private int totalCount = 0;
    /**
     * Keyword sent as param.keyword; each search copies it from the option after any reset, so
     * reset clearing it to "" never reaches the request.
     */
    private String key = "";
    private ProtSearch.SearchResult searchResult = null;
    /**
     * Zero-based page of the current search, refreshed from searchOption.pageNum by the search
     * thread and again by the listener.
     */
    private int pageNum = 0;
    /**
     * Replaced by every search call; the listener and notifyError read pageCapacity from it, and
     * it is null after destroy.
     */
    protected PoiNearSearchOption searchOption = new PoiNearSearchOption();
    private ProtSearch.DetailLevel detailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
    /**
     * Set in doSearch only for CldPoiNearSearchOption: cleared, then made true if any non-null
     * key-value filter has the key "range"; plain options leave it unchanged.
     */
    protected boolean rangeFiltered = false;
    /**
     * Set only by the start/count overload; doSearch uses the window only if start >= 0 and count
     * > 0, so start -1 falls back to pageNum * pageCapacity.
     */
    private boolean useStartCount = false;
    private int start = 0;
    private int count = 0;

    /**
     * 获取检索关键字
     */
    public String getKey() {
        return key;
    }

    /**
     * 设置检索关键字
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Receives both successes and failures; for a failure the PoiResult carries only page number,
     * page capacity and errorMsg.
     */
    protected abstract void notifyResult(int errCode, AbsPoiResult result);

    /**
     * 地点检索(指定经纬度和半径)
     */
    public void searchNearby(PoiNearSearchOption searchOption) {
        // Makes sure searchResult exists before doSearch runs.
        this.ensureResult();
        this.searchOption = searchOption;
        this.pageNum = searchOption.pageNum;
        useStartCount = false;
        // Page 0 starts a new query, so totalCount drops to 0 and isHaveMore returns false until
        // the first response arrives.
        if (this.pageNum == 0) {
            reset();
        }
        this.key = searchOption.keyword;
        // A true return means the subclass produced the result itself, and no network request is
        // made.
        if (!handleLocally()) {
            doSearch();
        }
    }

    /**
     * 地点检索(指定经纬度和半径)
     */
    public void searchNearby(PoiNearSearchOption nearbyOption, int start, int count) {
        this.ensureResult();
        this.searchOption = nearbyOption;
        this.pageNum = nearbyOption.pageNum;
        this.useStartCount = true;
        this.start = start;
        this.count = count;
        if (this.pageNum == 0) {
            reset();
        }
        this.key = nearbyOption.keyword;
        if (!handleLocally()) {
            doSearch();
        }
    }

    /***
     * 本地检索
     * @return 是否本地已经检索到了结果
     */
    protected abstract boolean handleLocally();

    /**
     * Clears only the paging fields; searchResult, searchOption and rangeFiltered keep their
     * values.
     */
    private void reset() {
        totalCount = 0;
        key = "";
        pageNum = 0;
    }

    private void ensureResult() {
        if (this.searchResult == null) {
            searchResult = new ProtSearch.SearchResult();
        }
    }

    /**
     * 是否有更多检索结果
     */
    public boolean isHaveMore() {
        boolean isHave = false;
        int pageCapacity = this.searchOption.pageCapacity;
        if (this.totalCount <= 0)
            return false;
        // pageNum is the page last searched. For example, pageNum 1, pageCapacity 10 and
        // totalCount 25 end at 20 < 25, so more remain. At pageNum 2, 30 is not below 25, so none
        // remain.
        if ((pageNum + 1) * pageCapacity < totalCount) {
            isHave = true;
        }
        return isHave;
    }

    /**
     * Returns as soon as the thread starts; the thread locks the instance, so concurrent searches
     * build their requests one at a time, and the response fields are written from the callback.
     */
    private synchronized void doSearch() {
        Thread searchThread = new Thread(new Runnable() {
            public void run() {
                synchronized (AbsPoiNearSearch.this) {
                    searchResult = new ProtSearch.SearchResult();
                    pageNum = searchOption.pageNum;
                    int pageCapacity = searchOption.pageCapacity;
                    CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
                    param.keyword = key;
                    param.center = CldModelUtil.convertLatlng2Shape(searchOption.location);
                    param.range = searchOption.radius;
                    if (useStartCount && start >= 0 && count > 0) {
                        param.start = start;
                        param.count = count;
                    } else {
                        // For example, pageNum 2 with pageCapacity 10 requests start 20 and count
                        // 10.
                        param.start = pageNum * pageCapacity;
                        param.count = pageCapacity;
                    }
                    param.detailLevel = detailLevel;
                    param.sortType = searchOption.sortType;
                    param.searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
                    param.noJump = true;
                    // For this subclass the option's sortType and searchFrom replace the generic
                    // sortType and FROM_UNKNOWN set above.
                    if (searchOption instanceof CldPoiNearSearchOption) {
                        CldPoiNearSearchOption option = (CldPoiNearSearchOption) searchOption;
                        param.seltectItem = option.lstOfKv;
                        param.menu = option.menu;
                        param.searchFrom = option.searchFrom;
                        param.sortType = option.sortType;
                        param.lstOfCategory = option.lstOfCatgory;
                        rangeFiltered = false;
                        if (option.lstOfKv != null && option.lstOfKv.size() > 0) {
                            for (ProtCommon.KVPair kvPair : option.lstOfKv) {
                                if (kvPair != null) {
                                    if ("range".equals(kvPair.key)) {
                                        rangeFiltered = true;
                                    }
                                }
                            }
                        }
                        param.seltectItem = option.lstOfKv;
                        param.menu = option.menu;
                    }
                    CldKSearchAPI.searchNearby(param, new CldKSearchAPI.ICldSearchResultListener() {
                        public void onResult(int errCode, ProtSearch.SearchResult result) {
                            // A response arriving after destroy is dropped.
                            if (searchOption == null)
                                return;
                            pageNum = searchOption.pageNum;
                            // A failure on any page reaches notifyError with the same message, and
                            // totalCount keeps its previous value.
                            if (pageNum == 0 && errCode != 0) {
                                notifyError(errCode, result == null || result.getErrorcode() == null ? ""
                                        : result.getErrorcode().desc);
                            } else if (errCode == 0) {
                                // A successful response replaces searchResult and totalCount, the
                                // latter being what isHaveMore compares page ends against.
                                searchResult = result;
                                // 设置总数
                                totalCount = result.count;
                                // 检索结果
                                PoiResult poiResult = new PoiResult();
                                poiResult.setCurrentPageCapacity(searchOption.pageCapacity);
                                poiResult.setCurrentPageNum(pageNum);
                                poiResult.setPoiInfos(CldModelUtil.convertPois2Infos(searchResult.pois));
                                poiResult.totalCount = totalCount;
                                notifyResult(errCode, poiResult);
                            } else {
                                notifyError(errCode, result == null || result.getErrorcode() == null ? ""
                                        : result.getErrorcode().desc);
                            }
                        }
                    });
                }
            }
        });
        searchThread.start();
    }

    /**
     * Reports the current page and capacity with an empty list; a message of "ok" becomes an empty
     * string.
     */
    private void notifyError(int errCode, String errorMsg) {
        PoiResult poiResult = new PoiResult();
        poiResult.setCurrentPageCapacity(searchOption.pageCapacity);
        poiResult.setCurrentPageNum(pageNum);
        poiResult.errorMsg = "ok".equals(errorMsg) ? "" : errorMsg;
        notifyResult(errCode, poiResult);
    }

    /**
     * Returns every field to its initial value except that searchOption becomes null, which makes
     * pending responses return early.
     */
    protected void destroy() {
        this.totalCount = 0;
        this.key = "";
        this.searchResult = null;
        this.pageNum = 0;
        this.searchOption = null;
        this.detailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
        this.rangeFiltered = false;
        this.useStartCount = false;
        this.start = 0;
        this.count = 0;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Replaces the total isHaveMore uses until the next successful response overwrites it.
     */
    public void setTotalCount(int netTotal) {
        this.totalCount = netTotal;
    }
}
