package com.belbetra.mapapi.util;

import android.text.TextUtils;

import com.belbetra.mapapi.frame.CldSdkCxt;
import com.belbetra.mapapi.map.CldMap;

import java.io.File;

/**
 * SDK初始化参数检查
 */
public class CldMapSdkUtils {

	/**
	 * 设置数据目录并检查鉴权码
	 * @param appPath 数据存储根目录，为空时取存储卡默认目录
	 * @param cacheDir 应用数据目录名称
	 * @param ak 鉴权码
	 * @param listener 鉴权码为空时回调失败
	 * @return 参数是否有效
	 */
	public static boolean initValue(String appPath, String cacheDir, String ak, CldMap.NaviInitListener listener) {
		if (TextUtils.isEmpty(ak)) {
			if (null != listener) {
				listener.onAuthResult(-1, "鉴权码为空");
			}
			return false;
		}
		String path = null;
		if (!TextUtils.isEmpty(appPath)) {
			path = TextUtils.isEmpty(cacheDir) ? appPath : appPath + File.separator + cacheDir;
		}
		CldSdkCxt.setAppPath(path);
		return true;
	}
}
