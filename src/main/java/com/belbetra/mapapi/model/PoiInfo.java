/*
 * One place from a search result, with plain public fields that the result converters fill.
 */
package com.belbetra.mapapi.model;

/**
 * 检索结果中的一个地点
 */
public class PoiInfo {
	/** 地点ID，POI详情检索用 */
	public String uid;
	public String name;
	public String address;
	public String province;
	public String city;
	/** 位置(度) */
	public LatLng location;
	/** 距检索中心的距离(米) */
	public int distance;
}
