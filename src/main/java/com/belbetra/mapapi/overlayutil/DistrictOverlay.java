/*
 * Draws district boundaries. setData turns every GeoShape in a DistrictResult into its own
 * textured MapPolyLine. addToMap registers all of these lines as one group with CldHotSpotManager
 * under the "GeoShapes" key. zoomToSpan fits the map to the first shape. No markers are built, so
 * getMarkers returns null.
 */
package com.belbetra.mapapi.overlayutil;

import android.content.Context;
import android.text.TextUtils;

import com.belbetra.mapapi.map.Marker;
import com.belbetra.mapapi.model.GeoShape;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.SDKInitializer;
import com.belbetra.mapapi.search.geocode.DistrictResult;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapPolyLine;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 区划地理位置显示，包括行政区边界绘制
 */
public class DistrictOverlay extends OverlayManager {

    private DistrictResult districtResult;
    /**
     * Null until the first setData call, in which case addToMap registers an empty group; after
     * that the list is reused, cleared and refilled on each call.
     */
    private List<MapPolyLine> polyLines;

    /**
     * 构造函数
     * 
     * @param context
     *            context
     */
    public DistrictOverlay(Context context) {

    }

    @Override
    public void addToMap() {
        ArrayList<Overlay> hotListt = new ArrayList<Overlay>();
        if (polyLines != null) {
            hotListt.addAll(polyLines);
        }
        String key = getKey();
        if (TextUtils.isEmpty(key)) {
            key = "OverLay";
        }
        // Unlike BuslineOverlay, this call passes no trailing boolean argument.
        CldHotSpotManager.getInstatnce().addHotSpotGroup(key, 10, hotListt);
    }

    @Override
    public List<Marker> getMarkers() {
        return null;
    }

    @Override
    protected String getKey() {
        return "GeoShapes";
    }

    /**
     * 覆写此方法以改变默认点击覆盖物行为
     * 
     * @param marker
     *            被点击的marker
     * @return false 继续传递事件
     */
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * 覆写此方法以改变默认点击覆盖物行为
     * 
     * @param index
     *            被点击的覆盖物所在的覆盖物集合中的索引
     * @return false 继续传递事件
     */
    public boolean onBusPlatormClick(int index) {
        return false;
    }

    public void setData(DistrictResult result) {
        this.districtResult = result;
        if (polyLines == null) {
            polyLines = new ArrayList<MapPolyLine>();
        }
        // Runs before clear(), while the previous boundary lines are still in polyLines.
        removeFromMap();
        polyLines.clear();

        if (districtResult != null && districtResult.getShapes() != null) {
            List<GeoShape> shapes = districtResult.getShapes().shapes;
            if (shapes != null) {
                for (GeoShape shape : shapes) {
                    List<LatLng> latLngs = shape.latLngs;
                    // Shapes with no points are skipped, so polyLines can hold fewer entries than
                    // there are shapes, and a position in polyLines need not match the shape's
                    // position.
                    if (latLngs != null && latLngs.size() > 0) {
                        MapPolyLine polyLine = new MapPolyLine();
                        polyLine.mTexture = 1849000;
                        ArrayList<HPDefine.HPWPoint> points = new ArrayList<HPDefine.HPWPoint>();
                        for (LatLng latLng : latLngs) {
                            latLng = SDKInitializer.CoordinateConvert.latLng2Cld(latLng);
                            HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                            // The cast truncates, so a converted coordinate of 5678.6 is stored as
                            // 5678.
                            point.x = (long) latLng.longitude;
                            point.y = (long) latLng.latitude;
                            points.add(point);
                        }
                        polyLine.setCldWorldPoints(points);
                        polyLines.add(polyLine);
                    }
                }
            }
        }
    }

    @Override
    public void zoomToSpan() {
        if (districtResult != null && districtResult.getShapes() != null) {
            List<GeoShape> shapes = districtResult.getShapes().shapes;
            if (shapes != null && shapes.size() > 0) {
                // This reads districtResult directly, not polyLines. Only the first shape's points
                // are passed, so for a district with several shapes the view fits that one shape;
                // a null or empty point list there is passed on unchanged.
                List<LatLng> latLngs = shapes.get(0).latLngs;
                CldMapApi.zoomToSpan(latLngs);
            }

        }
    }
}
