/*
 * Builds CldPoiInfo records from engine search hits: the first overload copies ID, name, address,
 * province and city and converts the engine point to degrees, and the second overload reuses it
 * and then recomputes the distance from a given center.
 */
package com.belbetra.mapapi.search;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.util.CoordinateConverter;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

/**
 * 引擎检索结果转为地点
 */
public class CldBeanUtil {

    /**
     * @param detail 是否详情，本结果只有名称、地址、位置和距离
     * @return 地点，距离为引擎检索中心到它的距离
     */
    public static CldSearchSpec.CldPoiInfo convertHppoi2PoiInfo(HPPOISearchAPI.HPPOI poi, HPSysEnv sysEnv,
            HPPOISearchAPI.HPPOIDescription description, boolean detail) {
        CldSearchSpec.CldPoiInfo info = new CldSearchSpec.CldPoiInfo();
        info.uid = description.ID;
        info.name = poi.Name;
        info.address = description.Address;
        HPDefine.HPString province = new HPDefine.HPString();
        HPDefine.HPString city = new HPDefine.HPString();
        HPDefine.HPString district = new HPDefine.HPString();
        // Province and city are filled only when the district lookup returns 0; otherwise they
        // stay null.
        if (sysEnv.getPOISearchAPI().getDistrictName(poi.DistrictID, province, city, district) == 0) {
            info.province = province.getData();
            info.city = city.getData();
        }
        // The engine point holds x as longitude and y as latitude, so they are swapped into
        // LatLng(lat, lon) order before conversion.
        info.location = CoordinateConverter.CldConverLatLng(new LatLng(poi.Point.y, poi.Point.x));
        info.distance = poi.Distance;
        return info;
    }

    /**
     * @param center 距离从这里(度)算起
     */
    public static CldSearchSpec.CldPoiInfo convertHppoi2PoiInfo(HPPOISearchAPI.HPPOI poi, HPSysEnv sysEnv,
            HPPOISearchAPI.HPPOIDescription description, boolean detail, LatLng center) {
        CldSearchSpec.CldPoiInfo info = convertHppoi2PoiInfo(poi, sysEnv, description, detail);
        if (center != null) {
            // The center is converted to engine units first, so both points given to getDistances
            // share one unit; all four values are truncated to int.
            LatLng cld = SDKInitializer.CoordinateConvert.latLng2Cld(center);
            info.distance = (int) CldSearchUtils.getDistances((int) poi.Point.x, (int) poi.Point.y,
                    (int) cld.longitude, (int) cld.latitude);
        }
        return info;
    }
}
