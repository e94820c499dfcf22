/*
 * Static kclan helpers. initKclan installs listeners on the three kclan singletons and then
 * applies the settings. The other methods manage the KFellow hotspot group on the map.
 * kFellowSpots holds the overlays drawn for KFellows, and clickedKFellows holds the ones found in
 * the last tap; both lists are shared static state. The hotspot manager receives kFellowSpots only
 * in updateKUserToHotSpots, so that method must run after the list changes.
 */
package com.belbetra.mapapi.kclan;

import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.mapapi.listener.EmptyTmcListener;
import com.belbetra.mapapi.listener.KClanBaseListenerAdapter;
import com.belbetra.mapapi.listener.KUserDataListener;
import com.belbetra.nv.kclan.CldKNvClanBase;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.kclan.CldKNvUser;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.setting.CldKclanSetting;

import java.util.ArrayList;

/**
 * kclan工具：启动时设置kclan，K友热区
 */
public class CldKclanUtil {

	/** K友热区组名 */
	private static final String KFELLOW_KEY = "kfellow";

	public static boolean isKFellowClicked = false;

	/** 地图上的K友标注 */
	private static final ArrayList<Overlay> kFellowSpots = new ArrayList<Overlay>();

	/** 最近点中的K友 */
	private static final ArrayList<Overlay> clickedKFellows = new ArrayList<Overlay>();

	/**
	 * 注册kclan监听，应用个性化设置
	 */
	public static void initKclan() {
		CldKNvTmc.getInstance().setListener(new EmptyTmcListener());
		CldKNvClanBase.getInstance().setListener(new KClanBaseListenerAdapter());
		CldKNvUser.getInstance().setListener(new KUserDataListener());
		CldKclanSetting.init();
	}

	public static boolean isClickKFellow(ArrayList<Overlay> objects) {
		for (Overlay overlay : objects) {
			// Matching uses the overlays' equals through contains, and the first match returns
			// true.
			if (kFellowSpots.contains(overlay)) {
				return true;
			}
		}
		return false;
	}

	public static void notifyClickKFellow(ArrayList<Overlay> objects) {
		// Cleared first, so a tap that hits no KFellow leaves the list empty.
		clickedKFellows.clear();
		for (Overlay overlay : objects) {
			if (kFellowSpots.contains(overlay)) {
				clickedKFellows.add(overlay);
			}
		}
	}

	/**
	 * 路况事件描述；本工程的路况事件不带描述内容，为空串
	 */
	public static String getRcDescribe(CldEventInfo event) {
		return "";
	}

	/**
	 * K友数据变化后按K友显示开关重建K友热区
	 */
	public static void updateKUserToHotSpots() {
		// Removing the group first means a closed switch or an empty list leaves no KFellow
		// hotspots. Otherwise the group is re-added with kFellowSpots and the argument 20.
		CldHotSpotManager.getInstatnce().removeHotSpotGroup(KFELLOW_KEY);
		if (CldKclanSetting.isViewKFellowOpen() && !kFellowSpots.isEmpty()) {
			CldHotSpotManager.getInstatnce().addHotSpotGroup(KFELLOW_KEY, 20, kFellowSpots, true);
		}
	}
}
