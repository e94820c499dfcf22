package com.belbetra.mapmgr;

/** Stand-in for the native map-data manager's callback: a download task's status changed. */
public interface CnvMapMgrListener {
    void OnMapDLTaskStatusChanged(String DistNo, int CurStatus);
}
