/*
 * Tracks the restriction counts for the current route. dealHpLimitData takes the total count from
 * the guidance engine and the avoided count from CldRoute. clearCldLimitInfo zeroes both counts
 * and clears the engine's custom restrictions before the next route. Both methods write under the
 * shared static syncLock, while the getters read without it. The enterprise warning list is
 * copy-on-write, so one thread can clear it while another appends.
 */
package com.belbetra.nv.hy.limit;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.hy.company.EnterpriseWarning;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPGuidanceAPI;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 路线上的限行：引擎统计的限行数、回避的限行数，以及企业沿路线提醒
 */
public class CldLimitManager {

	public static String TAG = "limit";
	public static Object syncLock = new Object();
	private static CldLimitManager instance;

	/** 企业沿路线提醒，规划线程清空、服务回调线程添加 */
	public List<EnterpriseWarning> enterpriseAlongRouteWarning = new CopyOnWriteArrayList<EnterpriseWarning>();
	public ICldLimitListener limitChangeListener;
	private int limitNum = 0;
	private int avoidLimitNum = 0;

	public static synchronized CldLimitManager getInstance() {
		if (instance == null) {
			instance = new CldLimitManager();
		}
		return instance;
	}

	public List<EnterpriseWarning> getEnterpriseAlongRouteWarning() {
		return enterpriseAlongRouteWarning;
	}

	/**
	 * 清除上条路线的限行
	 */
	public void clearCldLimitInfo() {
		synchronized (syncLock) {
			limitNum = 0;
			avoidLimitNum = 0;
			CldNvBaseEnv.getHpSysEnv().getGuidanceAPI().clearCustomRestrict();
		}
	}

	/**
	 * 从引擎统计当前路线的限行数和回避的限行数
	 */
	public void dealHpLimitData() {
		HPGuidanceAPI guidanceAPI = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
		synchronized (syncLock) {
			// The engine count for restriction type 0 replaces the old value; it is not added to
			// it.
			limitNum = guidanceAPI.getRestrictCountByType(0);
			avoidLimitNum = CldRoute.getYvsBRestrictionNumByIndex();
		}
		// The log reads both fields after the lock is released.
		CldLog.i(TAG, "limitNum:" + limitNum + ",avoidLimitNum:" + avoidLimitNum);
	}

	/**
	 * 起点所在城市的限行由引擎按行政区加载，加载后重新统计
	 */
	public void downLoadDistrictLimit(int adcode) {
		CldLog.i(TAG, "downLoadDistrictLimit:" + adcode);
		// No download starts here. The adcode is only logged, and the counts are rebuilt from
		// whatever the engine has already loaded.
		dealHpLimitData();
	}

	public int getLimitNum() {
		return limitNum;
	}

	public int getAvoidLimitNum() {
		return avoidLimitNum;
	}
}
