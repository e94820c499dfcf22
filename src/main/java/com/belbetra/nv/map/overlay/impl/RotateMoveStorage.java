/*
 * Holds the start and end locations of one marker rotate-move segment.
 */
package com.belbetra.nv.map.overlay.impl;

import com.belbetra.mapapi.model.LatLng;

/**
 * 标注旋转移动的一段：起点和终点
 */
public class RotateMoveStorage {

	public LatLng fromLocation;

	public LatLng toLocation;
}
