/*
 * Singleton log for one guidance run, synchronized per method: the start city, the ordered set of
 * cities seen, and replan start and failure counts. reset clears all four for a new run.
 */
package com.belbetra.nv.guide.record;

import android.text.TextUtils;

import com.belbetra.log.CldLog;

import java.util.LinkedHashSet;

/**
 * 记录导航途经的城市与偏航重算次数
 */
public class GuideCityRecorder {

	private static GuideCityRecorder instance;

	private String startCity = "";
	private LinkedHashSet<String> cities = new LinkedHashSet<String>();
	private int replanCount;
	private int replanFailedCount;

	public static synchronized GuideCityRecorder getInstance() {
		if (instance == null) {
			instance = new GuideCityRecorder();
		}
		return instance;
	}

	public String getStartCity() {
		return startCity;
	}

	public synchronized void recordCity(String startCity, String city) {
		if (TextUtils.isEmpty(this.startCity)) {
			// Fills the start city only while it is empty, falling back to city when the argument
			// is empty: ("", "A") sets "A", and a later ("B", "C") keeps it.
			this.startCity = TextUtils.isEmpty(startCity) ? city : startCity;
		}
		// LinkedHashSet keeps first-seen order and rejects repeats, so each city is logged once.
		if (cities.add(city)) {
			CldLog.i("GuideCity", "city:" + city);
		}
	}

	public synchronized void onReplanStart() {
		replanCount++;
	}

	public synchronized void onReplanFailed(int errCode) {
		replanFailedCount++;
		CldLog.i("GuideCity", "replan failed:" + errCode + " " + replanFailedCount + "/" + replanCount);
	}

	/**
	 * 新一次导航开始时清空记录
	 */
	public synchronized void reset() {
		startCity = "";
		cities.clear();
		replanCount = 0;
		replanFailedCount = 0;
	}
}
