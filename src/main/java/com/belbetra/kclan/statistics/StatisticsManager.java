/*
 * Lazily created singleton that forwards each statistics call (load, unload, launch timings and
 * memory, base station, WIFI) to CldStatisticsJni.getInstance() and returns its int result
 * unchanged. No state is kept here beyond the single instance, so callers depend on the JNI layer
 * for ordering, such as calling load before reporting.
 */
package com.belbetra.kclan.statistics;

/**
 * CLD 统计分析子模块：对 CldStatisticsJni 的单例封装
 */
public class StatisticsManager {
    /**
     * 单例实例
     */
    private static StatisticsManager instance = null;

    /**
     * SDK接口类构造函数，设为私有
     */
    private StatisticsManager() {
    }

    /**
     * 获取SDK接口类实例（单例）
     * 
     * @return SDK接口类实例
     */
    public static StatisticsManager getInstance() {
        // Quick check without the lock; createInstance repeats the check under the class lock, so
        // two threads racing on the first call still produce one instance.
        if (null == instance) {
            createInstance();
        }
        return instance;
    }

    /**
     * 创建SDK接口类实例
     */
    private static synchronized void createInstance() {
        if (null == instance) {
            instance = new StatisticsManager();
        }
    }

    /**
     * 加载统计功能
     * 
     * @param in_AuthKey
     *            授权key
     */
    public int load(final String in_AuthKey) {
        // The returned code comes straight from the JNI layer; its meaning is defined there.
        return CldStatisticsJni.getInstance().Load(in_AuthKey);
    }

    /**
     * 卸载统计功能
     */
    public int unload() {
        return CldStatisticsJni.getInstance().Unload();
    }

    /**
     * 记录程序启动时间、初始化时间及内存信息
     */
    public int reportLaunchInfo(final int in_LaunchTime,
            final int in_InitTime1, final int in_InitTime2,
            final int in_InitTime3, final int in_InitTime4,
            final int in_MemSize, final int in_AllMemSize) {
        // All seven values are passed through in the same order, with no range checks or unit
        // conversion.
        return CldStatisticsJni.getInstance().LaunchInfo(in_LaunchTime,
                in_InitTime1, in_InitTime2, in_InitTime3, in_InitTime4,
                in_MemSize, in_AllMemSize);
    }

    /**
     * 记录基站信息
     * 
     * @param in_pBaseStationInfo
     *            基站信息
     */
    public int reportBaseStationInfo(
            final CldStatisticsBaseStationInfo in_pBaseStationInfo) {
        return CldStatisticsJni.getInstance().BaseStationInfo(
                in_pBaseStationInfo);
    }

    /**
     * 记录WIFI信息
     * 
     * @param in_pWifiInfo
     *            WIFI信息
     */
    public int reportWifiInfo(final CldStatisticsWifiInfo in_pWifiInfo) {
        return CldStatisticsJni.getInstance().WifiInfo(in_pWifiInfo);
    }

}
