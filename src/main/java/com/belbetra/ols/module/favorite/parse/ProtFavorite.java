/*
 * parse turns one favorites answer into this object: errcode is mandatory, while groups and
 * favorites come from optional arrays. Any JSON error aborts the whole parse with an exception,
 * which CldKFavoriteAPI reports as null.
 */
package com.belbetra.ols.module.favorite.parse;

import com.belbetra.ols.module.favorite.bean.CldOlsFavoriteGroupInfo;
import com.belbetra.ols.module.favorite.bean.CldOlsFavoriteInfo;
import com.belbetra.ols.module.search.parse.ProtCommon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹应答：一页收藏点与全部分组
 */
public class ProtFavorite {
	private ProtCommon.ErrorCode errorcode;
	/** 分组总数 */
	public int totalgroupnum;
	/** 全部分组 */
	public List<CldOlsFavoriteGroupInfo> groupdata;
	/** 本页收藏点 */
	public List<CldOlsFavoriteInfo> data;

	public ProtCommon.ErrorCode getErrorcode() {
		return errorcode;
	}

	/** 解析应答 */
	public static ProtFavorite parse(JSONObject answer) throws Exception {
		ProtFavorite data = new ProtFavorite();
		ProtCommon.ErrorCode errorCode = new ProtCommon.ErrorCode();
		// getInt throws when errcode is missing or not numeric, so no partial object is returned.
		errorCode.code = answer.getInt("errcode");
		data.errorcode = errorCode;
		// Taken from the answer rather than counted, so it may differ from the size of groupdata.
		data.totalgroupnum = answer.optInt("totalgroupnum");
		// Lists are always created, so absent arrays give empty lists, never null.
		data.groupdata = new ArrayList<CldOlsFavoriteGroupInfo>();
		JSONArray groups = answer.optJSONArray("groupdata");
		for (int i = 0; null != groups && i < groups.length(); i++) {
			CldOlsFavoriteGroupInfo group = new CldOlsFavoriteGroupInfo();
			// Each group needs a numeric id; a missing id throws and fails the parse, while a
			// missing name becomes an empty string.
			group.id = groups.getJSONObject(i).getLong("id");
			group.name = groups.getJSONObject(i).optString("name");
			data.groupdata.add(group);
		}
		data.data = new ArrayList<CldOlsFavoriteInfo>();
		JSONArray items = answer.optJSONArray("data");
		for (int i = 0; null != items && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			CldOlsFavoriteInfo info = new CldOlsFavoriteInfo();
			info.id = item.optString("id");
			info.name = item.optString("name");
			info.addr = item.optString("addr");
			info.x = item.optLong("x");
			info.y = item.optLong("y");
			info.groupid = new ArrayList<Long>();
			JSONArray ids = item.optJSONArray("groupid");
			for (int j = 0; null != ids && j < ids.length(); j++) {
				// A non-numeric group id here also fails the whole parse.
				info.groupid.add(ids.getLong(j));
			}
			data.data.add(info);
		}
		return data;
	}
}
