package com.belbetra.navisdk;

/**
 * 货车插件：引擎初始化前由 HyPluginManager 注册并初始化
 */
public abstract class AbsHyPlugin {
	public abstract void init();
}
