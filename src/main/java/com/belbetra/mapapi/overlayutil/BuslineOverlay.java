/*
 * Builds the map overlays for one bus line. setData turns each station into a Marker and the
 * line's waypoints into one textured MapPolyLine. addToMap then passes the line and markers as one
 * group to the CldHotSpotManager singleton under the "Busline" key. setData must run before
 * addToMap, because the marker list and the line both start out null. Station clicks reach the
 * shared clickListener, which calls onMarkerClick and then onBusStationClick with the marker's
 * position in the list; subclasses override these two hooks.
 */
package com.belbetra.mapapi.overlayutil;

import android.content.Context;
import android.text.TextUtils;

import com.belbetra.mapapi.map.Marker;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.SDKInitializer;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.Busline;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapPolyLine;
import com.belbetra.nv.map.overlay.listener.IOverlayOnClickListener;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 用于显示一条公交详细信息的覆盖物。
 */
public class BuslineOverlay extends OverlayManager {

    /**
     * Last line passed to setData; it is stored here but only read inside setData itself.
     */
    private Busline busline;
    private MapPolyLine polyLine;
    /**
     * Null until the first setData call, so getMarkers returns null before then; after that the
     * same list is cleared and refilled on each call.
     */
    private List<Marker> markers;

    /**
     * One listener instance is attached to every station marker, so clicks are told apart by
     * looking up the clicked marker in markers.
     */
    private IOverlayOnClickListener clickListener = new IOverlayOnClickListener() {

        @Override
        public boolean onClick(Overlay overlay, int viewId) {
            boolean overlayOnClick = false;
            if (overlay != null && overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                overlayOnClick = onMarkerClick(marker);
                if (markers != null) {
                    // indexOf returns -1 for a marker that is not in the current list, which skips
                    // the station hook and keeps the onMarkerClick result.
                    int index = markers.indexOf(marker);
                    if (index >= 0 && index < markers.size()) {
                        // When the marker is found, this return value replaces the onMarkerClick
                        // result, so onBusStationClick alone decides what is returned for listed
                        // stations.
                        overlayOnClick = onBusStationClick(index);
                    }
                }
            }
            return overlayOnClick;
        }
    };

    /**
     * 构造函数
     * 
     * @param context
     *            context
     */
    public BuslineOverlay(Context context) {
    }

    @Override
    public void addToMap() {
        // The line is added first, then the markers in station order.
        ArrayList<Overlay> hotListt = new ArrayList<Overlay>();
        if (polyLine != null) {
            hotListt.add(polyLine);
        }
        if (markers != null) {
            hotListt.addAll(markers);
        }
        String key = getKey();
        // getKey here always returns "Busline", so this fallback only applies to a subclass that
        // overrides getKey to return null or empty text.
        if (TextUtils.isEmpty(key)) {
            key = "OverLay";
        }
        CldHotSpotManager.getInstatnce().addHotSpotGroup(key,
                10, hotListt, true);
    }

    @Override
    public List<Marker> getMarkers() {
        return markers;
    }

    @Override
    protected String getKey() {
        return "Busline";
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
    public boolean onBusStationClick(int index) {
        return false;
    }

    public void setData(Busline busline) {
        this.busline = busline;
        if (markers == null) {
            markers = new ArrayList<Marker>();
        }
        // Called before clear() and before polyLine is nulled, so it runs while the previous
        // markers and line are still held.
        removeFromMap();
        markers.clear();
        polyLine = null;

        if (this.busline != null && this.busline.getBusStations() != null) {

            //标注公交站点
            List<BusStation> busPlatforms = this.busline.getBusStations();
            int size = busPlatforms.size();

            // i counts stations to pick the image. With 3 stations, i=0 takes the first branch,
            // i=2 (size-1) the second and i=1 the last. With a single station, i=0 matches the
            // first branch, so it gets the start style and never the end one.
            int i = 0;
            for (BusStation info : busPlatforms) {

                Marker marker = new Marker();
                marker.setPosition(info.location);
                /**起点图片 */
                if (i == 0) {
                    marker.setImageNdzResouceId(1066000);
                    marker.setAlignType(512);
                    marker.setzIndex(11);
                /**终点图片 */
                } else if (i == size - 1) {
                    marker.setImageNdzResouceId(1070000);
                    marker.setAlignType(512);
                    marker.setzIndex(11);
                } else {
                    /**公交站点图片 */
                    marker.setImageNdzResouceId(1848000);
                    marker.setAlignType(32);
                    marker.setzIndex(10);
                }
                // Records the image assigned just above as the marker's initial image.
                marker.setInitImage(marker.getImageDesc());

                /**添加标注监听器 */
                marker.setOnClickListener(clickListener);
                markers.add(marker);
                i++;
            }
            //标注线路
            List<LatLng> latLngs = this.busline.getWayPoints();
            // A null or empty waypoint list leaves polyLine null, so addToMap adds only the
            // markers.
            if (latLngs != null && latLngs.size() > 0) {
                polyLine = new MapPolyLine();
                /**公交线路图片 */
                polyLine.mTexture = 1841000; 
                ArrayList<HPDefine.HPWPoint> points = new ArrayList<HPDefine.HPWPoint>();
                for (LatLng latLng : latLngs) {
                    // Converted waypoints are kept local and never written back to the Busline.
                    latLng = SDKInitializer.CoordinateConvert.latLng2Cld(latLng);
                    HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                    // The cast truncates toward zero, so a converted value of 1234.9 is stored as
                    // 1234 and -12.7 as -12.
                    point.x = (long) latLng.longitude;
                    point.y = (long) latLng.latitude;
                    points.add(point);
                }
                polyLine.setCldWorldPoints(points);
            }
        }
    }
}
