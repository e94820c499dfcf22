/*
 * Keeps a server UTC time in seconds and advances it by the elapsed realtime since it was set, so
 * changes to the device clock do not shift it.
 */
package com.belbetra.kclan.env;

import android.os.SystemClock;

/**
 * kclan环境：保存最近一次得到的UTC时间(秒)，据此推算当前的服务器时间
 */
public class CldKclanEnv {
	private static final CldKclanEnv instance = new CldKclanEnv();
	/** 最近一次设置的UTC秒数，0为未设置 */
	private long utcSeconds;
	/** 设置时的开机时长(毫秒) */
	private long setAtElapsedMs;

	public static CldKclanEnv getInstanc() {
		return instance;
	}

	/**
	 * @return 当前UTC秒数，未设置过时为0
	 */
	public synchronized long getSvrUTC() {
		if (utcSeconds <= 0) {
			return 0;
		}
		// E.g. a value of 1000 s read 65500 ms after it was set gives 1065, because integer
		// division drops the partial second.
		return utcSeconds + (SystemClock.elapsedRealtime() - setAtElapsedMs) / 1000;
	}

	public synchronized void setCurUTC(long seconds) {
		utcSeconds = seconds;
		setAtElapsedMs = SystemClock.elapsedRealtime();
	}
}
