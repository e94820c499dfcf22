/*
 * Fans engine messages out to registered listeners, and each listener filters by message id
 * through isNeedHandle before onMessageReceive is called. Registration, removal and dispatch all
 * synchronize on one lock object, so a dispatch runs to completion before another thread can
 * change the list.
 */
package com.belbetra.nv.frame;

import com.belbetra.log.CldLog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 实现后台服务与前台UI的通讯
 */
public class CldEngineNotifier {

	private CopyOnWriteArrayList<ICldEngineMsgListener> listeners;

	private Object lock;

	public CldEngineNotifier() {
		listeners = new CopyOnWriteArrayList<ICldEngineMsgListener>();
		lock = new Object();
	}

	/**
	 * Registration and removal are package-private, so they are reachable only from this package;
	 * null listeners are ignored.
	 */
	void registListener(ICldEngineMsgListener listener) {
		synchronized (lock) {
			if (listener != null) {
				listeners.add(listener);
				CldLog.i("CldEngineNotifier", "registListener");
			}
		}
	}

	void removeListener(ICldEngineMsgListener listener) {
		synchronized (lock) {
			if (listener != null) {
				listeners.remove(listener);
				CldLog.i("CldEngineNotifier", "removeListener");
			}
		}
	}

	/**
	 * 供外部使用，分发接收到的消息
	 * 
	 * @param msgId
	 * @param paramInt1
	 * @param paramInt2
	 */
	public void dispatchMessage(int msgId, int paramInt1, int paramInt2)
    {
        synchronized (lock) {
            if(listeners == null || listeners.size() == 0)
            {
                return;
            }
            // An exception from any listener ends the loop, so listeners after it miss this
            // message; the exception is printed, not rethrown.
            try
            {
                for(ICldEngineMsgListener listener : listeners)
                {
                    if(listener.isNeedHandle(msgId))
                    {
                        listener.onMessageReceive(msgId, paramInt1, paramInt2);
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
	}
}
