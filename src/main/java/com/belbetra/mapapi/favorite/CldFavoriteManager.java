/*
 * Fetches one page of favorites through CldKFavoriteAPI and regroups the returned points into
 * FavoriteGroupInfo lists for an IFavoriteListener. Server groups keep their order and are
 * followed by a default group with id 0. Each point is placed in every listed group that exists
 * and otherwise falls back to the default group. The single instance is created lazily in
 * getInstance.
 */
package com.belbetra.mapapi.favorite;

import com.belbetra.mapapi.favorites.FavoriteGroupInfo;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.util.CoordinateConverter;
import com.belbetra.ols.module.favorite.CldBllKFavorite;
import com.belbetra.ols.module.favorite.CldKFavoriteAPI;
import com.belbetra.ols.module.favorite.bean.CldOlsFavoriteGroupInfo;
import com.belbetra.ols.module.favorite.bean.CldOlsFavoriteInfo;
import com.belbetra.ols.module.favorite.parse.ProtFavorite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收藏夹管理器
 */
public class CldFavoriteManager {
	/**
	 * 单例
	 */
	private static CldFavoriteManager manager = null;

	public static CldFavoriteManager getInstance() {
		if (manager == null) {
			manager = new CldFavoriteManager();
		}
		return manager;
	}

	private CldFavoriteManager() {
	}

	/**
	 * 获取收藏夹信息
	 */
	public void getFavorites(int pagesize, int pageindex,
			final IFavoriteListener listener) {
		CldKFavoriteAPI.getInstance().getFavorites(pagesize, pageindex,
				new CldBllKFavorite.IOlsFavoriteListener() {
					@Override
					public void onGetFavorites(ProtFavorite data) {
						// Missing data or a missing error code reports -1 with a null list; a
						// nonzero code reports that code with an empty list.
						if (data != null && data.getErrorcode() != null) {
							List<FavoriteGroupInfo> infos = new ArrayList<FavoriteGroupInfo>();
							if (data.getErrorcode().code == 0) {
								// Maps each group id to its index in infos, so points find their
								// group without a search.
								HashMap<Long, Integer> groupIds = new HashMap<Long, Integer>();
								int groupCount = data.groupdata != null ? data.groupdata
										.size() : 0;
								for (int i = 0; i < groupCount; i++) {
									FavoriteGroupInfo info = new FavoriteGroupInfo();
									CldOlsFavoriteGroupInfo olsGroup = data.groupdata
											.get(i);
									info.groupName = olsGroup.name;
									info.groupId = olsGroup.id;
									info.infos = new ArrayList<FavoritePoiInfo>();
									infos.add(info);
									groupIds.put(olsGroup.id, i);
								}
								// The default group is always last: with 3 server groups it sits
								// at index 3 under key 0.
								FavoriteGroupInfo info = new FavoriteGroupInfo();
								info.groupName = "默认分组";
								info.groupId = 0L;
								info.infos = new ArrayList<FavoritePoiInfo>();
								infos.add(info);
								groupIds.put(Long.valueOf(info.groupId),
										groupCount);
								int poiCount = data.data != null ? data.data
										.size() : 0;
								for (int i = 0; i < poiCount; i++) {
									FavoritePoiInfo poiInfo = new FavoritePoiInfo();
									CldOlsFavoriteInfo olsInfo = data.data
											.get(i);
									poiInfo.id = olsInfo.id;
									poiInfo.address = olsInfo.addr;
									poiInfo.name = olsInfo.name;
									poiInfo.displayName = olsInfo.name;
									// The server's y is used as latitude and its x as longitude,
									// and the result is converted by CoordinateConverter before
									// the point is stored.
									poiInfo.location = new LatLng()
											.latitude(olsInfo.y).longitude(
													olsInfo.x);
									poiInfo.location = CoordinateConverter
											.CldConverLatLng(poiInfo.location);
									boolean isAdd = false;
									if (olsInfo.groupid != null
											&& olsInfo.groupid.size() > 0) {
										// A point in several known groups is added to each of them
										// as the same FavoritePoiInfo object.
										for (Long groupId : olsInfo.groupid) {
											if (groupIds.containsKey(groupId)) {
												infos.get(
														groupIds.get(groupId)).infos
														.add(poiInfo);
												isAdd = true;
											}
										}
									}
									// Points with no group ids, or only with ids absent from this
									// page's groups, go to the default group.
									if (isAdd == false) {
										infos.get(groupIds.get(Long.valueOf(0))).infos
												.add(poiInfo);
									}
								}
								// Counts are set only after every point has been placed.
								for (FavoriteGroupInfo group : infos) {
									group.childCount = group.infos.size();
								}
							}
							if (listener != null) {
								listener.onGetFavorites(data.getErrorcode().code,
										infos);
							}
						} else {
							if (listener != null) {
								listener.onGetFavorites(-1, null);
							}
						}
					}
				});
	}

	/**
	 * 收藏夹结果监听接口
	 */
	public interface IFavoriteListener {
		/**
		 * 获取收藏点
		 * @param errcode 错误码
		 * @param groups 收藏分组，{@code errcode}为{@code 0}时有效
		 */
		void onGetFavorites(int errcode, List<FavoriteGroupInfo> groups);
	}
}
