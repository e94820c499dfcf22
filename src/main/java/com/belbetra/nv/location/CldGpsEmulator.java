/*
 * isGpsEmu always reports false, and getGpsTime fills an engine time struct from the current
 * device clock.
 */
package com.belbetra.nv.location;

import hmi.packages.HPDefine;

import java.util.Calendar;

/**
 * GPS回放：本SDK不回放GPS轨迹，定位总来自设备
 */
public class CldGpsEmulator {

	public static boolean isGpsEmu() {
		return false;
	}

	/**
	 * 回放数据的时间；不回放时为当前时间
	 */
	public static HPDefine.HPSysTime getGpsTime() {
		HPDefine.HPSysTime time = new HPDefine.HPSysTime();
		Calendar ca = Calendar.getInstance();
		time.Year = ca.get(Calendar.YEAR);
		// Calendar months start at 0, so one is added to give 1–12.
		time.Month = ca.get(Calendar.MONTH) + 1;
		time.Day = ca.get(Calendar.DAY_OF_MONTH);
		time.Hour = ca.get(Calendar.HOUR_OF_DAY);
		time.Minute = ca.get(Calendar.MINUTE);
		time.Second = ca.get(Calendar.SECOND);
		time.Milliseconds = ca.get(Calendar.MILLISECOND);
		return time;
	}
}
