/*
 * Marker overlay with a world position in engine units, an image description and an alignment type
 * defaulting to 32. isHit treats 512 as bottom-center anchoring and every other value as centered.
 */
package com.belbetra.nv.map.overlay.impl;

import com.belbetra.nv.map.overlay.Overlay;

import hmi.packages.HPDefine;

/**
 * 地图标注：世界坐标位置(引擎单位)、图片和对齐方式(32 中心，512 底边中点)
 */
public class MapMarker extends Overlay {

	/**
	 * With a null position, isHit never reports the marker as hit.
	 */
	private HPDefine.HPWPoint position;
	private MarkImageDesc imageDesc;
	private int alignType = 32;

	public MapMarker() {
	}

	public HPDefine.HPWPoint getPosition() {
		return position;
	}

	public void setPosition(HPDefine.HPWPoint position) {
		this.position = position;
	}

	public MarkImageDesc getImageDesc() {
		return imageDesc;
	}

	public void setImageDesc(MarkImageDesc imageDesc) {
		this.imageDesc = imageDesc;
	}

	public int getAlignType() {
		return alignType;
	}

	public void setAlignType(int alignType) {
		this.alignType = alignType;
	}
}
