/*
 * Checks that loading statistics with any key gives a non-zero result, which the test takes as
 * refusal.
 */
package com.belbetra.kclan.statistics;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class StatisticsManagerTest {

    @Test
    public void loadingStatisticsWithAKeyIsRefused() {
        assertNotEquals(0, StatisticsManager.getInstance().load("any-key"));
    }
}
