/*
 * Single callback signalling that guidance information should be renewed.
 */
package com.belbetra.nv.guide.simulate;

/**
 * 模拟导航回调：引擎模拟器前进一步后（消息1025）需要刷新诱导信息
 */
public interface SimulateListener {
    void onNeedRenewGuide();
}
