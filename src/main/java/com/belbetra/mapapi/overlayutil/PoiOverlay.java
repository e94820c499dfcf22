/*
 * Shows POI search results as map markers. setData creates one Marker per PoiInfo at its location,
 * using the icon from setIcon if one was set and a built-in resource otherwise. setIcon must be
 * called before setData to take effect, since the image is chosen only while markers are built.
 * Every marker shares clickListener, which calls onMarkerClick and then onPoiClick with the
 * marker's list index. Being abstract, the class is used through a subclass, which can override
 * these hooks.
 */
package com.belbetra.mapapi.overlayutil;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belbetra.mapapi.map.Marker;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.poi.PoiResult;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.map.overlay.listener.IOverlayOnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示POI信息的覆盖物覆写{@link #onMarkerClick(Marker)} 和 {@link #onPoiClick(int)}以处理覆盖物点击事件
 */
public abstract class PoiOverlay extends OverlayManager {

    /**
     * Returned unchanged by getPoiResult.
     */
    private PoiResult poiResult;
    /**
     * Null until the first setData call, so getMarkers returns null before then.
     */
    private List<Marker> markers;
    /**
     * Stays null until setIcon receives a non-null Drawable; after that one instance is reused and
     * given each new image.
     */
    private MarkImageDesc imageDesc;

    /**
     * 构造函数
     * 
     * @param context
     *            context
     */
    public PoiOverlay(Context context) {
    }

    public PoiResult getPoiResult() {
        return poiResult;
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
    public boolean onPoiClick(int index) {
        return false;
    }

    /**
     * 设置POI数据，该方法通过POIInfo的地理坐标为覆盖物定位
     * 
     * @param poiResult
     *            传入poi检索的返回结果
     */
    public void setData(PoiResult poiResult) {

        this.poiResult = poiResult;
        if (markers == null) {
            markers = new ArrayList<Marker>();
        }
        // Runs before clear(), while the previous markers are still held.
        removeFromMap();
        markers.clear();
        if (this.poiResult != null && this.poiResult.getPoiInfos() != null) {
            List<PoiInfo> poiInfos = this.poiResult.getPoiInfos();
            for (PoiInfo info : poiInfos) {
                Marker marker = new Marker();
                marker.setPosition(info.location);
                // The same imageDesc object is passed to every marker built in this call.
                if (imageDesc != null) {
                    marker.setImageDesc(imageDesc);
                } else {
                    marker.setImageNdzResouceId(1494000);
                }
                // Records the image chosen just above as the marker's initial image.
                marker.setInitImage(marker.getImageDesc());
                marker.setOnClickListener(clickListener);
                marker.setAlignType(512);
                marker.setzIndex(10);
                
                markers.add(marker);
            }
        }
    }

    public void setIcon(Drawable icon) {
        if (icon != null) {
            if (imageDesc == null) {
                imageDesc = new MarkImageDesc();
            }
            // The cast throws ClassCastException for any Drawable that is not a BitmapDrawable; a
            // null icon is ignored and the current image is kept.
            imageDesc.setImageData((BitmapDrawable) icon);
        }
    }

    private IOverlayOnClickListener clickListener = new IOverlayOnClickListener() {

        @Override
        public boolean onClick(Overlay overlay, int viewId) {
            boolean overlayOnClick = false;
            if (overlay != null && overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                overlayOnClick = onMarkerClick(marker);
                if (markers != null) {
                    int index = markers.indexOf(marker);
                    if (index >= 0 && index < markers.size()) {
                        // For a marker found in markers, this result replaces the onMarkerClick
                        // result, so onMarkerClick decides the returned value only for a marker
                        // not in the list, such as one left over from before a later setData.
                        overlayOnClick = onPoiClick(index);
                    }
                }

            }
            return overlayOnClick;
        }
    };

    @Override
    protected String getKey() {
        return "POI";
    }

    @Override
    public List<Marker> getMarkers() {
        return markers;
    }

}
