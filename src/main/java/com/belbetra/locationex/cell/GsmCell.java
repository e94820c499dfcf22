/*
 * Mutable holder for one GSM, WCDMA or LTE cell: carrier codes, location area, cell id and signal
 * in dBm.
 */
package com.belbetra.locationex.cell;

/**
 * GSM/WCDMA/LTE 基站
 */
public class GsmCell {
    private String mcc = "";
    private String mnc = "";
    private int lac;
    private int cid;
    /** 信号强度，dBm */
    private int signal;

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

    public int getLac() {
        return lac;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    /**
     * GSM 接收电平 RxLev：-110dBm 为0，每dBm加1，最大63
     */
    public int getRxLev() {
        // Clamped to 0..63. For example, -110 dBm or weaker gives 0, -75 gives 35, and -47 or
        // stronger gives 63.
        return Math.max(0, Math.min(63, signal + 110));
    }
}
