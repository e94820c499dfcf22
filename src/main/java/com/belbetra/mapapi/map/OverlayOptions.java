/*
 * Subclasses implement zIndex and extraInfo as chained setters that return the options object.
 * Each subclass writes to whichever of the two field sets its kind uses.
 */
package com.belbetra.mapapi.map;

import android.os.Bundle;

import com.belbetra.mapapi.model.LatLng;

/**
 * 覆盖物参数基类。标注、文字、折线和多边形写入位置location、层级zLevel、扩展信息extras；圆写入position、zIndex、extraInfo
 */
public abstract class OverlayOptions {

	/** 位置 */
	protected LatLng location;
	/** 层级 */
	protected int zLevel;
	/** 扩展信息 */
	protected Bundle extras;

	protected LatLng position;
	protected int zIndex;
	protected Bundle extraInfo;

	/**
	 * 设置覆盖物的层级
	 */
	public abstract OverlayOptions zIndex(int zIndex);

	/**
	 * 设置覆盖物的扩展信息
	 */
	public abstract OverlayOptions extraInfo(Bundle extraInfo);
}
