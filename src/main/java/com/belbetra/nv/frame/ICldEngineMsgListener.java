/*
 * Engine message callback with a per-message-id filter, isNeedHandle.
 */
package com.belbetra.nv.frame;

/**
 * 引擎消息监听
 */
public interface ICldEngineMsgListener {
	void onMessageReceive(int msgId, int paramInt1, int paramInt2);

	/**
	 * 是否处理该消息
	 */
	boolean isNeedHandle(int msgId);
}
