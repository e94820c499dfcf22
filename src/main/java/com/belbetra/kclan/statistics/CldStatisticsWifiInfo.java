package com.belbetra.kclan.statistics;

/**
 * 统计上报的WIFI信息，交由统计库处理
 */
public class CldStatisticsWifiInfo {
}
