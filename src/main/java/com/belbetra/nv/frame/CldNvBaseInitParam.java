/*
 * Public-field bundle of NV-layer initialization inputs: data root, app identity, channel,
 * context, key, engine parameter, and the progress and online-service callbacks.
 */
package com.belbetra.nv.frame;

import android.content.Context;

import com.belbetra.ols.env.base.CldOlsEnv;

/**
 * NV层初始化参数
 */
public class CldNvBaseInitParam {
	/** 数据根目录，为空时取存储卡默认目录 */
	public String naviOnePath;
	/** 应用id */
	public int appId;
	public String appName;
	/** 应用类型 */
	public int appType;
	/** 业务id */
	public int businessId;
	/** 渠道id */
	public int cid;
	public Context context;
	/** 鉴权key */
	public String key;
	/** 引擎参数 */
	public Object engineParam;
	public ICldProgressListener progressListener;
	/** 在线服务初始化回调 */
	public CldOlsEnv.ICldOlsInitListener onlineListener;
}
