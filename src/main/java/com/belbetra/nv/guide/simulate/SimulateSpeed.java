/*
 * Five ordered levels; ordinal runs from 0 (SLOWEST) to 4 (FASTEST), so reordering them shifts
 * every ordinal.
 */
package com.belbetra.nv.guide.simulate;

/**
 * 模拟导航速度档位，顺序与引擎档位0~4一致
 */
public enum SimulateSpeed {
    SLOWEST, SLOW, NORMAL, FAST, FASTEST
}
