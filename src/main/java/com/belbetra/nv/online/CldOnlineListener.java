/*
 * Receives the online service init result, logs the error code, and forwards it to the listener
 * given to setInitListener, if one is set.
 */
package com.belbetra.nv.online;

import com.belbetra.log.CldLog;
import com.belbetra.ols.env.base.CldOlsEnv;

/**
 * 在线服务初始化回调：转给NV层调用者设置的回调
 */
public class CldOnlineListener implements CldOlsEnv.ICldOlsInitListener {
	private CldOlsEnv.ICldOlsInitListener initListener;

	public void setInitListener(CldOlsEnv.ICldOlsInitListener listener) {
		initListener = listener;
	}

	@Override
	public void onInitResult(int errCode) {
		CldLog.i("INIT", "ols init result:" + errCode);
		if (null != initListener) {
			initListener.onInitResult(errCode);
		}
	}
}
