/*
 * Builds the navigation screen from a layout looked up by name, registers itself as a guidance
 * observer, and starts real or simulated guidance in its constructor. Guidance updates come in
 * through update and are posted to the UI thread, where guide info refreshes remaining distance,
 * time, HUD text and the traffic bar, and a Bundle forces a traffic refresh. stopNavi, reached
 * from the stop button or on arrival, runs its teardown at most once and makes queued updates
 * return early. The host must forward onResume and onPause; in simulated mode they also resume and
 * pause the simulator.
 */
package com.belbetra.navisdk.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbetra.mapapi.map.MapView;
import com.belbetra.mapapi.util.ReflectResource;
import com.belbetra.mapapi.util.ReflectResource.ResourcesType;
import com.belbetra.navisdk.CldNaviManager;
import com.belbetra.navisdk.utils.CldDataFromat;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.guide.guider.CldGuiderType;
import com.belbetra.nv.guide.observer.GuideObserverManager;
import com.belbetra.nv.guide.simulate.CldSimulate;
import com.belbetra.nv.guide.simulate.SimulateSpeed;

import hmi.packages.HPGuidanceAPI;

import java.util.Observable;
import java.util.Observer;

/**
 * 导航界面：地图、剩余距离和时间、路况条、HUD，以及设置、退出（模拟导航时还有调速）按钮。
 * 诱导信息按更新间隔刷新；模拟导航由本界面启动和停止引擎模拟器。到达终点后结束导航。
 */
public class CldNavigorView extends BaseNavigorView implements Observer {

	/**
	 * Fixed at construction; selects the guider type and whether the simulator and speed button
	 * are used.
	 */
	private final boolean isReal;
	private MapView mapView;
	private TextView remainDisView;
	private TextView remainTimeView;
	private CldMirrorView hudView;
	private TextView hudDisView;
	private CldTrafficLightView trafficLightView;
	/**
	 * Set only once the stop listener allows it; guards against repeated stops and against updates
	 * posted before the stop.
	 */
	private boolean isStopped = false;

