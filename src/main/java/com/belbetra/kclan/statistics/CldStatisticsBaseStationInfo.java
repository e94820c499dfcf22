package com.belbetra.kclan.statistics;

/**
 * 统计上报的基站信息，交由统计库处理
 */
public class CldStatisticsBaseStationInfo {
}
