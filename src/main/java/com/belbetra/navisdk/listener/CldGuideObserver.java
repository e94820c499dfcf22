/*
 * Observer that only logs each guidance update under the "GD" tag using the data's string form,
 * and changes no state.
 */
package com.belbetra.navisdk.listener;

import com.belbetra.log.CldLog;

import java.util.Observable;
import java.util.Observer;

/**
 * 诱导信息观察者：记录每次刷新的诱导信息
 */
public class CldGuideObserver implements Observer {

	@Override
	public void update(Observable observable, Object data) {
		CldLog.d("GD", "guide info update:" + data);
	}
}
