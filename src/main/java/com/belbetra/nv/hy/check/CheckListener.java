/*
 * Callback receiving the updated checkpoint list as a single List.
 */
package com.belbetra.nv.hy.check;

import java.util.List;

/**
 * 检查站列表更新回调
 */
public interface CheckListener {

	void onLimitsUpdated(List<CheckLimitInfo> limitInfos);
}
