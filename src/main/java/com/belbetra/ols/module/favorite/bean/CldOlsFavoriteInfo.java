/*
 * Data for one favorite; ProtFavorite.parse fills each field and always creates groupid.
 */
package com.belbetra.ols.module.favorite.bean;

import java.util.List;

/**
 * 收藏点
 */
public class CldOlsFavoriteInfo {
	/** 收藏点id */
	public String id;
	public String name;
	/** 地址 */
	public String addr;
	/** 位置(导航单位：1/3600000度) */
	public long x;
	public long y;
	/** 所属分组id，不属于任何分组时为空 */
	public List<Long> groupid;
}
