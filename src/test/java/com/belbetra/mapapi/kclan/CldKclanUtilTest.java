/*
 * Starts the base library with the application context and stores three kclan switches through
 * CldSetting. Then checks that CldKclanUtil.initKclan installs a listener on each of the TMC,
 * clan-base and user singletons and pushes the switches into the shared CldKNvTmc. It also checks
 * that a later switch change reaches the TMC at once, and that uninit followed by a second
 * initKclan leaves traffic and event locations off.
 */
package com.belbetra.mapapi.kclan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.mapapi.listener.EmptyTmcListener;
import com.belbetra.mapapi.listener.KClanBaseListenerAdapter;
import com.belbetra.mapapi.listener.KUserDataListener;
import com.belbetra.nv.kclan.CldKNvClanBase;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.kclan.CldKNvUser;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.setting.CldSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** kclan set up at start-up: listeners registered, the stored personal switches applied to the TMC. */
@RunWith(RobolectricTestRunner.class)
public class CldKclanUtilTest {

    @Test
    public void initKclanRegistersListenersAndAppliesStoredSwitches() {
        CldBaseParam param = new CldBaseParam();
        param.ctx = RuntimeEnvironment.getApplication();
        CldBase.init(param);
        // Road conditions are stored off here, so the later check shows that initKclan opens them
        // whatever was stored.
        CldSetting.put("cld_kclan_isRcOpen", false);
        CldSetting.put("cld_kclan_isTmcOpen", true);
        CldSetting.put("cld_kclan_isRcEventOpen", true);

        CldKclanUtil.initKclan();
        CldKNvTmc tmc = CldKNvTmc.getInstance();
        assertTrue(tmc.getListener() instanceof EmptyTmcListener);
        assertTrue(CldKNvClanBase.getInstance().getListener() instanceof KClanBaseListenerAdapter);
        assertTrue(CldKNvUser.getInstance().getListener() instanceof KUserDataListener);
        // road conditions are always opened at start-up; traffic and event icons as stored
        assertTrue(tmc.isKtmcOpen());
        assertTrue(CldKclanSetting.isRcOpen());
        assertTrue(tmc.isTmcEnabled());
        assertTrue(tmc.isBlDisplayREIcon());
        assertTrue(tmc.isEIconDisplayLocation());

        // The event-icon switch acts on the shared TMC instance straight away, with no re-init in
        // between.
        CldKclanSetting.setViewRcEventOpen(false);
        assertFalse(tmc.isBlDisplayREIcon());
        CldKclanSetting.uninit();
        assertFalse(tmc.isTmcEnabled());
        CldKNvTmc.getInstance().enableTmc(true);
        // Traffic was switched on directly just before this, yet re-running initKclan after uninit
        // turns it off again, so initKclan overwrites the TMC's current state rather than keeping
        // it.
        CldKclanUtil.initKclan();
        assertFalse(tmc.isTmcEnabled());
        assertFalse(tmc.isEIconDisplayLocation());
    }
}
