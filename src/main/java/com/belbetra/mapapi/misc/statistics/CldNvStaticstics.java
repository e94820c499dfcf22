/*
 * Static wrappers over the shared StatisticsManager: load registers with a key and logs the return
 * code, unLoad releases it, and launch reports start-up timings together with current heap use.
 */
package com.belbetra.mapapi.misc.statistics;

import com.belbetra.kclan.statistics.StatisticsManager;
import com.belbetra.log.CldLog;

/**
 * 导航统计：加载统计库并上报启动耗时
 */
public class CldNvStaticstics {

	/**
	 * @param key 鉴权码
	 */
	public static void load(String key) {
		int ret = StatisticsManager.getInstance().load(key);
		CldLog.i("INIT", "statistics load:" + ret);
	}

	public static void unLoad() {
		StatisticsManager.getInstance().unload();
	}

	/**
	 * 上报启动总耗时和各步骤耗时(毫秒)，以及内存信息(KB)
	 */
	public static void launch(int launchTime, int step1, int step2, int step3, int step4) {
		Runtime rt = Runtime.getRuntime();
		// Used heap is total minus free bytes and the limit is maxMemory, both divided by 1024 to
		// give KB; for example, 52428800 used bytes is reported as 51200.
		StatisticsManager.getInstance().reportLaunchInfo(launchTime, step1, step2, step3, step4,
				(int) ((rt.totalMemory() - rt.freeMemory()) / 1024), (int) (rt.maxMemory() / 1024));
	}
}
