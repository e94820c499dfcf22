/*
 * A boundary stored as an ordered list of LatLng points.
 */
package com.belbetra.mapapi.model;

import java.util.List;

/**
 * 一条边界(度)
 */
public class GeoShape {
	public List<LatLng> latLngs;
}
