/*
 * Lazily created singleton holding the one listener notified when kclan user data changes.
 * setListener replaces the previous listener, and getListener returns null until one is set.
 */
package com.belbetra.nv.kclan;

/**
 * 导航层的kclan用户数据
 */
public class CldKNvUser {

	/**
	 * 用户数据变化监听
	 */
	public interface ICldKNvUserListener {
		void onKuserDataChanged(int iChanged);
	}

	private static CldKNvUser instance;

	private ICldKNvUserListener listener;

	public static synchronized CldKNvUser getInstance() {
		if (instance == null) {
			instance = new CldKNvUser();
		}
		return instance;
	}

	public ICldKNvUserListener getListener() {
		return listener;
	}

	public void setListener(ICldKNvUserListener listener) {
		this.listener = listener;
	}
}
