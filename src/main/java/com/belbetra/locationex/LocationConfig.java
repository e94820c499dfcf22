/*
 * Shared mutable static switches and identity strings for the location library. Any class may read
 * or write them directly. Every string starts empty and every flag starts false except useCache.
 */
package com.belbetra.locationex;

/**
 * 定位库的全局开关与标识
 */
public class LocationConfig {
    public static boolean stopped = false;
    /** 须初始为false，否则setUseGps(true)不注册GPS */
    public static boolean useGps = false;
    public static boolean useCache = true;
    public static boolean skipNetLocation = false;
    /** 调试日志（openlocapi/debug.txt） */
    public static boolean debugEnabled = false;
    /** 上传离线指纹压缩包 */
    public static boolean uploadZipEnabled = false;
    /** 记录离线指纹 */
    public static boolean writeLogEnabled = false;

    public static String user = "";
    public static String license = "";
    public static String clientId = "";
    public static String imei = "";
    public static String imsi = "";
    public static String phoneNumber = "";
}
