/*
 * Supports tap handling for markers and polylines. isHit projects an overlay's world coordinates
 * to screen pixels through CldCoordUtil and tests the tap point against a box or a line distance.
 * dispatchClick offers the hits to a manager-wide listener before each overlay's own listener.
 * loadBitmapFromView renders a view into an ARGB bitmap, measuring and laying it out first if it
 * has no size.
 */
package com.belbetra.nv.map.overlay.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.listener.IOverlayListener;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 覆盖物工具：View转图片，以及按屏幕坐标点击命中和分发(引擎不绘制，位置用CldCoordUtil投影)
 */
public class OverlayUtils {

	/** 引擎图片大小不可知时的命中框边长(像素) */
	static final int HIT_SIZE = 48;
	/** 折线的命中距离(像素) */
	static final int HIT_LINE = 16;

	public static Bitmap loadBitmapFromView(View v) {
		if (v.getMeasuredWidth() <= 0 || v.getMeasuredHeight() <= 0) {
			// UNSPECIFIED lets the view take its natural size.
			int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			v.measure(spec, spec);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		}
		// Both sizes are raised to at least 1 because createBitmap rejects zero dimensions.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getMeasuredWidth()),
				Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 屏幕点(x,y)是否落在覆盖物上：标注看图片框，折线看到各段的距离
	 */
	static boolean isHit(Overlay overlay, int x, int y) {
		if (overlay instanceof MapMarker) {
			MapMarker marker = (MapMarker) overlay;
			HPDefine.HPWPoint pos = marker.getPosition();
			HPDefine.HPPoint p = pos == null ? null : CldCoordUtil.world2Screen(pos.x, pos.y);
			if (p == null) {
				return false;
			}
			// Other image types, including engine image ids, use a 48-pixel square.
			int w = HIT_SIZE;
			int h = HIT_SIZE;
			Object data = marker.getImageDesc() == null ? null : marker.getImageDesc().getImageData();
			if (data instanceof BitmapDrawable) {
				w = ((BitmapDrawable) data).getIntrinsicWidth();
				h = ((BitmapDrawable) data).getIntrinsicHeight();
			} else if (data instanceof View) {
				View v = (View) data;
				if (v.getMeasuredWidth() <= 0) {
					int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					v.measure(spec, spec);
				}
				w = v.getMeasuredWidth();
				h = v.getMeasuredHeight();
			}
			int left = p.x - w / 2;
			// With 512 the box sits above the anchor. Example: anchor (100, 200) and a 40 × 30
			// image give left 80 and top 170; otherwise the box is centered on the anchor.
			int top = marker.getAlignType() == 512 ? p.y - h : p.y - h / 2;
			// Left and top edges are inclusive, right and bottom edges exclusive.
			return x >= left && x < left + w && y >= top && y < top + h;
		}
		if (overlay instanceof MapPolyLine) {
			List<HPDefine.HPWPoint> points = ((MapPolyLine) overlay).getCldWorldPoints();
			HPDefine.HPPoint last = null;
			for (int i = 0; points != null && i < points.size(); i++) {
				HPDefine.HPPoint p = CldCoordUtil.world2Screen(points.get(i).x, points.get(i).y);
				// A previous point is required, so a polyline with fewer than two points is never
				// hit.
				if (p != null && last != null && distance(x, y, last.x, last.y, p.x, p.y) <= HIT_LINE) {
					return true;
				}
				last = p;
			}
		}
		return false;
	}

	/** 点到线段的距离 */
	private static double distance(int x, int y, int x1, int y1, int x2, int y2) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		double len = dx * dx + dy * dy;
		// t is the projection clamped to 0–1 so the nearest point stays on the segment. Example:
		// tap (5, 5) against segment (0, 0)–(10, 0) gives t = 0.5 and distance 5. A zero-length
		// segment measures to its endpoint.
		double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - x1) * dx + (y - y1) * dy) / len));
		return Math.hypot(x - (x1 + t * dx), y - (y1 + t * dy));
	}

	/**
	 * 点中的覆盖物先交给管理器的全局监听，未处理再依次交给各覆盖物的点击监听
	 *
	 * @return 是否已处理
	 */
	static boolean dispatchClick(IOverlayListener listener, ArrayList<Overlay> hits) {
		if (hits.isEmpty()) {
			return false;
		}
		// A true return from the manager listener ends dispatch. Otherwise hits are offered in
		// order until one listener returns true.
		if (listener != null && listener.onClick(hits)) {
			return true;
		}
		for (Overlay overlay : hits) {
			if (overlay.getOnClickListener() != null
					&& overlay.getOnClickListener().onClick(overlay, View.NO_ID)) {
				return true;
			}
		}
		return false;
	}
}