	public CldNavigorView(Context context, boolean isReal) {
		super(context);
		this.isReal = isReal;
		ReflectResource resources = new ReflectResource(context);
		// Looked up by name; if the layout is missing, its id is 0 and inflation throws.
		View rootView = resources.getResLayoutView(context, "navisdk_navigator", ResourcesType.LAYOUT);
		addView(rootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// The navigation manager creates the map view, which is then added into the map_container
		// frame.
		mapView = CldNaviManager.getInstance().createNMapView(context);
		((FrameLayout) resources.getResWidgetView(rootView, "map_container", ResourcesType.ID)).addView(mapView);
		remainDisView = (TextView) resources.getResWidgetView(rootView, "tv_remain_dis", ResourcesType.ID);
		remainTimeView = (TextView) resources.getResWidgetView(rootView, "tv_remain_time", ResourcesType.ID);
		hudView = (CldMirrorView) resources.getResWidgetView(rootView, "hud_mirror", ResourcesType.ID);
		hudDisView = (TextView) resources.getResWidgetView(rootView, "tv_hud_dis", ResourcesType.ID);
		hudView.setOnMirrorDrawListener(new CldMirrorView.MirrorDrawListener() {
			@Override
			public void draw(Canvas canvas, RelativeLayout view) {
				// 挡风玻璃反射：上下翻转
				canvas.save();
				// Scaling by -1 about the view's center flips it vertically in place; with height
				// 200 the pivot is y=100, so a point at y=20 is drawn at y=180.
				canvas.scale(1, -1, view.getWidth() / 2f, view.getHeight() / 2f);
				((CldMirrorView) view).superDraw(canvas);
				// Restoring undoes the flip so later drawing on the same canvas is unaffected.
				canvas.restore();
			}
		});
		hudView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the HUD hides it; it becomes visible again only through the settings'
				// enter-HUD callback.
				hudView.setVisibility(GONE);
			}
		});

		((Button) resources.getResWidgetView(rootView, "btn_setting", ResourcesType.ID))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new settings screen is created on each click, and its enter-HUD
						// callback shows the HUD again.
						NaviSetting.create(getContext()).setEnterHudListener(new NaviSetting.OnEnterHudListener() {
							@Override
							public void OnEnterHud() {
								hudView.setVisibility(VISIBLE);
							}
						});
					}
				});
		((Button) resources.getResWidgetView(rootView, "btn_stop", ResourcesType.ID))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The stop button uses the same path as arrival, so the stop listener can
						// veto either one.
						stopNavi();
					}
				});
		Button speedButton = (Button) resources.getResWidgetView(rootView, "btn_speed", ResourcesType.ID);
		// The speed button is shown only in simulated mode.
		speedButton.setVisibility(isReal ? GONE : VISIBLE);
		speedButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 逐档加速，最快后回到最慢
				SimulateSpeed[] levels = SimulateSpeed.values();
				SimulateSpeed cur = CldSimulate.getInstance().getSpeedLevel();
				// Adding one to the ordinal and taking the remainder wraps from the fastest level
				// back to the slowest; with four levels, ordinal 3 goes to 0.
				CldSimulate.getInstance().setSpeedLevel(levels[(cur.ordinal() + 1) % levels.length]);
			}
		});

		trafficLightView = new CldTrafficLightView(rootView, resources);

		// Registering before startGuide means updates issued as guidance starts can already reach
		// this view.
		GuideObserverManager.getInstance().addObserver(this);
		GuideRouteInfoManager.startGuide(isReal ? CldGuiderType.REAL : CldGuiderType.SIMULATE);
		if (!isReal) {
			// 诱导每次刷新时模拟器前进一步
			CldSimulate.getInstance().start();
		}
		trafficLightView.setVisible(true);
	}

	public void onResume() {
		// The map view resumes in both modes, while the simulator resumes only in simulated mode.
		mapView.onResume();
		if (!isReal) {
			CldSimulate.getInstance().resume();
		}
	}

	public void onPause() {
		if (!isReal) {
			CldSimulate.getInstance().pause();
		}
	}

	@Override
	public void update(Observable observable, final Object data) {
		// post moves the work onto the UI thread, since the text views may only be changed there.
		post(new Runnable() {
			@Override
			public void run() {
				// This is checked inside the runnable because updates posted before stopNavi can
				// still run after it.
				if (isStopped) {
					return;
				}
				if (data instanceof HPGuidanceAPI.HPGDInfo) {
					onGuideInfo((HPGuidanceAPI.HPGDInfo) data);
				} else if (data instanceof Bundle) {
					// 偏航重算成功，路况条按新路线重取
					trafficLightView.forceRefreshTraffic();
				}
			}
		});
	}

	private void onGuideInfo(HPGuidanceAPI.HPGDInfo info) {
		// The distance is formatted once and used for both the remaining-distance text and the
		// HUD.
		String dis = CldDataFromat.formateDis(info.lRemDistance);
		remainDisView.setText("剩余 " + dis);
		remainTimeView.setText("约 " + CldDataFromat.formateTime(info.lRemTime));
		hudDisView.setText(dis);
		trafficLightView.refreshData(false);
		// The total-distance check keeps an update with no route yet from ending navigation: total
		// 0 and remaining 0 do nothing, while total 12000 and remaining 0 stop.
		if (info.lTotalDistance > 0 && info.lRemDistance <= 0) {
			// 到达目的地
			stopNavi();
		}
	}

	@Override
	public void stopNavi() {
		if (isStopped) {
			return;
		}
		// When onBeforeStop returns false, nothing changes and isStopped stays false, so a later
		// stop attempt runs again.
		if (stopListener != null && !stopListener.onBeforeStop()) {
			return;
		}
		// Set before teardown so that re-entrant calls and queued updates return early.
		isStopped = true;
		// The observer is removed first so no further guidance updates arrive during teardown.
		GuideObserverManager.getInstance().deleteObserver(this);
		if (!isReal) {
			// In simulated mode the simulator is stopped before guidance is stopped.
			CldSimulate.getInstance().stop();
		}
		GuideRouteInfoManager.stopGuide();
		trafficLightView.destroy();
		// onStop is called only after all teardown has finished.
		if (stopListener != null) {
			stopListener.onStop();
		}
	}
}
