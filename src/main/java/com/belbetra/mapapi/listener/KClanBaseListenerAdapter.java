/*
 * Supplies fixed answers to the kclan base callbacks: event descriptions come from
 * CldKclanUtil.getRcDescribe, eventTye is ignored, both update modes are on, and the TMC icon
 * count is 2.
 */
package com.belbetra.mapapi.listener;

import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.mapapi.kclan.CldKclanUtil;
import com.belbetra.nv.kclan.CldKNvClanBase;

/**
 * kclan基础回调实现类
 *
 */
public class KClanBaseListenerAdapter implements CldKNvClanBase.ICldKNvClanBaseListener {
	
	@Override
	public String getRcDescByEvent(CldEventInfo event, int eventTye) {
		return CldKclanUtil.getRcDescribe(event);
	}

	@Override
	public boolean isKClanRouteUpdateMode() {
		return true;
	}

	@Override
	public boolean isKClanUpdateMode() {
		return true;
	}

	@Override
	public int getTMCIconNums() {
		return 2;
	}
}
