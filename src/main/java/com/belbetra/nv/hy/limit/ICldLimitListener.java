/*
 * Callback that reports a count when custom restrictions are added.
 */
package com.belbetra.nv.hy.limit;

/**
 * 限行数据变化回调
 */
public interface ICldLimitListener {

	void onAddCustomRestrict(int count);
}
