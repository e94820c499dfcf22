/*
 * Three simulation states: none, working and paused.
 */
package com.belbetra.nv.guide.simulate;

/**
 * 模拟导航状态
 */
public enum SimulateState {
    NONE, WORKING, PAUSE
}
