package com.belbetra.mapapi.map;

import android.os.Bundle;

import com.belbetra.mapapi.model.LatLng;

/**
 * Builder for a circle overlay; each setter returns this so calls can be chained. Both colors
 * start at 0 unless set.
 */
public class CircleOptions extends OverlayOptions {
	// 圆的半径
	private int radius = 0;
	// 填充颜色
	private int fillColor;
	// 圆边线宽度
	private int borderWidth = 0;
	// 圆边框颜色
	private int borderColor;
	// 圆形覆盖物在底图上的圆滑度
	protected int smoothLevel = 0;

	/**
	 * 
	 * 设置圆的圆心位置，地理坐标
	 * 
	 * @param center
	 *            : 圆的圆心位置，地理坐标
	 * @return 该CircleOptions对象
	 */
	public CircleOptions position(LatLng center) {
		// The center goes into the inherited position field without a null check.
		this.position = center;
		return this;
	}

	/**
	 * 圆的半径
	 * 
	 * @return radius 圆的半径
	 */
	public int getRadius() {
		return this.radius;
	}

	/**
	 * 
	 * 设置圆的半径
	 * 
	 * @param radius
	 *            : 圆的半径
	 * @return 该CircleOptions对象
	 */
	public CircleOptions radius(int radius) {
		// Stored as given with no range check, so zero or negative values pass through.
		this.radius = radius;
		return this;
	}

	/**
	 * 填充颜色
	 * 
	 * @return fillColor 填充颜色
	 */
	public int getFillColor() {
		return this.fillColor;
	}

	/**
	 * 
	 * 设置填充颜色
	 * 
	 * @param fillColor
	 *            : 填充颜色
	 * @return 该CircleOptions对象
	 */
	public CircleOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	/**
	 * 边线宽度，默认为0
	 * 
	 * @return borderWidth 边线宽度，默认为0
	 */
	public int getBorderWidth() {
		return this.borderWidth;
	}

	/**
	 * 
	 * 设置边线宽度，默认为0
	 * 
	 * @param width
	 *            : 边线宽度，默认为0
	 * @return 该CircleOptions对象
	 */
	public CircleOptions borderWidth(int width) {
		this.borderWidth = width;
		return this;
	}

	/**
	 * 边线颜色
	 * 
	 * @return borderColor 边线颜色
	 */
	public int getBorderColor() {
		return this.borderColor;
	}

	/**
	 * 
	 * 设置边线颜色
	 * 
	 * @param color
	 *            : 边线颜色
	 * @return 该CircleOptions对象
	 */
	public CircleOptions borderColor(int color) {
		this.borderColor = color;
		return this;
	}

	/**
	 * 圆在底图上的圆滑度等级
	 * @return  smoothLevel 圆滑度等级
	 */
	public int getSmoothLevel() {
		return this.smoothLevel;
	}
	
	/**
	 * 
	 * 设置圆在底图上的圆滑度等级
	 * 
	 * @param smoothLevel:
	 *            圆滑度等级
	 * @return 该CircleOptions对象
	 */
	public CircleOptions smoothLevel(int smoothLevel) {
		this.smoothLevel = smoothLevel;
		return this;
	}
	
	/**
	 * 
	 * 设置Overlay的zIndex
	 * 
	 * @param zIndex
	 *            : Overlay的zIndex
	 * @return 该CircleOptions对象
	 */
	@Override
	public CircleOptions zIndex(int zIndex) {
		// Overrides with a CircleOptions return type so a chain can continue with the circle
		// setters after zIndex.
		this.zIndex = zIndex;
		return this;
	}

	/**
	 * 
	 * 设置Overlay的自定义信息
	 * 
	 * @param arg
	 *            : Bundle对象
	 * @return 该CircleOptions对象
	 */
	@Override
	public CircleOptions extraInfo(Bundle arg) {
		// The given Bundle is stored as is, including null.
		this.extraInfo = arg;
		return this;
	}
}
