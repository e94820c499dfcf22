/*
 * Callbacks for the start, success, failure with a code, and cancellation of route planning.
 */
package com.belbetra.nv.route.listener;

/**
 * 算路过程回调
 */
public interface IRoutePlanListener {

	void onRoutePlanStart();

	void onRoutePlanSucess();

	void onRoutePlanFail(int errCode);

	void onRoutePlanCancle();
}
