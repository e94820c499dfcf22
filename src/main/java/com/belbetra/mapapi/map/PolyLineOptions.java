package com.belbetra.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;

import com.belbetra.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于在地图上添加线的参数
 */
public class PolyLineOptions extends OverlayOptions {

	public static final int DOTTEDLINE_WIDTH = 10;
	public static final int COLORLINE_WIDTH = 20;
	private boolean dottedLine;
	private int color;
	private int width;
	/**
	 * Stays null until points() is first called, so getPoints can return null.
	 */
	private List<LatLng> points;

	/**
	 * 设置折线的颜色参数
	 * 
	 * @param color
	 *            the color to set
	 * @return this
	 */
	public PolyLineOptions color(int color) {
		this.color = color;
		return this;
	}

	/**
	 * 设置折线是否为虚线
	 * 
	 * @param isdotLine
	 *            是否为虚线
	 * @return this
	 */
	public PolyLineOptions dottedLine(boolean isdotLine) {
		dottedLine = isdotLine;
		return this;
	}

	/**
	 * 创建可展示纹理
	 * 
	 * @param drawColor
	 *            填充颜色
	 * @return 可显示bitmap
	 */
	public Object createTexture(int drawColor, int width, int height) {

		// Fills every pixel with drawColor. The pixel array holds width * height ints, e.g. 10 x
		// 20 takes 200. The result is a Bitmap returned as Object.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		int[] pix = new int[width * height];

		for (int k = 0; k < height; k++) {
			for (int j = 0; j < width; j++) {
				int index = k * width + j;
				pix[index] = drawColor;
			}
		}
		bitmap.setPixels(pix, 0, width, 0, 0, width, height);

		return bitmap;
	}

	/**
	 * 拼接两个Bitmap
	 * 
	 * @param first
	 * @param second
	 * @return 拼接后的Bitmap，任一参数为null时返回null
	 */
	public Bitmap combineBitmap(Bitmap first, Bitmap second) {
		// Places second to the right of first. The result has the summed width and the larger
		// height, e.g. 30x10 and 20x40 give 50x40, and the area below the shorter image stays
		// transparent.
		if (first == null || second == null) {
			return null;
		}
		int width = first.getWidth();
		int height = first.getHeight();
		int width2 = second.getWidth();
		int height2 = second.getHeight();
		Bitmap newBitmap = Bitmap.createBitmap(width + width2, Math.max(height, height2),
				Bitmap.Config.ARGB_8888);
		// 创建一块显示区域
		Canvas mCanvas = new Canvas(newBitmap);
		// 往位图中画入第一张图片
		mCanvas.drawBitmap(first, 0, 0, null);
		// 往位图中画入第二张图片
		mCanvas.drawBitmap(second, width, 0, null);
		mCanvas.save(Canvas.ALL_SAVE_FLAG);
		mCanvas.restore();
		return newBitmap;
	}

	/**
	 * 设置折线的点列表参数
	 * 
	 * @param points
	 *            点的经纬度坐标数组
	 * @return this
	 */
	public PolyLineOptions points(List<LatLng> points) {
		// Copies into an internal list, so later changes to the argument do not affect the line. A
		// null argument leaves the line with no points.
		if (this.points == null) {
			this.points = new ArrayList<LatLng>();
		}
		this.points.clear();
		if (points != null) {
			this.points.addAll(points);
		}
		return this;
	}

	/**
	 * 设置折线的宽度，单位：像素
	 * 
	 * @param width
	 *            the width to set
	 * @return this
	 */
	public PolyLineOptions width(int width) {
		this.width = width;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PolyLineOptions zIndex(int index) {
		this.zLevel = index;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PolyLineOptions extraInfo(Bundle extraInfo) {
		this.extras = extraInfo;
		return this;
	}

	/**
	 * 获取折线的颜色
	 * 
	 * @return the color
	 */
	public int getColor() {
		return color;
	}

	/**
	 * 获取折线的点列表
	 * 
	 * @return the points
	 */
	public List<LatLng> getPoints() {
		return points;
	}

	/**
	 * 获取折线的宽度
	 * 
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	public boolean isDottedLine() {
		return dottedLine;
	}

}
