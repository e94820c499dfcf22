package com.belbetra.mapapi.model;

/**
 * 地理编码结果中的一个地址
 */
public class GeoInfo {
	/** 位置(度) */
	public LatLng location;
}
