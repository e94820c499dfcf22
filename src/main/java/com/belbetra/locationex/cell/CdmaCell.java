/*
 * Mutable holder for one CDMA cell as read from the radio: carrier codes as strings, the sid, nid
 * and bid identifiers, signal, and base-station position. When such a cell goes into a request,
 * CellInfoBean carries sid, nid and bid in its mnc, lac and cellid fields.
 */
package com.belbetra.locationex.cell;

/**
 * CDMA 基站；经纬度为 CdmaCellLocation 的原始单位
 */
public class CdmaCell {
    private String mcc = "";
    private String mnc = "";
    private int sid;
    private int nid;
    private int bid;
    /** 信号强度，dBm */
    private int signal;
    /**
     * The platform reports these in quarter arc-seconds, so 14400 units make one degree. For
     * example, 1,440,000 is 100 degrees.
     */
    private int lat;
    private int lon;

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public int getLat() {
        return lat;
    }

    public void setLat(int lat) {
        this.lat = lat;
    }

    public int getLon() {
        return lon;
    }

    public void setLon(int lon) {
        this.lon = lon;
    }
}
