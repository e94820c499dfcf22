/*
 * Extends the base HTTP client to stamp LocationService with the request time after each locate.
 * Because the stamp comes after super.locate returns, a thrown exception leaves the previous time
 * in place.
 */
package com.belbetra.locationex.request;

import android.content.Context;
import android.net.ConnectivityManager;

import com.belbetra.locationex.LocationInfo;
import com.belbetra.locationex.LocationService;
import com.belbetra.locationex.codec.LocationUtils;

/**
 * LocationService 的请求客户端：发往同一定位服务器，并把请求时间记入 LocationService
 * （五分钟内不强制刷新缓存）
 */
public class RequestClientImpl extends TnpRequestClientImpl {
    private final LocationService service;

    public RequestClientImpl(LocationService service, Context context,
            ConnectivityManager connectivityManager) {
        this.service = service;
    }

    @Override
    public LocationInfo locate(String encoded) throws Exception {
        LocationInfo info = super.locate(encoded);
        // Uses the library clock, LocationUtils.currentTimeMillis, rather than the system clock
        // directly.
        service.setLastRequestTime(LocationUtils.currentTimeMillis());
        return info;
    }
}
