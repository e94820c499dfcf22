/*
 * Network location client contract: setup through init, setUseGps, setLogEnabled, setUseCache and
 * setLicense; results from getLocation; teardown through destroy. The default methods are
 * alternate names that forward one-to-one to the abstract ones. setClientActive does nothing here.
 */
package com.belbetra.locationex;

import android.content.Context;

/**
 * 基站/wifi网络定位客户端，由 LocationService 实现
 */
public interface LbsClient {
    void init(Context ctx);

    void setUseGps(boolean useGps);

    /** 开始或停止上传离线指纹压缩包 */
    void setLogEnabled(boolean enabled);

    void setUseCache(boolean useCache);

    /**
     * Failures come back as exceptions, not null; requestLocation passes them on unchanged.
     */
    LocationInfo getLocation() throws Exception;

    /** 格式 "user##license##clientId" */
    void setLicense(String license);

    void destroy();

    /*
     * 以下为同一功能的其它名称
     */

    default LocationInfo requestLocation() throws Exception {
        return getLocation();
    }

    default void useGps(boolean useGps) {
        setUseGps(useGps);
    }

    default void setUpZip(boolean upZip) {
        setLogEnabled(upZip);
    }

    default void setProductInfo(String productInfo) {
        setLicense(productInfo);
    }

    /**
     * 远程客户端是否在请求定位；LocationService 不区分，按需定位
     */
    default void setClientActive(boolean active) {
    }
}
