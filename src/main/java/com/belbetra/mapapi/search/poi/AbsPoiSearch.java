/*
 * Submits city, bound and smart-bound keyword searches, K-code lookups and POI detail lookups
 * through CldKSearchAPI, and turns responses into PoiResult objects for subclass callbacks. Each
 * public search stores its option, converts it to a CldPoiSearchOption and hands it to
 * searchWithOption, which resets paging on page 0. That method then sends K-code keywords to
 * searchByKCode and others to dispatchSearch unless trySearchLocally handles them. dispatchSearch
 * picks the API by type (1 city, 3 bounds, 2 city by bounds) with one reused listener;
 * onSearchResult keeps only preferred routing endpoints, sends reverse-geocode results to
 * buildRGeoResult and the rest to handleResult. destroy clears all state, and the K-code and
 * search callbacks then return early.
 */
package com.belbetra.mapapi.search.poi;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldPoiDetailOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSmartSearchOption;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtGeo;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * 检索抽象类
 * <p>
 * <p>封装了检索提交与结果获取
 */
public abstract class AbsPoiSearch {

    /**
     * Latest response, replaced by an empty object before each request and then by the response;
     * buildRGeoResult writes its rgeo item, and after destroy it is null, which makes a pending
     * K-code callback return.
     */
    private ProtSearch.SearchResult result = null;
    /**
     * Converted option of the current request; buildParam and every notify path read pageNum and
     * pageCapacity from it.
     */
    protected CldPoiSearchOption searchOption = null;
    private PoiCitySearchOption cityOption = null;
    private PoiBoundSearchOption boundOption = null;
    private int pageNum = 0;
    private int totalCount = 0;
    private ProtSearch.DetailLevel detailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
    /**
     * Set by the start/count overloads; buildParam uses the window only if start >= 0 and count >
     * 0, otherwise pageNum * pageCapacity.
     */
    private boolean useStartCount = false;
    private int start = 0;
    private int count = 0;
    /**
     * Decides the route in searchWithOption; the K-code callback re-checks it, so a K-code
     * response is ignored once a later search stored a non-K-code keyword.
     */
    private String keyword;
    /** 是否按照范围进行筛选 **/
    protected boolean rangeFiltered = false;
    /**
     * Created on the first dispatchSearch and shared by all later ones; destroy clears it, so the
     * next search creates a new one.
     */
    private CldKSearchAPI.ICldSearchResultListener listener;

    /**
     * 获取指定城市地点检索参数
     */
    public PoiCitySearchOption getPoiCitySearchOption() {
        return this.cityOption;
    }

    /**
     * 获取指定区域地点检索参数
     */
    public PoiBoundSearchOption getPoiBoundSearchOption() {
        return this.boundOption;
    }

