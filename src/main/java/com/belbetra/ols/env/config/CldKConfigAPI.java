/*
 * Eager singleton that returns the same configured root for every service id and keeps integer
 * switches in a map guarded by the map's own lock.
 */
package com.belbetra.ols.env.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 云端配置接口：各服务的域名与开关
 */
public class CldKConfigAPI {
	private static final CldKConfigAPI instance = new CldKConfigAPI();
	/** 服务开关，未下发的为0 */
	private final Map<Integer, Integer> switches = new HashMap<Integer, Integer>();

	public static CldKConfigAPI getInstance() {
		return instance;
	}

	/** 各服务同在一个服务器上：返回服务器根地址 */
	public String getSvrDomain(int svrId) {
		return CldDalKConfig.getSvrDomain();
	}

	public int getSvrSwitch(int switchId) {
		synchronized (switches) {
			Integer value = switches.get(switchId);
			// A switch that was never set reads as 0; setting it again replaces the value.
			return (null == value) ? 0 : value;
		}
	}

	public void setSvrSwitch(int switchId, int value) {
		synchronized (switches) {
			switches.put(switchId, value);
		}
	}
}
