/*
 * Extends the platform Location with address fields: province, city, district, city code, ad code
 * and address. All setters except setAddress are protected, so only this package and subclasses
 * can fill them.
 */
package com.belbetra.locationex;

import android.location.Location;

public class MapLocation extends Location {
	
	private String province;          //省份
	private String city;             //城市
	private String district;
	private String cityCode;         //城市Code
	private String adCode;
	private String address;          //地址描述

	public MapLocation(String provider) {
		super(provider);
	}
	
	/**
	 * Copies the platform fix; the address fields start as null.
	 */
	public MapLocation(Location l) {
		super(l);
	}
	
	public String getProvince() {
		return province;
	}
	protected void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	protected void setCity(String city) {
		this.city = city;
	}
	
	public String getDistrict() {
		return district;
	}
	
	protected void setDistrict(String district) {
		this.district = district;
	}
	
	public String getCityCode() {
		return cityCode;
	}
	protected void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getAdCode() {
		return adCode;
	}
	protected void setAdCode(String adCode) {
		this.adCode = adCode;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	
}
