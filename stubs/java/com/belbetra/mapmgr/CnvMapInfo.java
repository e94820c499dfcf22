package com.belbetra.mapmgr;

/** Stand-in for the native map-data manager's district record (filled by CnvMapMgr). */
public class CnvMapInfo {
    public String DistNo;
    public String DistName;
    /** Map data size in bytes. */
    public long DistSize;
    /** Navigation pack size in bytes. */
    public long NPakSize;
    /** 1 not downloaded, 2 downloading, 8 waiting, 16 paused, 32 downloaded. */
    public int Status;
}
