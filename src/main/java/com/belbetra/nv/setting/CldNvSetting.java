/*
 * Reads and writes navigation preferences through CldSetting under fixed keys. Voice mode 2 is the
 * exception: it lives only in a static field, so a process restart loses it.
 */
package com.belbetra.nv.setting;

import com.belbetra.setting.CldSetting;

/**
 * 导航设置：静音、播报模式、日夜模式、路口放大图，保存在 CldSetting 中
 */
public class CldNvSetting {

	private static final String KEY_MUTE = "CldNvSetting_mute";
	private static final String KEY_VOICE_PLAY_MOD = "CldNvSetting_naviVoicePlayMod";
	private static final String KEY_DAY_NIGHT_MODE = "CldNvSetting_naviDayNightMode";
	private static final String KEY_JV_VISIBLE = "CldNvSetting_jvVisible";

	/**
	 * 步行播报模式(2)只对本条路线有效，不保存
	 */
	private static int walkVoicePlayMod = -1;

	public static void setMute(boolean isMute) {
		CldSetting.put(KEY_MUTE, isMute);
	}

	public static boolean isMute() {
		return CldSetting.getBoolean(KEY_MUTE, false);
	}

	/**
	 * @param mode 0 简洁 1 详细 2 步行
	 */
	public static void setNaviVoicePlayMod(int mode) {
		// Mode 2 is kept in memory only; any other mode clears it and is persisted, so setting 2
		// then 0 makes the getter return 0.
		if (mode == 2) {
			walkVoicePlayMod = mode;
		} else {
			walkVoicePlayMod = -1;
			CldSetting.put(KEY_VOICE_PLAY_MOD, mode);
		}
	}

	public static int getNaviVoicePlayMod() {
		// Example: after setNaviVoicePlayMod(2) this returns 2; with nothing stored and no walk
		// mode set, it returns the default 1.
		return walkVoicePlayMod >= 0 ? walkVoicePlayMod : CldSetting.getInt(KEY_VOICE_PLAY_MOD, 1);
	}

	/**
	 * @param mode 0 自动 1 夜间 2 白天
	 */
	public static void setNaviDayNightMode(int mode) {
		CldSetting.put(KEY_DAY_NIGHT_MODE, mode);
	}

	public static int getNaviDayNightMode() {
		return CldSetting.getInt(KEY_DAY_NIGHT_MODE, 0);
	}

	public static void setJVVisible(boolean isVisible) {
		CldSetting.put(KEY_JV_VISIBLE, isVisible);
	}
}
