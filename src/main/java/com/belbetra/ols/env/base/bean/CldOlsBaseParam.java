package com.belbetra.ols.env.base.bean;

import com.belbetra.ols.env.base.CldOlsEnv;

/**
 * 云端服务环境初始化参数
 */
public class CldOlsBaseParam {
	/** 是否测试版本 */
	public boolean isTestVersion;
	/** 应用数据路径 */
	public String appPath;
	/** 业务id */
	public int bussinessid;
	/** 应用id */
	public int appid;
	/** 应用类型 */
	public int apptype;
	/** 应用名称 */
	public String appname;
	/** 渠道id */
	public int cid;
	/** 是否以SDK方式初始化 */
	public boolean isSDKVerion;
	/** 初始化结果回调 */
	public CldOlsEnv.ICldOlsInitListener listener;
	/** 鉴权key */
	public String key;
	/** 外部扩展信息 */
	public CldOlsEnv.ICldOlsBaseExtListener extListener;
	/** key对应账号是否与登录账号一致 */
	public boolean isAkeyCallAccountSame;
}
