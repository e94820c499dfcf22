/*
 * Plain checkpoint record; rdIndex starts at -1 until a road index is set.
 */
package com.belbetra.nv.hy.check;

import hmi.packages.HPDefine.HPWPoint;

/**
 * 路线上的检查站：位置、距起点距离、所在道路
 */
public class CheckLimitInfo {

	public HPWPoint point;
	public int distance;
	public String roadName;
	public int rdIndex = -1;
}
