/*
 * Compound view: an engine CldMapView fills the layout, with a scale bar at bottom-left, zoom
 * buttons at bottom-right and a red 北 compass label at top-left. The constructor registers
 * scaleHandler with CldMapSurround. Message 1000 on that handler redraws the scale bar and
 * counter-rotates the compass to follow the map. Each show* method switches one control between
 * VISIBLE and GONE, and onResume hands re-application of these settings to UiSetting.
 */
package com.belbetra.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.belbetra.mapapi.frame.CldMapSurround;
import com.belbetra.mapapi.view.ScaleView;
import com.belbetra.navisdk.utils.CldModeUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapView;

/**
 * 地图控件：引擎地图视图上叠加比例尺、缩放按钮和指南针
 */
public class MapView extends RelativeLayout {

	private CldMapView cldMapView;
	private ScaleView scaleView;
	private ZoomControls zoomControls;
	private TextView compassView;
	private CldMap map;
	private UiSetting uiSetting;

	/**
	 * CldMapSurround.drawScale() 发来 1000 时重画比例尺
	 */
	private Handler scaleHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The handler runs on the main looper, so the views are touched on the UI thread
			// wherever the message was sent; other codes are ignored.
			if (msg.what == 1000) {
				scaleView.invalidate();
				// The angle is negated so the label keeps pointing north. For example, a map
				// rotated 30° turns the label by -30°.
				compassView.setRotation(-CldNvBaseEnv.getHpSysEnv().getMapView().getRotationAngle());
			}
		}
	};

	public MapView(Context context) {
		super(context);
		// Added first, so it is drawn under every control added after it.
		cldMapView = new CldMapView(context);
		addView(cldMapView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		scaleView = new ScaleView(context, new CldMapSurround.ScalDrawner());
		// 120 by 30 dp, converted to pixels by CldModeUtils.
		LayoutParams scaleLp = new LayoutParams(CldModeUtils.dip2px(120), CldModeUtils.dip2px(30));
		scaleLp.addRule(ALIGN_PARENT_LEFT);
		scaleLp.addRule(ALIGN_PARENT_BOTTOM);
		addView(scaleView, scaleLp);

		zoomControls = new ZoomControls(context);
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zoom-in sets the engine level one lower and zoom-out sets it one higher. For
				// example, level 10 becomes 9 on zoom-in.
				CldMapApi.setZoomLevel(CldMapApi.getZoomLevel() - 1);
			}
		});
		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CldMapApi.setZoomLevel(CldMapApi.getZoomLevel() + 1);
			}
		});
		LayoutParams zoomLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		zoomLp.addRule(ALIGN_PARENT_RIGHT);
		zoomLp.addRule(ALIGN_PARENT_BOTTOM);
		addView(zoomControls, zoomLp);

		compassView = new TextView(context);
		compassView.setText("北");
		compassView.setTextColor(Color.RED);
		compassView.setGravity(Gravity.CENTER);
		LayoutParams compassLp = new LayoutParams(CldModeUtils.dip2px(32), CldModeUtils.dip2px(32));
		compassLp.addRule(ALIGN_PARENT_LEFT);
		compassLp.addRule(ALIGN_PARENT_TOP);
		addView(compassView, compassLp);

		// Registered only after scaleView and compassView exist, because the handler uses both.
		CldMapSurround.setUpdateHandler(scaleHandler);
		map = new CldMap(this);
		uiSetting = new UiSetting(this);
	}

	public CldMap getMap() {
		return map;
	}

	public void showZoomControls(boolean isShow) {
		// GONE also removes the control from layout, unlike INVISIBLE.
		zoomControls.setVisibility(isShow ? VISIBLE : GONE);
	}

	public void showScaleControl(boolean isShow) {
		scaleView.setVisibility(isShow ? VISIBLE : GONE);
	}

	public void showCompassControls(boolean isShow) {
		compassView.setVisibility(isShow ? VISIBLE : GONE);
	}

	/**
	 * 界面恢复时重新应用各控件的显示设置
	 */
	public void onResume() {
		uiSetting.onResume();
	}
}
