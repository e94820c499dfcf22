/*
 * Process-wide static store for the NV layer: application context, data directory and engine
 * environment. Each getter returns null until its setter has run, so setAppContext,
 * saveNaviOnePath and setHpSysEnv must come before any code that reads them.
 */
package com.belbetra.nv.env;

import android.content.Context;

import hmi.packages.HPSysEnv;

import java.io.File;

/**
 * NV层环境：应用上下文、数据目录和引擎环境
 */
public class CldNvBaseEnv {
	/** 存储卡上的数据目录名 */
	private static final String NAVI_ONE_FOLDER = "navione";

	private static Context appContext;
	private static String naviOnePath;
	private static HPSysEnv hpSysEnv;

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * 存储卡上的数据目录
	 */
	public static String getNaviOnePath(String cardPath) {
		// For "/sdcard" this yields "/sdcard/navione" on Android, where the separator is '/'.
		return cardPath + File.separator + NAVI_ONE_FOLDER;
	}

	/**
	 * 保存数据目录，不存在时创建
	 */
	public static void saveNaviOnePath(String path) {
		naviOnePath = path;
		// mkdirs also creates missing parent directories; the path is stored whether or not
		// creation succeeds.
		new File(path).mkdirs();
	}

	/**
	 * 应用数据目录（引擎资源拷贝到此）
	 */
	public static String getAppPath() {
		return naviOnePath;
	}

	public static String getAppLogFilePath() {
		return naviOnePath;
	}

	/**
	 * 工程类型：0为导航SDK，2为货车版
	 */
	public static int getProjectType() {
		return 0;
	}

	public static void setHpSysEnv(HPSysEnv sysEnv) {
		hpSysEnv = sysEnv;
	}

	public static HPSysEnv getHpSysEnv() {
		return hpSysEnv;
	}
}
