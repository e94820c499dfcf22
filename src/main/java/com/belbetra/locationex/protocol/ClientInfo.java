/*
 * Public-field holder for the terminal part of a request; field names are the JSON keys. cdma is a
 * primitive, so it is always written.
 */
package com.belbetra.locationex.protocol;

/**
 * 请求中的终端信息；为null的字段不发送
 */
public class ClientInfo {
    public int cdma;
    /** "2" 表示带GPS位置 */
    public String gps;
    public String glng;
    public String glat;
    public String precision;
    /** km/h */
    public String speed;
    public String nlng;
    public String nlat;
    public String src;
    public String imei;
    public String license;
    public String clientid;
    public String imsi;
    public String mac;
}
