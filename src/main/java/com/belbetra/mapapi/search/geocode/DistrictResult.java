/*
 * Holds the boundary shapes of a district search in a nested container whose public list starts
 * empty and is filled in place through getShapes.
 */
package com.belbetra.mapapi.search.geocode;

import com.belbetra.mapapi.model.GeoShape;

import java.util.ArrayList;
import java.util.List;

/**
 * 行政区检索结果：行政区的边界
 */
public class DistrictResult {
    private DistrictShapes shapes = new DistrictShapes();

    public DistrictShapes getShapes() {
        return shapes;
    }

    /** 边界列表 */
    public static class DistrictShapes {
        public List<GeoShape> shapes = new ArrayList<GeoShape>();
    }
}
