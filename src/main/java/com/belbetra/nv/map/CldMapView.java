/*
 * Android view backing the map. The constructor registers it with CldMapUpdater and marks the map
 * as created; detaching undoes both only if this is still the registered view. Each onDraw fills a
 * day or night background, draws surround elements through CldMapSurround in a fixed order, then
 * notifies the controller's map update listener. Size changes go to the engine map view, and short
 * taps go first to hot spots, then to custom marks.
 */
package com.belbetra.nv.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.belbetra.mapapi.frame.CldMapSurround;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.setting.CldRenderModeSetting;

import hmi.packages.HPSysEnv;

/**
 * 引擎绘制的地图视图：每帧先由引擎画地图（按日夜模式的底色），再画车标、路线标记等周边元素
 */
public class CldMapView extends View {

	private CldMapOptions mapOption = new CldMapOptions();
	private float downX, downY;

	public CldMapView(Context context) {
		super(context);
		CldMapUpdater.mapView = this;
		CldMapApi.isMapViewCreated = true;
	}

	public CldMapOptions getMapOption() {
		// Refreshes the stored object from the engine before returning it, so it reflects the
		// current angle and zoom.
		mapOption.angleView = CldMapApi.getMapAngleView();
		mapOption.zoomLevel = CldMapApi.getZoomLevel();
		return mapOption;
	}

	public void setMapOption(CldMapOptions option) {
		// Keeps the caller's object, so later getMapOption calls overwrite its fields.
		mapOption = option;
		CldMapApi.setMapAngleView(option.angleView);
		CldMapApi.setZoomLevel(option.zoomLevel);
		invalidate();
	}

	/**
	 * 引擎按视图的大小换算屏幕坐标与地图坐标
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Without this, the engine would keep converting screen and world coordinates with the
		// previous size.
		CldNvBaseEnv.getHpSysEnv().getMapView().setScreenSize(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Render mode 2 selects the dark background; every other mode gets the light one.
		canvas.drawColor(CldRenderModeSetting.getRenderMode() == 2 ? Color.rgb(0x1E, 0x2A, 0x3A)
				: Color.rgb(0xEE, 0xEB, 0xE3));
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		// The same handle, 0, is passed to each surround draw call.
		int hVSN = 0;
		CldMapSurround.drawRouteSymbol(sysEnv, hVSN);
		CldMapSurround.drawToDestLine(sysEnv, hVSN);
		CldMapSurround.drawSafeNaRoad(sysEnv, hVSN);
		CldMapSurround.drawLocCircle(sysEnv, hVSN);
		CldMapSurround.drawCarCircle(sysEnv, hVSN);
		CldMapSurround.drawCarIcon(sysEnv, hVSN);
		CldMapSurround.drawScale();
		CldMapController controller = CldMapController.getInstatnce();
		if (controller.mapUpdateListener != null) {
			controller.mapUpdateListener.onMapUpdate();
		}
	}

	/**
	 * 单击：先交给热点，再交给自定义标注做点击测试
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Consuming DOWN is required for the view to receive the matching UP.
			return true;
		case MotionEvent.ACTION_UP:
			// A tap counts only if the finger moved less than 10 pixels on each axis: moves of 4
			// and 7 count, a move of 12 does not.
			if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				// Custom marks are tested only when no hot spot handled the tap.
				if (!CldHotSpotManager.getInstatnce().onTap(x, y)) {
					CldCustomMarkManager.getInstatnce().onTap(x, y);
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A newer view may already have replaced this one; checking first keeps that view
		// registered.
		if (CldMapUpdater.mapView == this) {
			CldMapUpdater.mapView = null;
			CldMapApi.isMapViewCreated = false;
		}
	}
}
