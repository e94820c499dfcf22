/*
 * Mutable latitude/longitude pair; the copy constructor copies both values, and the two fluent
 * setters change this object and return it for chaining.
 */
package com.belbetra.mapapi.model;

/**
 * 经纬度点(度，或按调用处约定的1/3600000度)
 */
public class LatLng {
	public double latitude;
	public double longitude;

	public LatLng() {
	}

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public LatLng(LatLng other) {
		this(other.latitude, other.longitude);
	}

	public LatLng latitude(double latitude) {
		this.latitude = latitude;
		return this;
	}

	public LatLng longitude(double longitude) {
		this.longitude = longitude;
		return this;
	}
}
