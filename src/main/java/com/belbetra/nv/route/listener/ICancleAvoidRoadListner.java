/*
 * Callbacks reporting that cancelling road avoidance succeeded, or failed with a code.
 */
package com.belbetra.nv.route.listener;

/**
 * 取消躲避道路回调
 */
public interface ICancleAvoidRoadListner {

	void onCancleAvoidSucess();

	void onCancleAvoidFail(int errCode);
}
