/*
 * Checks the module's JS init against the base class's server and checks that onClean shuts the
 * navigation SDK down. One init call answers twice on the same callback: first a success, then an
 * auth error from the refused key check. Each test starts with the server domain set, no auth
 * manager and no location manager. Afterwards it stops locating, so no test inherits another's SDK
 * state.
 */
package com.lanvaza.cMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belbetra.locationex.LocationManagerProxy;
import com.belbetra.locationex.LocationTestBase;
import com.belbetra.navisdk.CldNaviAuthManager;
import com.belbetra.navisdk.CldNaviManager;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** JS init and the host's clean-up of the module. */
@RunWith(RobolectricTestRunner.class)
public class UzCMapInitTest extends LocationTestBase {
    private final List<String> answers = new CopyOnWriteArrayList<>();

    @Before
    public void freshSdk() throws Exception {
        // Points the SDK at the base class's server before any request is made.
        CldDalKConfig.setSvrDomain(server.getAddress());
        // Resets the static auth manager so no test starts with one left by an earlier test.
        CldNaviAuthManager.authManager = null;
        dropLocationManager();
    }

    @After
    public void dropLocating() throws Exception {
        LocationManagerProxy.getInstance(app).destory();
        dropLocationManager();
    }

    /**
     * The expected list as List.toString prints it: the success answer first, then the error
     * answer with its err object appended.
     */
    private static final String INIT_ANSWERS = "[success {\"status\":true,\"event\":\"initSuccess\"}, "
            + "error {\"status\":false,\"event\":\"auth\"} {\"code\":-1,\"msg\":\"鉴权失败\"}]";

    /**
     * Clears earlier answers so the list holds only this call's two, then blocks until both have
     * arrived.
     */
    private void init(UzCMap module) throws Exception {
        answers.clear();
        module.jsmethod_init(new UZModuleContext(new JSONObject(), (success, ret, err, delete) ->
                answers.add((success ? "success " : "error ") + ret + (err == null ? "" : " " + err))));
        waitFor(() -> answers.size() == 2);
    }

    @Test
    public void initAnswersInitSuccessThenTheRefusedKeyCheckAndCleanUpShutsTheSdkDown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UzCMap module = new UzCMap(new UZWebView(activity));
        init(module);
        assertEquals(INIT_ANSWERS, answers.toString());
        assertTrue(CldNaviManager.isNaviInited());

        module.onClean();
        assertFalse(CldNaviManager.isNaviInited());
    }

    @Test
    public void aSecondInitIsAnsweredLikeTheFirst() throws Exception {
        UzCMap module = new UzCMap(new UZWebView(Robolectric.buildActivity(Activity.class).setup().get()));
        init(module);
        // Because init clears the list first, the assertion below checks only the second call's
        // answers, which must equal the first call's.
        init(module);
        assertEquals(INIT_ANSWERS, answers.toString());
        module.onClean();
    }
}
