/*
 * Holds one road-description entry and orders entries first by a rank looked up from the road
 * type, then by priority; compareTo and the external comparator both use compareRoadDesc.
 */
package com.belbetra.nv.route.entity;

import hmi.packages.HPGuidanceAPI.HPGDRDInfo;

public class RouteDescItem implements Comparable<RouteDescItem> {

	public HPGDRDInfo rdInfo;
	public String roadName;
	public int seqNo;
	
	// 优先级 优先级高的显示在前面
	public int priority;
	
	// 按道路类型(eRoadType)取排序等级
	int[] roadTypeRank = { 
			0,
			2,
			6,
			5,
			4,
			3
	}; 
	

	/**
	 * Returns 1 when targetItem is null, when its type outranks this one's, or when ranks tie and
	 * this priority is lower. Returns 0 when rank and priority both tie, otherwise -1. Example:
	 * type 1 (rank 2) against type 2 (rank 6) gives a diff of 4 and returns 1, so the type-2 item
	 * sorts first.
	 */
	public int compareRoadDesc(RouteDescItem targetItem) {
		if (targetItem == null || roadTypeDiff(rdInfo.eRoadType, targetItem.rdInfo.eRoadType) > 0) { 
			return 1;
		} else if (roadTypeDiff(rdInfo.eRoadType, targetItem.rdInfo.eRoadType) == 0) {
			
			if (priority < targetItem.priority) {
				return 1; 
			} else if (priority == targetItem.priority) { 
				return 0;
			}	
		}
		return -1;
	}
	
	/**
	 * Indexes the table directly, so a road type outside 0..5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int roadTypeDiff(int srcRoadType, int destRoadType) {
		return roadTypeRank[destRoadType] - roadTypeRank[srcRoadType]; 
	}

	@Override
	public int compareTo(RouteDescItem another) {
		return compareRoadDesc(another);
	} 

}
