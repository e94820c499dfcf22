package com.belbetra.mapmgr;

/** Stand-in for the native map-data manager's download task record (filled by CnvMapMgr). */
public class CnvMapDLTaskInfo {
    public String DistNo;
    public long DownSize;
    public long Size;
    /** 1 downloading, 2 waiting, 8 paused, 16 complete. */
    public int Status;
}
