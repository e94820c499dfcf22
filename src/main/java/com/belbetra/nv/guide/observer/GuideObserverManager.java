/*
 * Lazily created Observable singleton; notifyGuideInfo marks it changed first, because
 * notifyObservers skips observers unless the changed flag is set.
 */
package com.belbetra.nv.guide.observer;

import java.util.Observable;

/**
 * 诱导信息观察者管理：每次诱导刷新通知 HPGuidanceAPI.HPGDInfo，偏航重算成功后通知 Bundle
 */
public class GuideObserverManager extends Observable {

	private static GuideObserverManager instance;

	public static synchronized GuideObserverManager getInstance() {
		if (instance == null) {
			instance = new GuideObserverManager();
		}
		return instance;
	}

	public void notifyGuideInfo(Object info) {
		setChanged();
		notifyObservers(info);
	}
}
