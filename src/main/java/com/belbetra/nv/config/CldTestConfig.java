/*
 * Test switches that each return false, plus a helper that sorts an int array ascending in place.
 */
package com.belbetra.nv.config;

import java.util.Arrays;

/**
 * 测试配置：发布版本均为关闭
 */
public class CldTestConfig {
	public static boolean isLogEnabled() {
		return false;
	}

	public static boolean isTestVersion() {
		return false;
	}

	/**
	 * 测试模式下地图上画出到终点的连线
	 */
	public static boolean isTestMode() {
		return false;
	}

	/**
	 * 升序排序
	 */
	public static void sort(int[] array) {
		Arrays.sort(array);
	}
}
