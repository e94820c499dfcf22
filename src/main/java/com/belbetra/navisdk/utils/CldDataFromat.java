/*
 * Formats meters and seconds into short Chinese display strings.
 */
package com.belbetra.navisdk.utils;

import java.util.Locale;

/**
 * 距离、时间的显示格式
 */
public class CldDataFromat {

	/**
	 * 500 -> "500米"，12345 -> "12.3公里"
	 */
	public static String formateDis(int meters) {
		if (meters < 1000) {
			return meters + "米";
		}
		return String.format(Locale.CHINA, "%.1f公里", meters / 1000.0);
	}

	/**
	 * 300 -> "5分钟"，3900 -> "1小时5分钟"
	 */
	public static String formateTime(int seconds) {
		// Seconds round up to whole minutes: 61 gives 2, and 3600 gives 60, shown as "1小时0分钟".
		int minutes = (seconds + 59) / 60;
		if (minutes < 60) {
			return minutes + "分钟";
		}
		return minutes / 60 + "小时" + minutes % 60 + "分钟";
	}
}
