/*
 * Plain public-field favorite point: identifiers, display names, address and a user-coordinate
 * position.
 */
package com.belbetra.mapapi.favorites;

import com.belbetra.mapapi.model.LatLng;

/**
 * 收藏点
 */
public class FavoritePoiInfo {

	public String id;

	public String name;

	public String displayName;

	public String address;

	/** 位置(用户坐标) */
	public LatLng location;
}
