/*
 * Location request settings with defaults (mode 4, GPS span 1000 ms, network span 30000 ms,
 * minimum distance 10), clamped by the setters. CldLocationClient copies the whole object and
 * reads it in start().
 */
package com.belbetra.location;

import android.text.TextUtils;

public class CldLocationOption {
    

    private int locationMode = 4;
    private float minDistance = 10.0f;
    private int gpsScanSpan = 1000;
    private int networkScanSpan = 30000;
    private String coordType = "cld017";

    /**
     * Copies all five fields; option must not be null, which CldLocationClient.setLocOption checks
     * before calling.
     */
    public CldLocationOption(CldLocationOption option) {
        locationMode = option.locationMode;
        gpsScanSpan = option.gpsScanSpan;
        networkScanSpan = option.networkScanSpan;
        minDistance = option.minDistance;
        coordType = option.coordType;
    }

    public CldLocationOption() {
    }

    public void setLocationMode(int mode) {
        // 只接受模式1和2，其他值使用默认模式4
        if (mode == 1 || mode == 2) {
            locationMode = mode;
        } else {
            locationMode = 4;
        }
    }

    public int getLocationMode() {
        return locationMode;
    }

    public void setGpsScanSpan(int spanMs) {
        // Floor of 1000 ms: 500 becomes 1000, and 1500 is kept.
        if (spanMs < 1000) {
            gpsScanSpan = 1000;
        } else {
            gpsScanSpan = spanMs;
        }
    }

    public int getGpsScanSpan() {
        return gpsScanSpan;
    }

    public void setNetworkScanSpan(int spanMs) {
        // Floor of 3000 ms: 2000 becomes 3000.
        if (spanMs < 3000) {
            networkScanSpan = 3000;
        } else {
            networkScanSpan = spanMs;
        }
    }

    public void setMinDistance(float distance) {
        // Negative values become 0; NaN fails the comparison and is stored as it is.
        if (distance < 0) {
            minDistance = 0;
        } else {
            minDistance = distance;
        }
    }

    public float getMinDistance() {
        return minDistance;
    }

    public void setCoordType(String type) {
        // Null or empty input keeps the previous coordinate type.
        if (!TextUtils.isEmpty(type)) {
            coordType = type;
        }
    }

    public String getCoordType() {
        return coordType;
    }

    public int getNetworkScanSpan() {
        return networkScanSpan;
    }
}
