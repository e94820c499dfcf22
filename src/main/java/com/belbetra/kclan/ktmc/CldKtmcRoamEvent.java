package com.belbetra.kclan.ktmc;

/**
 * 漫游路况播报事件
 */
public class CldKtmcRoamEvent {
}
