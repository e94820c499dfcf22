/*
 * Holds the callback for a parsed favorites page, which receives null on failure.
 */
package com.belbetra.ols.module.favorite;

import com.belbetra.ols.module.favorite.parse.ProtFavorite;

/**
 * 收藏夹业务层回调
 */
public class CldBllKFavorite {

	/** 获取收藏夹结果回调 */
	public interface IOlsFavoriteListener {
		void onGetFavorites(ProtFavorite data);
	}
}
