/*
 * Lazily created singleton that stores four independent traffic flags and one update listener. The
 * flags are: service open, traffic shown on the map, event icons shown, and icons placed at event
 * positions. Each setter only records its flag and nothing here reacts to the change, so callers
 * read the values back through the matching getters.
 */
package com.belbetra.nv.kclan;

import com.belbetra.kclan.ktmc.CldKtmcRoamEvent;

/**
 * 导航层的kclan路况：路况开关和路况事件图标的显示设置
 */
public class CldKNvTmc {

	/**
	 * 路况更新监听
	 */
	public interface ICldKNvTmcListener {
		void onUpdateSucessToUpdateMap();

		void OnTMCDataChanged();

		void onUpdateUTmcSuccess();

		void onUpdateUTmcFailed();

		void onUpdateTmcFailed();

		void onNetStatusExcept();

		void onNetStatusNormal();

		void OnUpdateRoamBroadcastResult(int arg0, int arg1, int arg2, int arg3, CldKtmcRoamEvent[] arg4);
	}

	private static CldKNvTmc instance;

	/**
	 * Single listener slot: setListener overwrites it, and getListener returns null until one is
	 * set.
	 */
	private ICldKNvTmcListener listener;
	/** 路况服务是否开启 */
	private boolean ktmcOpen;
	/** 地图上是否显示路况 */
	private boolean tmcEnabled;
	/** 是否显示路况事件图标 */
	private boolean displayREIcon;
	/** 路况事件图标是否显示在事件位置 */
	private boolean eIconDisplayLocation;

	public static synchronized CldKNvTmc getInstance() {
		if (instance == null) {
			instance = new CldKNvTmc();
		}
		return instance;
	}

	public ICldKNvTmcListener getListener() {
		return listener;
	}

	public void setListener(ICldKNvTmcListener listener) {
		this.listener = listener;
	}

	public void openOrCloseKtmcByConditions(boolean open) {
		// Only stores the flag; no service is opened or closed here.
		ktmcOpen = open;
	}

	public boolean isKtmcOpen() {
		return ktmcOpen;
	}

	public void enableTmc(boolean enable) {
		tmcEnabled = enable;
	}

	public boolean isTmcEnabled() {
		return tmcEnabled;
	}

	public void setBlDisplayREIcon(boolean display) {
		displayREIcon = display;
	}

	public boolean isBlDisplayREIcon() {
		return displayREIcon;
	}

	public void setEIconDisplayLocation(boolean display) {
		eIconDisplayLocation = display;
	}

	public boolean isEIconDisplayLocation() {
		return eIconDisplayLocation;
	}
}
