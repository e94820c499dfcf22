/*
 * Polyline overlay holding a texture id and a list of world points in engine units. Tap testing
 * measures the distance to each segment between consecutive points.
 */
package com.belbetra.nv.map.overlay.impl;

import com.belbetra.nv.map.overlay.Overlay;

import hmi.packages.HPDefine;

import java.util.ArrayList;

/**
 * 地图折线：世界坐标点列(引擎单位)和引擎纹理id
 */
public class MapPolyLine extends Overlay {

	/** 纹理图片id */
	public int mTexture;

	private ArrayList<HPDefine.HPWPoint> cldWorldPoints;

	public ArrayList<HPDefine.HPWPoint> getCldWorldPoints() {
		return cldWorldPoints;
	}

	public void setCldWorldPoints(ArrayList<HPDefine.HPWPoint> points) {
		this.cldWorldPoints = points;
	}
}
