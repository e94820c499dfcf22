/*
 * Static helpers over the navigation engine's POI API: checking the pattern of K codes, looking up
 * category IDs for a keyword, measuring distance between engine points, and resolving district IDs
 * to names or to parent IDs.
 */
package com.belbetra.mapapi.search;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 检索工具：K码判断、分类编码、距离和行政区名称
 */
public class CldSearchUtils {
    /** 最近一次检索的ID，离线检索为"0" */
    public static String searchId;

    /**
     * K码：去掉空格后为9位字母和数字，且字母、数字都有
     */
    public static boolean isKcode(String keyword) {
        // Spaces are removed first; the two lookaheads need at least one digit and one letter,
        // case ignored, and the body needs exactly nine of them, so "ab12 cd345" passes while
        // "123456789" fails.
        return keyword != null && keyword.replaceAll(" ", "").matches("(?i)(?=.*[0-9])(?=.*[a-z])[0-9a-z]{9}");
    }

    /**
     * 名称含有关键字的POI分类的编码，没有时为空
     */
    public static List<HPDefine.HPLongResult> getCategoryIdList(String keyword) {
        List<HPDefine.HPLongResult> ids = new ArrayList<HPDefine.HPLongResult>();
        // Pre-filled holders give the engine up to 16 slots to write into; the loop below also
        // caps the count at 16 if the engine reports more.
        HPDefine.HPLongResult[] out = new HPDefine.HPLongResult[16];
        for (int i = 0; i < out.length; i++) {
            out[i] = new HPDefine.HPLongResult();
        }
        int num = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().getCategoryIDs(keyword, out);
        for (int i = 0; i < num && i < out.length; i++) {
            ids.add(out[i]);
        }
        return ids;
    }

    /**
     * 两个引擎坐标(1/3600000度)之间的距离(米)
     */
    public static double getDistances(int x1, int y1, int x2, int y2) {
        return new HPMathAPI().getLengthByMeter(x1, y1, x2, y2);
    }

    /**
     * 行政区所属的某一级行政区
     *
     * @param districtId 行政区编码
     * @param level 1省，2市，3区县
     * @return {该级行政区编码(Integer), 该级名称, 所在城市名称}，未知的行政区名称为空
     */
    public static Object[] getSingleDistrict(int districtId, int level) {
        // The level is cut from the decimal digits: for 110105, level 1 gives 110000, level 2
        // gives 110100, and any other level keeps 110105.
        int id = level == 1 ? districtId / 10000 * 10000 : level == 2 ? districtId / 100 * 100 : districtId;
        HPDefine.HPString province = new HPDefine.HPString();
        HPDefine.HPString city = new HPDefine.HPString();
        HPDefine.HPString district = new HPDefine.HPString();
        // Any nonzero return from the lookup counts as unknown, giving ID 0 and empty names.
        if (CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().getDistrictName(districtId, province, city, district) != 0) {
            return new Object[] { 0, "", "" };
        }
        String name = level == 1 ? province.getData() : level == 2 ? city.getData() : district.getData();
        return new Object[] { id, name, city.getData() };
    }

    /**
     * 行政区所在城市的编码，未知的行政区为0
     */
    public static long getCityId(HPSysEnv sysEnv, int districtId) {
        HPPOISearchAPI poiSearchAPI = sysEnv.getPOISearchAPI();
        HPDefine.HPString province = new HPDefine.HPString();
        HPDefine.HPString city = new HPDefine.HPString();
        HPDefine.HPString district = new HPDefine.HPString();
        if (poiSearchAPI.getDistrictName(districtId, province, city, district) != 0) {
            return 0;
        }
        // The city ID comes from arithmetic, and the lookup only serves as a validity check;
        // 110105 gives 110100.
        return districtId / 100 * 100;
    }
}