    public int getPageNum() {
        return this.pageNum;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setTotalCount(int netTotal) {
        this.totalCount = netTotal;
    }

    /**
     * 通知检索无效
     */
    protected abstract void notifyInvalidOption();

    /**
     * 通知检索结果
     */
    protected abstract void notifyResult(int errCode, AbsPoiResult result);

    /**
     * 通知POI详情检索结果
     */
    protected abstract void notifyDetailResult(int errCode, ProtSearch.SearchResult result);

    /**
     * 尝试直接在本地查找检索结果
     *
     * @return true 如果在本地找到了结果并通知，否则 false 不做操作
     */
    protected abstract boolean trySearchLocally();

    private void reset() {
        this.totalCount = 0;
        this.pageNum = 0;
        this.keyword = "";
    }

    /**
     * 指定城市检索
     */
    public void searchInCity(PoiCitySearchOption searchOption) {
        this.useStartCount = false;
        this.cityOption = searchOption;
        CldPoiSearchOption option = CldModelUtil.convertCityOptin2PoiOption(searchOption);
        // Type 1 makes dispatchSearch call CldKSearchAPI.searchInCity.
        int type = 1; // 指定城市
        searchWithOption(option, type);
    }

    /**
     * 地点检索(按城市检索)
     */
    public void searchInCity(PoiCitySearchOption cityOption, int start, int count) {
        this.useStartCount = true;
        this.start = start;
        this.count = count;
        this.cityOption = cityOption;
        CldPoiSearchOption option = CldModelUtil.convertCityOptin2PoiOption(cityOption);
        int type = 1;
        searchWithOption(option, type);
    }

    /**
     * 指定区域检索(按范围检索)
     */
    public void searchInBound(PoiBoundSearchOption boundOption) throws IllegalSearchArgumentException {
        this.useStartCount = false;
        this.boundOption = boundOption;
        // Type 3 selects searchInBounds; a CldPoiSmartSearchOption switches to 2, which selects
        // searchInCityByBounds.
        int type = 3;
        if (boundOption instanceof CldPoiSmartSearchOption) {
            type = 2;
        }
        // The option is stored before this check, so getPoiBoundSearchOption returns even an
        // option rejected here with the exception.
        if (isValidBound(boundOption)) {
            CldPoiSearchOption option = CldModelUtil.convertBoundOptin2PoiOption(boundOption);
            searchWithOption(option, type);
        } else {
            throw (new IllegalSearchArgumentException("Illegal option,lstOfLatLng is not available"));
        }
    }

    /**
     * 地点检索(按范围检索)
     */
    public void searchInBound(PoiBoundSearchOption boundOption, int start, int count)
            throws IllegalSearchArgumentException {
        this.useStartCount = true;
        this.start = start;
        this.count = count;
        this.boundOption = boundOption;
        int type = 3;
        if (boundOption instanceof CldPoiSmartSearchOption) {
            type = 2;
        }
        if (isValidBound(boundOption)) {
            CldPoiSearchOption option = CldModelUtil.convertBoundOptin2PoiOption(boundOption);
            searchWithOption(option, type);
        } else {
            throw (new IllegalSearchArgumentException("Illegal option,lstOfLatLng is not available"));
        }
    }

    /**
     * Valid only when the option, its bounds and both corners are present; a null option also
     * makes the callers throw.
     */
    private boolean isValidBound(PoiBoundSearchOption boundOption) {
        if (boundOption == null || boundOption.latLngBounds == null || boundOption.latLngBounds.northeast == null
                || boundOption.latLngBounds.southwest == null)
            return false;
        else
            return true;
    }

    private void searchWithOption(CldPoiSearchOption option, int searchType) {
        this.searchOption = option;
        this.pageNum = searchOption.pageNum;
        // Page 0 starts a new query: totalCount, pageNum and keyword are cleared before the
        // keyword is copied again below.
        if (pageNum == 0) {
            reset();
        }
        // Guarantees dispatchSearch has a non-null object to lock on.
        if (result == null) {
            result = new ProtSearch.SearchResult();
        }
        this.keyword = searchOption.keyword;
        // K-code keywords skip trySearchLocally and go to the K-code API.
        if (CldSearchUtils.isKcode(this.keyword)) {
            searchByKCode();
        } else {
            if (!trySearchLocally()) {
                dispatchSearch(searchType);
            }
        }
    }

    /**
     * Without a network connection, reports error -1 with an empty message as page 0 and sends
     * nothing; otherwise the keyword is sent trimmed with every space removed, so " ab 12 "
     * becomes "ab12".
     */
    private void searchByKCode() {
        result = new ProtSearch.SearchResult();
        if (CldPhoneNet.isNetConnected()) {
            CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
            param.keyword = keyword.trim().replaceAll(" ", "");
            param.detailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
            CldKSearchAPI.searchByKCode(param, new CldKSearchAPI.ICldSearchResultListener() {
                public void onResult(int errCode, ProtSearch.SearchResult result) {
                    // Drops the response if destroy ran or the stored keyword is no longer a
                    // K-code.
                    if (AbsPoiSearch.this.result == null || !CldSearchUtils.isKcode(keyword))
                        return;
                    if (errCode == 0) {
                        AbsPoiSearch.this.result = result;
                        buildRGeoResult(result);
                    } else {
                        // Failures are always reported as page 0.
                        pageNum = 0;
                        notifyError(errCode, result == null ? "" : result.getErrorcode().desc);
                    }
                }
            });
        } else {
            pageNum = 0;
            notifyError(-1, "");
        }
    }

    private void dispatchSearch(int searchType) {
        synchronized (result) {
            result = new ProtSearch.SearchResult();
            CldKSearchAPI.CldOlsSearchParam param = buildParam();
            if (this.listener == null) {
                this.listener = new CldKSearchAPI.ICldSearchResultListener() {
                    public void onResult(int errCode, ProtSearch.SearchResult result) {
                        onSearchResult(errCode, result);
                    }
                };
            }
            // A type other than 1, 2 or 3 sends no request and no callback follows.
            if (searchType == 1) {
                CldKSearchAPI.searchInCity(param, listener);
            } else if (searchType == 3) {
                CldKSearchAPI.searchInBounds(param, listener);
            } else if (searchType == 2) {
                CldKSearchAPI.searchInCityByBounds(param, listener);
            }
        }

    }

    /**
     * Creates a default option when none is stored; the later assignment of param.isRoutingEnd
     * replaces the local false with searchOption.isRoutEnd.
     */
    private CldKSearchAPI.CldOlsSearchParam buildParam() {
        if (searchOption == null) {
            searchOption = new CldPoiSearchOption();
        }
        pageNum = searchOption.pageNum;
        int pageCapacity = searchOption.pageCapacity;

        boolean isRoutEnd = false;
        CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
        // Bounds corners are sent only when the option has bounds: southwest as ldPoint, northeast
        // as ruPoint.
        if (searchOption.latLngBounds != null) {
            param.ldPoint = CldModelUtil.convertLatlng2Shape(searchOption.latLngBounds.southwest);
            param.ruPoint = CldModelUtil.convertLatlng2Shape(searchOption.latLngBounds.northeast);
        }
        param.keyword = keyword;
        param.city = searchOption.city;
        if (useStartCount && start >= 0 && count > 0) {
            param.start = start;
            param.count = count;
        } else {
            // For example, pageNum 3 with pageCapacity 20 requests start 60 and count 20.
            param.start = pageNum * pageCapacity;
            param.count = pageCapacity;
        }
        param.detailLevel = detailLevel;
        param.sortType = searchOption.sortType;
        param.isRoutingEnd = isRoutEnd;
        param.isHorizontal = searchOption.isHorizontal;
        param.noJump = searchOption.noJump;
        param.lstOfCategory = searchOption.lstOfCatgory;
        param.searchFrom = searchOption.searchFrom;
        param.isRoutingEnd = searchOption.isRoutEnd;
        param.lstOfPoint = CldModelUtil.convertLatLon2Points(searchOption.lstOfLatLng);
        return param;
    }

    /**
     * Shared listener body for city and bounds searches; returns at once after destroy, and
     * otherwise stores the response before anything else so buildRGeoResult can write into it.
     */
    private void onSearchResult(int errCode, ProtSearch.SearchResult result) {
        if (searchOption == null)
            return;
        this.result = result;
        pageNum = searchOption.pageNum;
        // A page-0 failure is reported at once; failures on later pages reach the same notifyError
        // further down.
        if (pageNum == 0 && errCode != 0) {
            notifyError(errCode, result == null ? "" : result.getErrorcode().desc);
        } else {
            if (errCode == 0) {
                // 设置总数
                totalCount = result != null ? result.count : 0;
                // 路径规划结果只保留优先的起终点
                if (result != null && (result.type == ProtSearch.SearchResultType.RESULT_ROUTING)) {
                    if (result.route != null && result.route.origin != null) {
                        if (result.route.origin.pois != null) {
                            boolean originPrise = false;
                            int originCount = result.route.origin.pois.size();
                            List<ProtSpec.PoiSpec> lstOfPoi = new ArrayList<ProtSpec.PoiSpec>();
                            if (originCount > 0) {
                                for (int i = 0; i < originCount; i++) {
                                    if (result.route.origin.pois.get(i).preferred) {
                                        lstOfPoi.add(result.route.origin.pois.get(i));
                                        originPrise = true;
                                    }
                                }
                            }
                            if (originPrise) {
                                result.route.origin.pois = new ArrayList<ProtSpec.PoiSpec>();
                                for (int i = 0; i < lstOfPoi.size(); i++) {
                                    result.route.origin.pois.add(lstOfPoi.get(i));
                                }
                            }
                        }
                        if (result.route.destination != null && result.route.destination.pois != null) {
                            boolean destPrise = false;
                            int destCount = result.route.destination.pois.size();
                            List<ProtSpec.PoiSpec> lstOfPoiDest = new ArrayList<ProtSpec.PoiSpec>();
                            if (destCount > 0) {
                                for (int i = 0; i < destCount; i++) {
                                    if (result.route.destination.pois.get(i).preferred) {
                                        lstOfPoiDest.add(result.route.destination.pois.get(i));
                                        destPrise = true;
                                    }
                                }
                            }
                            if (destPrise) {
                                result.route.destination.pois = new ArrayList<ProtSpec.PoiSpec>();
                                for (int i = 0; i < lstOfPoiDest.size(); i++) {
                                    result.route.destination.pois.add(lstOfPoiDest.get(i));
                                }
                            }
                        }
                    }
                }
                // 经纬度转文字
                if (result != null && result.type == ProtSearch.SearchResultType.RESULT_RGEO) {
                    // Returning here keeps handleResult from converting the reverse-geocode result
                    // a second time.
                    buildRGeoResult(result);
                    return;
                }
            }
            if (errCode == 0) {
                handleResult(result);
            } else {
                notifyError(errCode, result == null ? "" : result.getErrorcode().desc);
            }
        }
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
     * A missing result or type yields error -1 typed RESULT_SEARCH with total 0; only
     * RESULT_SEARCH fills the POI list, and routing, location and other types send just page info,
     * total and type with code 0.
     */
    private void handleResult(ProtSearch.SearchResult result) {
        PoiResult poiResult = new PoiResult();
        poiResult.setCurrentPageCapacity(searchOption.pageCapacity);
        poiResult.setCurrentPageNum(pageNum);
        if (result == null || result.type == null) {
            poiResult.setTotalPoiNum(0);
            poiResult.resultType = ProtSearch.SearchResultType.RESULT_SEARCH;
            notifyResult(-1, poiResult);
            return;
        }
        poiResult.setTotalPoiNum(result.count);
        poiResult.resultType = result.type;
        if (result.type == ProtSearch.SearchResultType.RESULT_SEARCH) {
            poiResult.setPoiInfos(CldModelUtil.convertPois2Infos(result.pois));
            notifyResult(0, poiResult);
        } else if (result.type == ProtSearch.SearchResultType.RESULT_RGEO) {
            // 经纬度转文字
            buildRGeoResult(result);
        } else if (result.type == ProtSearch.SearchResultType.RESULT_ROUTING) { // 路径规划
            notifyResult(0, poiResult);
        } else if (result.type == ProtSearch.SearchResultType.RESULT_LOCATION) { // 定位
            notifyResult(0, poiResult);
        } else {
            notifyResult(0, poiResult);
        }
    }

    /**
     * 经纬度转文字解析经纬度转文字结果
     *
     */
    private void buildRGeoResult(ProtSearch.SearchResult result) {
        // Reduces a reverse-geocode response to one synthetic PoiSpec with id "0", stores it as
        // this.result.rgeo and notifies code 0 with RESULT_RGEO; both callers set this.result to
        // the same response first, so the response's own rgeo item is replaced.
        if (result == null)
            return;
        // These defaults stand when the response has no rgeo item: the default name, an empty
        // address and coordinates 0,0.
        String poiName = "地图上的点";
        String poiId = "0";
        ProtCommon.GeoPoint mPoint = new ProtCommon.GeoPoint();
        String address = "";
        ProtCommon.PCD pcdInfo = null;
        ProtGeo.RGeoItem mRGeoItem = result.rgeo;
        if (mRGeoItem != null) {
            poiName = result.rgeo.address;
            // mPoint is newly created, so it takes the rgeo item's coordinates.
            if (mPoint.x == 0 || mPoint.y == 0) {
                mPoint.x = mRGeoItem.xy.x;
                mPoint.y = mRGeoItem.xy.y;
            }
            pcdInfo = mRGeoItem.pcd;
            int size = 0;
            if (mRGeoItem.pois != null) {
                size = mRGeoItem.pois.size();
            }
            // Province, city and district are concatenated, skipping nulls: "P", null, "D" gives
            // "PD".
            String pcd = "";
            if (mRGeoItem.pcd != null) {
                StringBuilder sb = new StringBuilder();
                if (mRGeoItem.pcd.province != null) {
                    sb.append(mRGeoItem.pcd.province);
                }
                if (mRGeoItem.pcd.city != null) {
                    sb.append(mRGeoItem.pcd.city);
                }
                if (mRGeoItem.pcd.district != null) {
                    sb.append(mRGeoItem.pcd.district);
                }
                pcd = sb.toString();
            }
            ProtCommon.GeoPoint geoPoint = new ProtCommon.GeoPoint();
            // 无地点名
            if (mRGeoItem.location == null || mRGeoItem.location.size() <= 0) {
                poiName = "地图上的点";
                address = pcd;
            } else {
                ProtGeo.GeoNode location = null;
                ProtGeo.GeoNode locationRoad = null;
                ProtGeo.GeoNode locationNumber = null;
                int locationCount = mRGeoItem.location.size();
                // location ends as the last node, and road and number as the last nodes of those
                // levels; nodes [district, road R, number 5] give name "R5".
                for (int j = 0; j < locationCount; j++) {
                    ProtGeo.GeoNode gNode = mRGeoItem.location.get(j);
                    location = gNode;
                    if (gNode.level == ProtGeo.GeoLevel.GEO_NUMBER) {
                        locationNumber = gNode;
                    }
                    if (gNode.level == ProtGeo.GeoLevel.GEO_ROAD) {
                        locationRoad = gNode;
                    }
                }
                if (location == null) {
                    location = mRGeoItem.location.get(0);
                }
                String name = "";
                if (locationRoad != null && locationRoad.level == ProtGeo.GeoLevel.GEO_ROAD) {
                    name += locationRoad.name;
                }
                if (locationNumber != null && locationNumber.level == ProtGeo.GeoLevel.GEO_NUMBER) {
                    name += locationNumber.name;
                }
                if (location != null) {
                    // With nearby POIs the name is the area prefix plus road and number, and the
                    // address says the point is near the first POI.
                    if (size > 0) {
                        ProtSpec.PoiSpec mPoiSpec = mRGeoItem.pois.get(0);
                        geoPoint.x = (mPoint.x);
                        geoPoint.y = (mPoint.y);
                        poiName = pcd + name;
                        address = "在" + mPoiSpec.name + "附近";
                    } else {
                        // Without nearby POIs and with no road or number, the last node's name is
                        // used and the address is the area text.
                        if (TextUtils.isEmpty(name)) {
                            name = location.name;
                        }
                        poiName = name;
                        address = pcd;
                    }
                }
            }
        }
        ProtSpec.PoiSpec mPoiSpec = new ProtSpec.PoiSpec();
        mPoiSpec.xy = new ProtCommon.GeoPoint();
        mPoiSpec.xy.x = (mPoint.x);
        mPoiSpec.xy.y = (mPoint.y);
        mPoiSpec.name = poiName;
        mPoiSpec.address = address;
        mPoiSpec.id = poiId;
        if (pcdInfo != null) {
            mPoiSpec.pcd = pcdInfo;
        }
        ProtGeo.RGeoItem rgeoItem = new ProtGeo.RGeoItem();
        rgeoItem.pois = new ArrayList<ProtSpec.PoiSpec>();
        rgeoItem.pois.add(mPoiSpec);
        rgeoItem.pcd = pcdInfo;
        rgeoItem.xy = new ProtCommon.GeoPoint();
        // The rgeo item's coordinates are the point's divided by 3600000, while the PoiSpec keeps
        // the undivided values.
        rgeoItem.xy.x = mPoiSpec.xy.x / 3600000;
        rgeoItem.xy.y = mPoiSpec.xy.y / 3600000;
        this.result.rgeo = rgeoItem;
        PoiResult poiResult = new PoiResult();
        poiResult.setCurrentPageCapacity(searchOption.pageCapacity);
        poiResult.setCurrentPageNum(pageNum);
        poiResult.addPoiInfo(CldModelUtil.convertPoi2Info(mPoiSpec));
        poiResult.resultType = ProtSearch.SearchResultType.RESULT_RGEO;
        notifyResult(0, poiResult);
    }

    /**
     * 发起POI详情检索
     */
    public void searchPOIDetail(PoiDetailOption option) {
        // A null option or empty poiId sends no request and calls notifyInvalidOption instead.
        if (option == null || TextUtils.isEmpty(option.poiId)) {
            notifyInvalidOption();
            return;
        }

        CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
        param.keyword = "" + option.poiId;
        // Only CldPoiDetailOption sets searchFrom and verbose detail; a plain option uses the
        // parameter defaults.
        if (option instanceof CldPoiDetailOption) {
            CldPoiDetailOption detailOption = (CldPoiDetailOption) option;
            param.searchFrom = detailOption.searchFrom;
            param.detailLevel = ProtSearch.DetailLevel.DETAIL_VERBOSE;

        }
        CldKSearchAPI.searchPoiDetail(param, new CldKSearchAPI.ICldSearchResultListener() {
            public void onResult(int errCode, ProtSearch.SearchResult result) {
                // The raw response goes straight to the subclass, with no destroy check and no
                // PoiResult conversion.
                notifyDetailResult(errCode, result);
            }
        });
    }

    /**
     * Returns every field to its initial state; result and searchOption become null, so pending
     * K-code and search callbacks return early.
     */
    protected void destroy() {
        this.result = null;
        this.keyword = "";
        this.searchOption = null;
        this.cityOption = null;
        this.boundOption = null;
        this.listener = null;
        this.pageNum = 0;
        this.totalCount = 0;
        this.detailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
        useStartCount = false;
        this.start = 0;
        this.count = 0;
        this.rangeFiltered = false;
    }

}
