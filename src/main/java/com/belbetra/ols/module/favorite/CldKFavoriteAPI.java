/*
 * getFavorites posts the page size and index on a CldTask worker and parses the JSON with
 * ProtFavorite.parse. It then hands the result to the listener on the main thread.
 */
package com.belbetra.ols.module.favorite;

import android.os.Handler;
import android.os.Looper;

import com.belbetra.log.CldLog;
import com.belbetra.ols.module.favorite.parse.ProtFavorite;
import com.belbetra.ols.tools.base.CldOlsHttp;
import com.belbetra.utils.CldTask;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 云端收藏夹：按页获取收藏点，结果在主线程回调
 */
public class CldKFavoriteAPI {
	private static final CldKFavoriteAPI instance = new CldKFavoriteAPI();

	public static CldKFavoriteAPI getInstance() {
		return instance;
	}

	/**
	 * @param pagesize 每页个数
	 * @param pageindex 页序号，从0开始
	 * @param listener 回调，网络错误时得到null
	 */
	public void getFavorites(final int pagesize, final int pageindex, final CldBllKFavorite.IOlsFavoriteListener listener) {
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				// Stays null on a network, HTTP or parse failure; a server-side error still yields
				// an object, so check getErrorcode().
				ProtFavorite data = null;
				Map<String, String> params = new HashMap<String, String>();
				params.put("pagesize", String.valueOf(pagesize));
				params.put("pageindex", String.valueOf(pageindex));
				try {
					data = ProtFavorite.parse(new JSONObject(CldOlsHttp.post("favorite", params)));
				} catch (Exception e) {
					CldLog.e("getFavorites error: " + e.getMessage());
				}
				final ProtFavorite result = data;
				// Posted to the main looper, so the listener may touch views; a null listener
				// drops the result.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (null != listener) {
							listener.onGetFavorites(result);
						}
					}
				});
			}
		});
	}
}
