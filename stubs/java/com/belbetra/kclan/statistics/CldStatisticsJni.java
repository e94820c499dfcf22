package com.belbetra.kclan.statistics;

/**
 * Stand-in for the native statistics library's JNI class. Load is its key check and always
 * refuses; the report calls accept what they are given.
 */
public class CldStatisticsJni {
    private static final CldStatisticsJni instance = new CldStatisticsJni();

    public static CldStatisticsJni getInstance() {
        return instance;
    }

    /** The authorization key is never accepted here. */
    public int Load(String authKey) {
        return -1;
    }

    public int Unload() {
        return 0;
    }

    public int LaunchInfo(int launchTime, int initTime1, int initTime2, int initTime3,
            int initTime4, int memSize, int allMemSize) {
        return 0;
    }

    public int BaseStationInfo(CldStatisticsBaseStationInfo info) {
        return 0;
    }

    public int WifiInfo(CldStatisticsWifiInfo info) {
        return 0;
    }
}
