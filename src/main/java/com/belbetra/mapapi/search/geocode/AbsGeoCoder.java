/*
 * Base class for geocoding, reverse geocoding and district boundary search over CldKSearchAPI.
 * Each public method builds a CldOlsSearchParam, starts an asynchronous request, and in the
 * listener converts protocol points to degrees through CldModelUtil before passing the result to
 * an abstract hook. Geocoding and district search both send a geoCode request and differ only in
 * what they read back: each item's point versus its shapes. The volatile destroyed flag is shared
 * by all three listeners and makes them drop results once destroy has run.
 */
package com.belbetra.mapapi.search.geocode;

import com.belbetra.mapapi.model.GeoInfo;
import com.belbetra.mapapi.model.GeoShape;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtGeo;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 地理编码、逆地理编码和行政区检索，结果在网络线程回调
 */
public abstract class AbsGeoCoder {
    /** destroy之后到达的结果不再回调 */
    private volatile boolean destroyed = false;

    protected abstract void onGeoCodeSearchResult(AbsGeoCodeResult result);

    protected abstract void onReverseGeoCodeSearchResult(AbsReverseGeoCodeResult result);

    protected abstract void onDistrictSearchResult(int errorNo, DistrictResult result);

    /**
     * 地理编码：城市内的地址
     */
    public void geocode(String city, String address) {
        CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
        param.city = city;
        param.keyword = address;
        CldKSearchAPI.geoCode(param, new CldKSearchAPI.ICldSearchResultListener() {
            public void onResult(int errCode, ProtSearch.SearchResult result) {
                if (destroyed)
                    return;
                CldGeoCodeResult geoCodeResult = new CldGeoCodeResult();
                geoCodeResult.errorCode = errCode;
                // On failure the message comes from the protocol error code and no locations are
                // added; on success a missing geo list leaves the list empty, and the hook runs in
                // both cases with errorCode set.
                if (errCode != 0) {
                    geoCodeResult.errorMsg = result.getErrorcode().desc;
                } else if (result.geos != null) {
                    for (ProtGeo.GeoItem item : result.geos) {
                        GeoInfo geoInfo = new GeoInfo();
                        // Only each item's point is kept, giving one location per item in protocol
                        // order.
                        geoInfo.location = CldModelUtil.convertShape2Latlng(item.xy);
                        geoCodeResult.getGeoInfos().add(geoInfo);
                    }
                }
                onGeoCodeSearchResult(geoCodeResult);
            }
        });
    }

    /**
     * 逆地理编码：位置(度)的地址
     */
    public void reverseGeoCode(LatLng location) {
        CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
        // The location is converted to engine units, and a null location becomes a null center.
        param.center = CldModelUtil.convertLatlng2Shape(location);
        CldKSearchAPI.reverseGeoCode(param, new CldKSearchAPI.ICldSearchResultListener() {
            public void onResult(int errCode, ProtSearch.SearchResult result) {
                if (destroyed)
                    return;
                CldReverseGeoCodeResult rgeoResult = new CldReverseGeoCodeResult();
                rgeoResult.errorCode = errCode;
                if (errCode != 0) {
                    rgeoResult.errorMsg = result.getErrorcode().desc;
                } else if (result.rgeo != null) {
                    rgeoResult.address = result.rgeo.address;
                    // Nearby places come back as PoiInfo with locations in degrees; a null list
                    // adds nothing.
                    rgeoResult.getPoiInfos().addAll(CldModelUtil.convertPois2Infos(result.rgeo.pois));
                }
                onReverseGeoCodeSearchResult(rgeoResult);
            }
        });
    }

    /**
     * 行政区检索：城市内的行政区名称，结果为其边界
     */
    public void searchDistrict(String city, String district) {
        CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
        param.city = city;
        param.keyword = district;
        // District search reuses the geoCode request, but boundaries come from item shapes rather
        // than from the point.
        CldKSearchAPI.geoCode(param, new CldKSearchAPI.ICldSearchResultListener() {
            public void onResult(int errCode, ProtSearch.SearchResult result) {
                if (destroyed)
                    return;
                DistrictResult districtResult = new DistrictResult();
                // On error the boundaries stay empty, but the error code still reaches the hook.
                if (errCode == 0 && result.geos != null) {
                    for (ProtGeo.GeoItem item : result.geos) {
                        if (item.shapes == null)
                            continue;
                        // Each inner point list becomes its own GeoShape, so an item with two
                        // lists of 50 points yields two shapes of 50 LatLngs each.
                        for (List<ProtCommon.GeoPoint> points : item.shapes) {
                            GeoShape shape = new GeoShape();
                            shape.latLngs = new ArrayList<LatLng>();
                            for (ProtCommon.GeoPoint point : points) {
                                shape.latLngs.add(CldModelUtil.convertShape2Latlng(point));
                            }
                            districtResult.getShapes().shapes.add(shape);
                        }
                    }
                }
                onDistrictSearchResult(errCode, districtResult);
            }
        });
    }

    /**
     * After this, results still in flight are discarded by the checks in the listeners.
     */
    public void destroy() {
        destroyed = true;
    }
}
