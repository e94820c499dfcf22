/*
 * One hotspot in a request: MAC address and signal in dBm. name is set only for the connected
 * hotspot; otherwise it stays null and is omitted from the JSON.
 */
package com.belbetra.locationex.protocol;

/**
 * 请求中的一个wifi热点
 */
public class WifiInfoBean {
    private String mac;
    /** 信号强度，dBm */
    private short signal;
    /** SSID，只用于已连接的热点 */
    private String name;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public short getSignal() {
        return signal;
    }

    public void setSignal(short signal) {
        this.signal = signal;
    }

    public void setName(String name) {
        this.name = name;
    }
}
