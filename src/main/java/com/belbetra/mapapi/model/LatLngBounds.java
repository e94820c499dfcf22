/*
 * A rectangle given by its northeast and southwest corner points.
 */
package com.belbetra.mapapi.model;

/**
 * 矩形范围：东北角与西南角
 */
public class LatLngBounds {
	public LatLng northeast;
	public LatLng southwest;
}
