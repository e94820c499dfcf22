/*
 * Supplies the LbsClient by delegating to LocationService.getInstance().
 */
package com.belbetra.locationex;

/**
 * 网络定位客户端的来源
 */
public class LbsClientFactory {
    public static LbsClient create() {
        return LocationService.getInstance();
    }
}
