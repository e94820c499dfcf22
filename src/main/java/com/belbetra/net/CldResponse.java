package com.belbetra.net;

/**
 * 网络应答
 */
public class CldResponse {
    /**
     * 网络流量监听
     */
    public interface ICldNetworkFlow {
        /** 发送字节数、接收字节数、用时(毫秒)、地址或标签 */
        void onResponse(long sent, long received, long elapsedMs, String url);
    }
}
