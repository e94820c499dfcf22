package com.belbetra.mapapi.map;

import android.os.Bundle;

import com.belbetra.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions extends OverlayOptions {

	private int fillColor;
	private int borderColor;
	private int borderWidth;
	
	/**
	 * Created eagerly, so getPoints never returns null.
	 */
	private List<LatLng> points = new ArrayList<LatLng>();
	
	/**
	 * 设置多边形所在位置
	 *
	 * @param position
	 * @return this
	 */
	public PolygonOptions position(LatLng position) {
		this.location = position;
		return this;
	}
	
	/**
	 * 获取多边形的填充颜色
	 *
	 * @return fillColor
	 */
	public int getFillColor() {
		return fillColor;
	}

	/**
	 * 设置多边形的填充颜色
	 *
	 * @param fillColor
	 * @return this
	 */
	public PolygonOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	/**
	 * 获取多边形边的颜色
	 *
	 * @return borderColor
	 */
	public int getBorderColor() {
		return borderColor;
	}

	/**
	 * 设置多边形边的颜色
	 *
	 * @param borderColor
	 * @return this
	 */
	public PolygonOptions borderColor(int borderColor) {
		this.borderColor = borderColor;
		return this;
	}

	/**
	 * 获取多边形边的宽度
	 *
	 * @return borderWidth
	 */
	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * 设置多边形边的宽度
	 *
	 * @param borderWidth
	 * @return this
	 */
	public PolygonOptions borderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		return this;
	}

	/**
	 * 获取多边形边的顶点
	 * @return points
	 */
	public List<LatLng> getPoints() {
		// Returns the internal list itself, so changes made by the caller alter the polygon.
		return points;
	}
	
	/**
	 * 设置多边形的顶点
	 * @param points
	 * @return this
	 */
	public PolygonOptions points(List<LatLng> points) {
		// A null list keeps the current vertices. Otherwise they are replaced by a copy of the
		// given ones.
		if (points != null) {
			this.points.clear();
			this.points.addAll(points);
		}
		return this;
	}

	
	@Override
	public PolygonOptions zIndex(int zIndex) {
		this.zLevel = zIndex;
		return this;
	}
	
	@Override
	public PolygonOptions extraInfo(Bundle extraInfo) {
		this.extras = extraInfo;
		return this;
	}
	
}
