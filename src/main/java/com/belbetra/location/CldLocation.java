/*
 * Android Location extended with administrative address fields (province, city, district, codes,
 * address) and an error code. Setters are protected, so only same-package code such as
 * CldLocationClient fills them, and other callers see them as read-only.
 */
package com.belbetra.location;

import android.location.Location;

public class CldLocation extends Location {
    
    private String province;
    private String city;
    private String district;
    private String cityCode;
    private String adCode;
    private String address;
    /**
     * Stays 0 for normal fixes; CldLocationClient sets 10000 when it hands out a last-known
     * location because no fix arrived within 10 seconds.
     */
    private int errCode = 0;

    public CldLocation(String provider) {
        super(provider);
    }

    /**
     * The Location copy constructor copies only the base fields; the added address fields start
     * null and must be filled with the setters, as toCldLocation does.
     */
    public CldLocation(Location location) {
        super(location);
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

    protected void setAddress(String address) {
        this.address = address;
    }

    public int getErrCode() {
        return errCode;
    }

    protected void setErrCode(int error) {
        errCode = error;
    }
}
