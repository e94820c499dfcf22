/*
 * Holds a single coordinate as a LatLng; the field starts as null.
 */
package com.belbetra.mapapi.model;

/**
 * 一个坐标点
 */
public class CoordinatePoint {
	public LatLng location;
}
