/*
 * Plain data holder for one location result: coordinates, accuracy, speed, bearing, time and
 * administrative-area strings. TnpRequestClientImpl fills it with Gson from the server's JSON
 * reply, so field names must match the reply's keys. The string fields that have only getters are
 * set only through that reflection path.
 */
package com.belbetra.locationex;

/**
 * 一次网络定位的结果（定位服务器的应答，或由GPS位置生成）。字符串字段缺省为""
 */
public class LocationInfo {
    /**
     * Gson uses the implicit no-arg constructor, so a key missing from the reply keeps "" here. A
     * key sent as JSON null overwrites the default with null.
     */
    private String provider = "";
    private double lon;
    private double lat;
    private float accuracy;
    private float speed;
    private float bearing;
    private long time;
    /**
     * Like retype and the address strings, this has no setter and takes its value only from the
     * parsed reply.
     */
    private String type = "";
    /** "5"、"6"为无效结果 */
    private String retype = "";
    private String province = "";
    private String city = "";
    private String citycode = "";
    private String district = "";
    private String address = "";
    private String adcode = "";

    public String getProvider() {
        return provider;
    }

    /**
     * The provider and numeric fields have setters so code can build a result from a GPS fix
     * without a server reply.
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public String getRetype() {
        return retype;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCitycode() {
        return citycode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getAdcode() {
        return adcode;
    }
}
