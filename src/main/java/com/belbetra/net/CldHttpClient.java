/*
 * Exposes a static network flow listener through a getter; it starts as null.
 */
package com.belbetra.net;

/**
 * HTTP客户端设置
 */
public class CldHttpClient {
    /** 流量监听，未设置时为null */
    private static CldResponse.ICldNetworkFlow flowListener = null;

    public static CldResponse.ICldNetworkFlow getFlowListener() {
        return flowListener;
    }
}
