/*
 * Radio snapshot part of a request: network type, wifi state, serving and neighbour cells, and the
 * connected and scanned hotspots. The default Gson used by toJson skips null fields, so an unset
 * cell, list or hotspot is left out of the JSON.
 */
package com.belbetra.locationex.protocol;

import java.util.List;

/**
 * 请求中的基站与wifi：cell 服务基站，nbs 邻区，mmac 已连接的热点，macs 扫描到的热点
 */
public class DataInfo {
    private String nettype;
    /** "2" 已连wifi，"1" wifi已开 */
    private String inftype;
    private CellInfoBean cell;
    private List<CellInfoBean> nbs;
    private WifiInfoBean mmac;
    private List<WifiInfoBean> macs;

    public void setNettype(String nettype) {
        this.nettype = nettype;
    }

    public void setInftype(String inftype) {
        this.inftype = inftype;
    }

    public void setCell(CellInfoBean cell) {
        this.cell = cell;
    }

    public void setNbs(List<CellInfoBean> nbs) {
        this.nbs = nbs;
    }

    public void setMmac(WifiInfoBean mmac) {
        this.mmac = mmac;
    }

    public void setMacs(List<WifiInfoBean> macs) {
        this.macs = macs;
    }
}
