/*
 * Holds six visibility flags for map UI elements, all true by default. Each setter stores its
 * flag, then pushes it out and returns this for chaining. The precision circle and direction
 * picture go to static CldMapSurround setters, while the other four go through mapView only when
 * it is non-null. onResume replays every stored flag so the shown state matches the fields.
 */
package com.belbetra.mapapi.map;

import com.belbetra.mapapi.frame.CldMapSurround;

public class UiSetting {

	/**
	 * When this is null, the four view-based setters only record their flag.
	 */
	private MapView mapView;
	
	/**
	 * These flags are package-private, so same-package code can change them without pushing;
	 * onResume then applies them.
	 */
	boolean showPrecisionCircle = true;
	boolean showDirectionPic = true;
	boolean showZoomControl = true; 
	boolean showScaleView = true;
	boolean showLocationIcon = true;
	boolean showCompassView = true;

	
	
	UiSetting(MapView mapView) {
		this.mapView = mapView;
	}

	
	/**
	 * 精准圈是否可见
	 * @return
	 */
	public boolean isShowPrecisionCircle() {
		return showPrecisionCircle;
	}

	/**
	 * 设置精准圈是否可见
	 * @param isVisible
	 */
	public UiSetting showPrecisionCircle(boolean isVisible) {
		showPrecisionCircle = isVisible;
		// The static call runs even when mapView is null.
		CldMapSurround.setShowPrecisionCircle(showPrecisionCircle);
		return this;
	}
	
	/**
	 * 方向图片是否显示
	 * @return
	 */
	public boolean isShowDirectionPic() {
		return showDirectionPic;
	}

	/**
	 * 设置方向图片是否显示
	 * @param isShow
	 */
	public UiSetting showDirectionPic(boolean isShow) {
		showDirectionPic = isShow;
		CldMapSurround.setShowDirectionPic(showDirectionPic);
		return this;
	}
	
	/**
	 * 缩放控制键是否可见
	 * @return
	 */
	public boolean isShowZoomControl() {
		return showZoomControl;
	}

	/**
	 * 设置缩放控制键是否可见
	 * @param isShow
	 */
	public UiSetting showZoomControl(boolean isShow) {
		showZoomControl = isShow;
		if(mapView!=null){
			mapView.showZoomControls(showZoomControl);	
		}
		return this;
	}
	
	/**
	 * 比例尺是否可见
	 * @return
	 */
	public boolean isShowScaleView() {
		return showScaleView;
	}

	/**
	 * 设置比例尺是否可见
	 * @param isShow
	 */
	public UiSetting showScaleView(boolean isShow) {
		showScaleView = isShow;
		if(mapView!=null){
			mapView.showScaleControl(showScaleView);	
		}
		return this;
	}
	
	
	/**
	 * 定位位置点是否可见
	 * @return
	 */
	public boolean isShowLocationIcon() {
		return showLocationIcon;
	}

	/**
	 * 设置定位位置点是否可见
	 * @param isShow
	 * @return
	 */
	public UiSetting showLocationIcon(boolean isShow) {
		showLocationIcon = isShow;
		if(mapView!=null){
			mapView.getMap().setLocationIconEnabled(showLocationIcon);
			// update() is called after each change of the location icon setting.
			mapView.getMap().update();			
		}
		return this;
	}


	
	/**
	 * 指南针是否可见
	 * @return
	 */
	public boolean isShowCompassView() {
		return showCompassView;
	}

	/**
	 * 设置指南针是否可见
	 * @param isShow
	 * @return
	 */
	public UiSetting showCompassView(boolean isShow) {
		showCompassView = isShow;
		if(mapView!=null){
			mapView.showCompassControls(showCompassView);
		}
		return this;
	}
	

	void onResume(){
		// Each call passes its own current field, so the values stay the same; the chain only
		// re-applies them, including one map update from showLocationIcon.
		showCompassView(showCompassView)
		.showDirectionPic(showDirectionPic)
		.showLocationIcon(showLocationIcon)
		.showPrecisionCircle(showPrecisionCircle)
		.showScaleView(showScaleView)
		.showZoomControl(showZoomControl);
	}

}
