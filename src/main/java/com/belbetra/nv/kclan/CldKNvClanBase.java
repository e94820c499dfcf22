/*
 * Lazily created singleton holding one listener. Through it, the kclan layer asks the app for an
 * event's road-condition description, whether route or general update mode is on, and the TMC icon
 * count.
 */
package com.belbetra.nv.kclan;

import com.belbetra.kclan.ktmc.CldEventInfo;

/**
 * 导航层的kclan基础：kclan向应用询问路况描述和更新模式
 */
public class CldKNvClanBase {

	/**
	 * kclan基础回调
	 */
	public interface ICldKNvClanBaseListener {
		String getRcDescByEvent(CldEventInfo event, int eventTye);

		boolean isKClanRouteUpdateMode();

		boolean isKClanUpdateMode();

		int getTMCIconNums();
	}

	private static CldKNvClanBase instance;

	private ICldKNvClanBaseListener listener;

	public static synchronized CldKNvClanBase getInstance() {
		if (instance == null) {
			instance = new CldKNvClanBase();
		}
		return instance;
	}

	public ICldKNvClanBaseListener getListener() {
		return listener;
	}

	/**
	 * Replaces any previous listener, and null is stored as given.
	 */
	public void setListener(ICldKNvClanBaseListener listener) {
		this.listener = listener;
	}
}
