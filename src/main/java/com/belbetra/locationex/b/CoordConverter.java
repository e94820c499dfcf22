/*
 * Thin forwarder: convert writes the GCJ-02 longitude into out[0] and the latitude into out[1].
 */
package com.belbetra.locationex.b;

/**
 * 同 coord.CoordConverter.transform：WGS-84 转 GCJ-02
 */
public class CoordConverter {
    public static void convert(double lon, double lat, double[] out) {
        com.belbetra.locationex.coord.CoordConverter.transform(lon, lat, out);
    }
}
