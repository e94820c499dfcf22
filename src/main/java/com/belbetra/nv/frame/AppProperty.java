/*
 * Plain public fields for app id, name, type and business id.
 */
package com.belbetra.nv.frame;

/**
 * 应用属性：设置后覆盖初始化参数中的应用标识
 */
public class AppProperty {
	public int appId;
	public String appName;
	public int appType;
	public int busssinessId;
}
