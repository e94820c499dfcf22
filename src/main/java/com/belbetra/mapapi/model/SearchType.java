/*
 * Marks whether the current search runs online or offline.
 */
package com.belbetra.mapapi.model;

/**
 * 当前检索所用的方式
 */
public enum SearchType {
	ONLINE, OFFLINE
}
