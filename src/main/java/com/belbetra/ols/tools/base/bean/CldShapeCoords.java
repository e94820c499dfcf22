/*
 * Holds one x, y pair that can be set but not read within this class.
 */
package com.belbetra.ols.tools.base.bean;

/**
 * 坐标点
 */
public class CldShapeCoords {
	private long x;
	private long y;

	public void setX(long x) {
		this.x = x;
	}

	public void setY(long y) {
		this.y = y;
	}
}
