/*
 * Tracks a walk-route flag; volatile makes a write on one thread visible to readers on other
 * threads.
 */
package com.belbetra.nv.route;

/**
 * 步行路线：规划或偏航重算后记录当前路线是步行路线，清除路线时取消
 */
public class WalkRouteManager {

	private static volatile boolean hasWalkRoute = false;

	public static void refresh() {
		hasWalkRoute = true;
	}

	public static void clear() {
		hasWalkRoute = false;
	}
}
