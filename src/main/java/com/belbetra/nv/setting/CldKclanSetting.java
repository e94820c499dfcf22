/*
 * Keeps personalization switches backed by CldSetting. Each getter reads a stored boolean with its
 * own default and caches it in a static field. Each setter updates the field and persists the
 * value; the Rc, view TMC and view Rc-event setters also push it to the CldKNvTmc singleton. init
 * and uninit touch only Rc, park and the view-level switches, never the route-level ones.
 */
package com.belbetra.nv.setting;

import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.setting.CldSetting;

/**
 * 个性化设置
 *
 */
public class CldKclanSetting {
	
	private static boolean  rcOpen;
	private static boolean  parkOpen;
	private static boolean  viewTmcOpen;
	private static boolean  routeTmcOpen;
	private static boolean  viewRcEventOpen;
	private static boolean  routeRcEventOpen;
	private static boolean  viewKFellowOpen;
	private static boolean  routeKFellowOpen;
    
	/**
	 * 初始化个性化设置
	 * 开启Rc，其余设置按已保存的值重新应用
	 */
	public static void init() {
		// Rc is forced on whatever was saved. Each following line reads the saved value and writes
		// it back, which for view TMC and Rc-event re-applies it to CldKNvTmc; for KFellow and
		// park it only rewrites storage.
		setRcOpen(true);
		setViewTmcOpen(isViewTmcOpen());
		setViewKFellowOpen(isViewKFellowOpen());
		setViewRcEventOpen(isViewRcEventOpen());
		setParkOpen(isParkOpen());
	}
	
	/**
	 * Writes false to storage for the three view switches, so a later init restores them as off.
	 * Rc is left forced on.
	 */
	public static void uninit() {
		setRcOpen(true);
		setViewKFellowOpen(false);
		setViewRcEventOpen(false);
		setViewTmcOpen(false);
	}

	/**
	 * Rc and the route-level switches default to true when nothing is stored; the view-level
	 * switches and park default to false.
	 */
	public static boolean isRcOpen() {
		rcOpen = CldSetting.getBoolean("cld_kclan_isRcOpen",true);
		return rcOpen;
	}

	public static void setRcOpen(final boolean isRcOpen) {
		rcOpen = isRcOpen;
		CldSetting.put("cld_kclan_isRcOpen", isRcOpen);
		// Every call persists first and then drives the TMC engine, even when the value is
		// unchanged.
		CldKNvTmc.getInstance().openOrCloseKtmcByConditions(isRcOpen);
	}

	public static boolean isRouteTmcOpen() {
		routeTmcOpen = CldSetting.getBoolean("cld_kclan_isRouteTmcOpen", true);
		return routeTmcOpen;
	}

	public static void setRouteTmcOpen(final boolean isTmcOpen) {
		routeTmcOpen = isTmcOpen;
		CldSetting.put("cld_kclan_isRouteTmcOpen", isTmcOpen);
	}
	
	public static boolean isViewTmcOpen() {
		viewTmcOpen = CldSetting.getBoolean("cld_kclan_isTmcOpen", false);
		return viewTmcOpen;
	}

	public static void setViewTmcOpen(final boolean isTmcOpen) {
		viewTmcOpen = isTmcOpen;
		CldSetting.put("cld_kclan_isTmcOpen", isTmcOpen);
		CldKNvTmc.getInstance().enableTmc(isTmcOpen);
	}
	
	public static boolean isViewKFellowOpen() {
		viewKFellowOpen = CldSetting.getBoolean("cld_kclan_isKFellowOpen", false);
		return viewKFellowOpen;
	}
	
	public static void setViewKFellowOpen(boolean isKFellowOpen) {
		viewKFellowOpen = isKFellowOpen;
		CldSetting.put("cld_kclan_isKFellowOpen", isKFellowOpen);
	}
	
	public static boolean isRouteKFellowOpen() {
		routeKFellowOpen = CldSetting.getBoolean("cld_kclan_isRouteKFellowOpen", true);
		return routeKFellowOpen;
	}
	
	public static void setRouteKFellowOpen(boolean isKFellowOpen) {
		routeKFellowOpen = isKFellowOpen;
		CldSetting.put("cld_kclan_isRouteKFellowOpen", isKFellowOpen);
	}

	public static boolean isViewRcEventOpen() {
		viewRcEventOpen = CldSetting.getBoolean("cld_kclan_isRcEventOpen", false);
		return viewRcEventOpen;
	}

	public static void setViewRcEventOpen(boolean isRcEventOpen) {
		viewRcEventOpen = isRcEventOpen;
		CldSetting.put("cld_kclan_isRcEventOpen", isRcEventOpen);
		// The same flag drives both the icon display and its display-location setting.
		CldKNvTmc.getInstance().setBlDisplayREIcon(isRcEventOpen);
		CldKNvTmc.getInstance().setEIconDisplayLocation(isRcEventOpen);
	}
	
	public static boolean isRouteRcEventOpen() {
		routeRcEventOpen = CldSetting.getBoolean("cld_kclan_isRouteRcEventOpen", true);
		return routeRcEventOpen;
	}
	
	public static void setRouteRcEventOpen(boolean isRcEventOpen) {
		routeRcEventOpen = isRcEventOpen;
		CldSetting.put("cld_kclan_isRouteRcEventOpen", isRcEventOpen);
	}

	public static boolean isParkOpen() {
		parkOpen = CldSetting.getBoolean("cld_kclan_isParkOpen", false);
		return parkOpen;
	}

	public static void setParkOpen(boolean isParkOpen) {
		parkOpen = isParkOpen;
		CldSetting.put("cld_kclan_isParkOpen", isParkOpen);
	}
	
}
