package com.belbetra.nv.map;

/**
 * 地图显示选项（视角、比例尺），由 CldMapView 取出和应用
 */
public class CldMapOptions {
	public int angleView;
	public int zoomLevel;
}
