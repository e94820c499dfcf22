/*
 * Converts between search options, protocol structures of the cloud search module and the app's
 * model classes. Points go out by converting degrees to engine units and truncating to long, and
 * come back by swapping x/y into LatLng order and converting to degrees. The POI, bus line and bus
 * station converters all reuse these two point helpers, so a change to either point rule affects
 * every converted result.
 */
package com.belbetra.mapapi.search;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.Busline;
import com.belbetra.mapapi.search.poi.PoiBoundSearchOption;
import com.belbetra.mapapi.search.poi.PoiCitySearchOption;
import com.belbetra.mapapi.util.CoordinateConverter;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * 检索参数与云端协议结构之间的转换；经纬度为度，协议坐标为引擎单位
 */
public class CldModelUtil {

    /**
     * A null city option yields an option with only its defaults, page 0 and 10 per page.
     */
    public static CldPoiSearchOption convertCityOptin2PoiOption(PoiCitySearchOption cityOption) {
        CldPoiSearchOption option = new CldPoiSearchOption();
        if (cityOption != null) {
            option.city = cityOption.city;
            option.keyword = cityOption.keyword;
            option.pageNum = cityOption.pageNum;
            option.pageCapacity = cityOption.pageCapacity;
        }
        return option;
    }

    /**
     * Unlike the city variant there is no null check here, so boundOption must not be null.
     */
    public static CldPoiSearchOption convertBoundOptin2PoiOption(PoiBoundSearchOption boundOption) {
        CldPoiSearchOption option = new CldPoiSearchOption();
        // The bounds object is shared, not copied, so later changes to it show in both options.
        option.latLngBounds = boundOption.latLngBounds;
        option.keyword = boundOption.keyword;
        option.pageNum = boundOption.pageNum;
        option.pageCapacity = boundOption.pageCapacity;
        return option;
    }

    /**
     * Returns null for a null point; with engine units of 1/3600000 degree, a longitude of 116.4
     * degrees becomes x = 419040000.
     */
    public static ProtCommon.GeoPoint convertLatlng2Shape(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        LatLng cld = SDKInitializer.CoordinateConvert.latLng2Cld(latLng);
        ProtCommon.GeoPoint point = new ProtCommon.GeoPoint();
        // The cast truncates toward zero, dropping any fraction of an engine unit.
        point.x = (long) cld.longitude;
        point.y = (long) cld.latitude;
        return point;
    }

    /**
     * No null check, so point must not be null; protocol y is latitude and x is longitude, hence
     * the swap into LatLng(lat, lon).
     */
    public static LatLng convertShape2Latlng(ProtCommon.GeoPoint point) {
        return CoordinateConverter.CldConverLatLng(new LatLng(point.y, point.x));
    }

    /**
     * A null list gives null, and a null element gives a null entry because convertLatlng2Shape
     * passes null through.
     */
    public static List<ProtCommon.GeoPoint> convertLatLon2Points(List<LatLng> latLngs) {
        if (latLngs == null) {
            return null;
        }
        List<ProtCommon.GeoPoint> points = new ArrayList<ProtCommon.GeoPoint>();
        for (LatLng latLng : latLngs) {
            points.add(convertLatlng2Shape(latLng));
        }
        return points;
    }

    /**
     * Unlike convertLatLon2Points, a null list gives an empty list, never null.
     */
    public static List<PoiInfo> convertPois2Infos(List<ProtSpec.PoiSpec> pois) {
        List<PoiInfo> infos = new ArrayList<PoiInfo>();
        if (pois != null) {
            for (ProtSpec.PoiSpec poi : pois) {
                infos.add(convertPoi2Info(poi));
            }
        }
        return infos;
    }

    public static PoiInfo convertPoi2Info(ProtSpec.PoiSpec poi) {
        PoiInfo info = new PoiInfo();
        info.uid = poi.id;
        info.name = poi.name;
        info.address = poi.address;
        if (poi.pcd != null) {
            info.province = poi.pcd.province;
            info.city = poi.pcd.city;
        }
        // Without a protocol point the location stays null rather than becoming a zero point.
        if (poi.xy != null) {
            info.location = convertShape2Latlng(poi.xy);
        }
        info.distance = poi.distance;
        return info;
    }

    public static Busline convertBusLine(ProtSpec.BusLineSpec spec) {
        Busline busline = new Busline();
        busline.uid = spec.id;
        busline.name = spec.name;
        // Stations and shape points are appended to the lists Busline creates itself, keeping
        // protocol order; a missing protocol list leaves the matching list empty.
        if (spec.stations != null) {
            for (ProtSpec.BusStationSpec station : spec.stations) {
                busline.getBusStations().add(convertBusStation(station));
            }
        }
        if (spec.shape != null) {
            for (ProtCommon.GeoPoint point : spec.shape) {
                busline.getWayPoints().add(convertShape2Latlng(point));
            }
        }
        return busline;
    }

    public static BusStation convertBusStation(ProtSpec.BusStationSpec spec) {
        BusStation station = new BusStation();
        station.name = spec.name;
        station.location = convertShape2Latlng(spec.xy);
        return station;
    }
}
