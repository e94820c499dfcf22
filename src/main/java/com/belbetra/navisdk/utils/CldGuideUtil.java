/*
 * Null-safe readers of the lImageID field of engine camera and safety objects; a null argument
 * yields 0.
 */
package com.belbetra.navisdk.utils;

import hmi.packages.HPCommonAPI.HPCamera;
import hmi.packages.HPCommonAPI.HPSafety;

/**
 * 电子眼、安全提示的图标号（引擎图标号/100），0 表示不画
 */
public class CldGuideUtil {

	public static int getCameraImageID(HPCamera camera) {
		return camera != null ? camera.lImageID : 0;
	}

	public static int getSafetyImageID(HPSafety safety) {
		return safety != null ? safety.lImageID : 0;
	}
}
