package com.belbetra.kclan.ktmc;

/**
 * 路况事件信息
 */
public class CldEventInfo {
}
