/*
 * Truck dimensions for route planning: width and height in meters and weight in tonnes, all zero
 * by default.
 */
package com.belbetra.navisdk.hy.routeplan;

/**
 * 货车算路参数：宽、高（米），重量（吨）
 */
public class HYRoutePlanParm {

	public double width;
	public double height;
	public double weight;
}
