/*
 * Gson-serialised request entry for one cell. Its fields are only set, and toJson reads them by
 * reflection, so renaming a field changes the JSON key. mcc, mnc and signal are shorts and must
 * fit -32768..32767.
 */
package com.belbetra.locationex.protocol;

/**
 * 请求中的一个基站。CDMA 时 mnc 为 sid，lac 为 nid，cellid 为 bid，lat/lng 为基站位置
 */
public class CellInfoBean {
    private double lat;
    private double lng;
    private short mcc;
    private short mnc;
    private int lac;
    private int cellid;
    /** 信号强度，dBm */
    private short signal;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setMcc(short mcc) {
        this.mcc = mcc;
    }

    public void setMnc(short mnc) {
        this.mnc = mnc;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public void setCellid(int cellid) {
        this.cellid = cellid;
    }

    public void setSignal(short signal) {
        this.signal = signal;
    }
}
