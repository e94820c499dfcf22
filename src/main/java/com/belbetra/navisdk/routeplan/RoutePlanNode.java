/*
 * Immutable route point built through two constructors: the full one stores latitude, longitude,
 * name and coordinate type, and the shorter one passes CLD as the type. Only getters read the
 * fields afterwards, and no value is checked, so out-of-range degrees or a null type are kept as
 * given.
 */
package com.belbetra.navisdk.routeplan;

/**
 * 算路节点：经纬度（度）、名称及坐标系
 */
public class RoutePlanNode {

	/**
	 * 坐标系：WGS84、GCJ02、CLD（SDK坐标系）
	 */
	public enum CoordinateType {
		WGS84, GCJ02, CLD
	}

	private double latitude;
	private double longitude;
	private String name;
	private CoordinateType coordinateType;

	public RoutePlanNode(double latitude, double longitude, String name, String address,
			CoordinateType coordinateType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
		this.coordinateType = coordinateType;
	}

	/**
	 * CLD 坐标系的节点
	 */
	public RoutePlanNode(double latitude, double longitude, String name, String address) {
		this(latitude, longitude, name, address, CoordinateType.CLD);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public CoordinateType getCoordinateType() {
		return coordinateType;
	}
}
