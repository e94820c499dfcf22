/*
 * Any kuser data change, whatever iChanged holds, refreshes the hotspots through CldKclanUtil.
 */
package com.belbetra.mapapi.listener;

import com.belbetra.mapapi.kclan.CldKclanUtil;
import com.belbetra.nv.kclan.CldKNvUser;

/**
 * kuser数据变化监听
 *
 */
public class KUserDataListener implements CldKNvUser.ICldKNvUserListener {
	@Override
	public void onKuserDataChanged(int iChanged) {
		CldKclanUtil.updateKUserToHotSpots();
	}
}
