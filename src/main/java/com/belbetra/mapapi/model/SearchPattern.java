package com.belbetra.mapapi.model;

/**
 * 周边检索方式
 */
public enum SearchPattern {
	/** 在线 */
	SEARCH_ONLINE,
	/** 离线 */
	SEARCH_OFFLINE,
	/** 先在线，不成功时离线 */
	SEARCH_ONLINE_TO_OFFLINE
}
