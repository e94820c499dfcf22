/*
 * Checks that, after CldBase.init, CldSetting stores and reads back ints, booleans, longs and
 * strings, and gives defaults for missing keys, and that remove and clear work. It also checks
 * that the log header names the app package.
 */
package com.belbetra.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.log.CldLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CldSettingTest {

    @Test
    public void settingsRoundTripAfterBaseInit() {
        CldBaseParam param = new CldBaseParam();
        param.ctx = RuntimeEnvironment.getApplication();
        // CldBase needs the Robolectric application context before any setting can be read or
        // written.
        CldBase.init(param);
        assertTrue(CldBase.isInit());

        CldSetting.put("route", 3);
        CldSetting.put("avoid", true);
        // 1234567890123 is far above the int maximum of 2147483647, so this checks a real long
        // round trip.
        CldSetting.put("x", 1234567890123L);
        CldSetting.put("name", "深圳");
        assertEquals(3, CldSetting.getInt("route"));
        assertTrue(CldSetting.getBoolean("avoid"));
        assertEquals(1234567890123L, CldSetting.getLong("x"));
        assertEquals("深圳", CldSetting.getString("name"));
        // A missing string reads as the empty string; a missing int returns the default it is
        // given.
        assertEquals("", CldSetting.getString("missing"));
        assertEquals(5, CldSetting.getInt("missing", 5));

        CldSetting.remove("route");
        assertFalse(CldSetting.isContains("route"));
        // clear removes every key, which getAll confirms by returning an empty map.
        CldSetting.clear();
        assertTrue(CldSetting.getAll().isEmpty());
    }

    @Test
    public void logHeaderNamesThePackage() {
        CldBaseParam param = new CldBaseParam();
        param.ctx = RuntimeEnvironment.getApplication();
        CldBase.init(param);
        String header = CldLog.getLogHeader("trace");
        // The header starts with CRLF, then the word passed in, then the app package followed by "
        // V".
        assertTrue(header, header.startsWith("\r\ntrace info for com.lanvaza.cMap V"));
    }
}
