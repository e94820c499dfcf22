/*
 * Handles clicks on overlays by checking KFellow hotspots first and truck limits second. A KFellow
 * hit is passed to CldKclanUtil and CldSpotManager and sets isKFellowClicked, while a limit hit is
 * only marked as handled. The method returns true when either check matched.
 */
package com.belbetra.mapapi.listener;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.hotspots.CldSpotManager;
import com.belbetra.mapapi.kclan.CldKclanUtil;
import com.belbetra.navisdk.hy.utils.CldTruckUtil;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.listener.IOverlayListener;

import java.util.ArrayList;

/**
 * 热区点击监听
 */
public class HotSpotOverlayListener implements IOverlayListener {

	@Override
	public boolean onClick(ArrayList<Overlay> objects) {
		boolean isClickProcess = false;
		CldLog.d("hotSpot", "选中热区");
		if (CldKclanUtil.isClickKFellow(objects)) {
			CldKclanUtil.notifyClickKFellow(objects);
			CldSpotManager.handleKFellowClick();
			CldKclanUtil.isKFellowClicked = true;
			isClickProcess = true;
		} else if (CldTruckUtil.isClickLimit(objects)) {
			isClickProcess = true;

		}
		return isClickProcess;
	}

	@Override
	public void onDrag(Overlay object) {

	}
}
