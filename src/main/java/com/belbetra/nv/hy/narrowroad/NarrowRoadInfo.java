/*
 * Plain data holder for one narrow road on the route; roadIndex stays -1 until it is set.
 */
package com.belbetra.nv.hy.narrowroad;

import hmi.packages.HPDefine.HPWPoint;

/**
 * 路线上的窄路：位置、距起点及剩余距离、所在道路
 */
public class NarrowRoadInfo {

	public HPWPoint point;
	public int distance;
	public int remainingDistance;
	public String roadName;
	public int roadIndex = -1;
}
