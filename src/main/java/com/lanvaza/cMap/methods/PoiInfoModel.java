/*
 * Holds one point of interest's place names, address, coordinates and distance as public
 * serializable fields.
 */
package com.lanvaza.cMap.methods;

import java.io.Serializable;

public class PoiInfoModel implements Serializable {
	public String city;
	public String name;
	public float lon;
	public float lat;
	public double distance;
	public String province;
	public String address;
	
}
