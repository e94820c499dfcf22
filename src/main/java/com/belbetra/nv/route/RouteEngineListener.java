/*
 * Engine message listener that declines every message id; its onMessageReceive does nothing.
 */
package com.belbetra.nv.route;

import com.belbetra.nv.frame.ICldEngineMsgListener;

/**
 * 路线模块的引擎消息监听：算路在 CldRoute 的线程里同步完成，不处理引擎消息
 */
public class RouteEngineListener implements ICldEngineMsgListener {

	@Override
	public boolean isNeedHandle(int msgId) {
		return false;
	}

	@Override
	public void onMessageReceive(int msgId, int param1, int param2) {
	}
}
