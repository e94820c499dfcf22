/*
 * Plain public-field favorites group; childCount is stored separately from the infos list.
 */
package com.belbetra.mapapi.favorites;

import java.util.List;

/**
 * 收藏分组
 */
public class FavoriteGroupInfo {

	public long groupId;

	public String groupName;

	/** 组内收藏点个数 */
	public int childCount;

	public List<FavoritePoiInfo> infos;
}
