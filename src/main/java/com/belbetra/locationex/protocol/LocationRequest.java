/*
 * Top-level object that toJson turns into the request text. A null ver is dropped. rgeo, a
 * primitive, is written every time, as false unless set.
 */
package com.belbetra.locationex.protocol;

/**
 * 定位请求（JSON）：di 基站与wifi，hi 终端信息；ver、rgeo 只在完整请求中
 */
public class LocationRequest {
    private DataInfo di;
    private ClientInfo hi;
    private String ver;
    /** 是否要地址（逆地理） */
    private boolean rgeo;

    public void setDi(DataInfo di) {
        this.di = di;
    }

    public void setHi(ClientInfo hi) {
        this.hi = hi;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setRgeo(boolean rgeo) {
        this.rgeo = rgeo;
    }
}
