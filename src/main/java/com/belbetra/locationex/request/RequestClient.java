/*
 * The steps chain by type: toJson builds the request text, encode packs that text, and locate
 * sends the packed form and parses the reply into a LocationInfo.
 */
package com.belbetra.locationex.request;

import com.belbetra.locationex.LocationInfo;
import com.belbetra.locationex.protocol.LocationRequest;

/**
 * 定位服务器客户端：请求转JSON、编码，发送并取回定位结果
 */
public interface RequestClient {
    String toJson(LocationRequest request);

    /**
     * 同一请求得到同一编码（LocationService 据此跳过重复请求）
     */
    String encode(String json);

    LocationInfo locate(String encoded) throws Exception;
}
