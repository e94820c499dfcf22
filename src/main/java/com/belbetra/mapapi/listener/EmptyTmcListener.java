/*
 * Implements the real-time traffic listener callbacks with empty bodies, so every update, failure,
 * network-status and roaming notification sent to it is ignored.
 */
package com.belbetra.mapapi.listener;

import com.belbetra.kclan.ktmc.CldKtmcRoamEvent;
import com.belbetra.nv.kclan.CldKNvTmc;

/**
 *
 * 实时路况信息监听（空实现） <br>
 */
public class EmptyTmcListener implements CldKNvTmc.ICldKNvTmcListener {

	@Override
	public void onUpdateSucessToUpdateMap() {
	}

	@Override
	public void OnTMCDataChanged() {
	}

	@Override
	public void onUpdateUTmcSuccess() {
	}

	@Override
	public void onUpdateUTmcFailed() {
	}

	@Override
	public void onUpdateTmcFailed() {
	}

	@Override
	public void onNetStatusExcept() {
	}

	@Override
	public void onNetStatusNormal() {
	}

	@Override
	public void OnUpdateRoamBroadcastResult(int arg0, int arg1, int arg2,
			int arg3, CldKtmcRoamEvent[] arg4) {

	}
}
