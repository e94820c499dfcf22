/*
 * Applies the public WGS-84 to GCJ-02 offset. transformLat and transformLon compute an offset in
 * metres as polynomial and sine terms of the distance from 105°E, 35°N. transform converts that
 * offset to degrees using the ellipsoid constants A (semi-major axis) and EE (eccentricity
 * squared), then adds it to the input.
 */
package com.belbetra.locationex.coord;

/**
 * WGS-84 转 GCJ-02（公开的中国坐标偏移算法）。b.CoordConverter 指向本类
 */
public class CoordConverter {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * @param out out[0]为GCJ-02经度，out[1]为纬度
     */
    public static void transform(double lon, double lat, double[] out) {
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        // magic becomes 1 - EE·sin²(lat), the term shared by both curvature radii below.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius of curvature A(1-EE)/(1-EE·sin²φ)^1.5 and multiplies by
        // 180/π to turn metres into degrees.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // Longitude uses the radius of the parallel, A/sqrt(1-EE·sin²φ)·cos φ.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        // out must have at least two slots. Both inputs and outputs are in degrees.
        out[0] = lon + dLon;
        out[1] = lat + dLat;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
