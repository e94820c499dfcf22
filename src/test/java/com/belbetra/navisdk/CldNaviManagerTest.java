/*
 * Runs the navigation SDK through start-up, key checks, location reports and shutdown against the
 * server and location fakes of the base class. Callbacks are recorded as text in a thread-safe
 * list because they come from worker threads as well as the main looper. Before each test the
 * server domain is set and the auth manager, the located flag and the location manager are reset.
 * After each test the SDK is shut down and the location proxy destroyed, so each test starts from
 * an uninitialised SDK. startAndWait is the usual start: it returns once the auth result is in and
 * the main looper has run what was posted.
 */
package com.belbetra.navisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.locationex.LocationManagerProxy;
import com.belbetra.locationex.LocationTestBase;
import com.belbetra.mapapi.broadcase.CldNetChandgeReceiver;
import com.belbetra.mapapi.frame.CldMapSurround;
import com.belbetra.mapapi.map.CldMap;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.env.config.CldDalKConfig;

import hmi.packages.HPDefine;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SDK start-up, key check, location reports and shutdown, as a host app drives them. */
@RunWith(RobolectricTestRunner.class)
public class CldNaviManagerTest extends LocationTestBase {
    /**
     * CopyOnWriteArrayList so that callbacks on other threads can append while the test reads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final CldMap.NaviInitListener initListener = new CldMap.NaviInitListener() {
        @Override
        public void initStart() {
            events.add("initStart");
        }

        @Override
        public void initSuccess() {
            events.add("initSuccess");
        }

        @Override
        public void onAuthResult(int errCode, String errMsg) {
            events.add("auth " + errCode + " " + errMsg);
        }
    };

    @Before
    public void freshSdk() throws Exception {
        CldDalKConfig.setSvrDomain(server.getAddress());
        // Cleared so that each test gets an auth manager with no remembered result; the key-check
        // test depends on starting with no failure.
        CldNaviAuthManager.authManager = null;
        CldLocator.hasLocated = false;
        dropLocationManager();
    }

    @After
    public void closeSdk() throws Exception {
        CldNaviManager.getInstance().unInit();
        LocationManagerProxy.getInstance(app).destory();
        dropLocationManager();
    }

    private void startAndWait() throws Exception {
        CldNaviManager.getInstance().init(app, initListener);
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("auth")));
        // Idling the main looper runs the callbacks posted during start-up before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True while a CldNetChandgeReceiver is registered with the application; start-up registers it
     * and unInit removes it.
     */
    private boolean hasNetReceiver() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof CldNetChandgeReceiver);
    }

    @Test
    public void initReportsStartSuccessAndOneRefusedAuthCopiesResourcesAndLocates() throws Exception {
        startAndWait();
        // The auth result comes last and is refused with -1 by this server, yet init still reports
        // success.
        assertEquals("[initStart, initSuccess, auth -1 鉴权失败]", events.toString());
        assertTrue(CldNaviManager.isNaviSoLoadSuccess());
        assertTrue(CldNaviManager.isNaviInited());
        assertFalse(CldNaviAuthManager.getInstance().isAuthStatus());
        // Each resource must be copied into the app path with content; a zero length would mean an
        // empty copy.
        for (String name : new String[] {"symbol.ndz", "commdata.ndz", "resdata.ndz"}) {
            assertTrue(name, new File(CldNvBaseEnv.getAppPath(), name).length() > 0);
        }
        // the cell's network fix reaches the engine: locating runs
        waitFor(() -> CldLocator.hasLocated);
    }

    @Test
    public void initWithDataDirectoryCopiesResourcesThere() throws Exception {
        File root = tmp.newFolder("sd");
        CldNaviManager.getInstance().init(app, root.getPath(), "nav", initListener);
        waitFor(() -> events.contains("initSuccess"));
        // The app path is the given root joined with the directory name, and the resources are
        // copied there.
        assertEquals(new File(root, "nav").getPath(), CldNvBaseEnv.getAppPath());
        assertTrue(new File(root, "nav/symbol.ndz").exists());
    }

    @Test
    public void resourcesLeftHalfCopiedAreCopiedAgainAtTheNextStart() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        File nav = new File(tmp.newFolder("sd"), "nav"), symbol = new File(nav, "symbol.ndz");
        assertTrue(symbol.mkdirs()); // the copy of symbol.ndz fails
        CldNaviManager.getInstance().init(app, nav.getParent(), "nav", initListener);
        waitFor(() -> events.contains("initSuccess"));
        // Shut down before the file is replaced, so the second init is a fresh start.
        CldNaviManager.getInstance().unInit();
        assertTrue(symbol.delete() && symbol.createNewFile()); // what a copy stopped partway leaves
        events.clear();
        CldNaviManager.getInstance().init(app, nav.getParent(), "nav", initListener);
        waitFor(() -> events.contains("initSuccess"));
        // A nonzero length shows that the empty file left by the interrupted copy was copied over
        // again.
        assertEquals(19, symbol.length());
    }

    @Test
    public void aStartRefusedForAnEmptyKeyShutsDownWithoutItsReceiver() throws Exception {
        // The empty key is checked inside init itself: the refusal is recorded before init
        // returns, with no wait, and no network receiver is registered.
        CldNaviEngineManager.getInstance().init(app, null, null, "", initListener);
        assertEquals("[auth -1 鉴权码为空]", events.toString());
        assertFalse(hasNetReceiver());
        CldNaviManager.getInstance().unInit();
    }

    @Test
    public void keyCheckIsRefusedAndTheContextFormAsksAgainOnlyAfterAFailure() throws Exception {
        CldBaseParam param = new CldBaseParam();
        param.ctx = app;
        // CldBase gets the application context before the auth manager is used.
        CldBase.init(param);
        CldNaviAuthManager auth = CldNaviAuthManager.getInstance();
        // Asking with the context before any failure adds no event, so the first event awaited
        // next comes from the key form.
        auth.authenticate((code, msg) -> events.add("asked before a failure"), app);
        auth.authenticate((code, msg) -> events.add("key " + code + " " + msg), "some-key");
        waitFor(() -> events.size() == 1);
        assertFalse(auth.isAuthStatus());
        auth.authenticate((code, msg) -> events.add("again " + code + " " + msg), app);
        waitFor(() -> events.size() == 2);
        // Both forms are refused with 101, and the context form asks only because a failure came
        // before it.
        assertEquals("[key 101 鉴权失败, again 101 鉴权失败]", events.toString());
    }

    @Test
    public void eachChangedFixReachesTheLocationListenerOnceWithItsAccuracy() throws Exception {
        // A cell with no network fix, so every report comes from the simulated GPS.
        setCell(1, 1); // no network fix: GPS only
        setScan();
        startAndWait();
        List<String> reports = new CopyOnWriteArrayList<>();
        CldNaviEngineManager.getInstance().setOnLocationChangeListener((latLng, time, speed) ->
                reports.add(String.format("%.5f,%.5f", latLng.latitude, latLng.longitude)));
        // The first fix is reported, the identical second one a second later is not, and the
        // third, 0.01 degree north, is reported, which gives two reports.
        shadowOf(lm).simulateLocation(gpsFix(WGS_LAT, WGS_LON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(lm).simulateLocation(gpsFix(WGS_LAT, WGS_LON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(lm).simulateLocation(gpsFix(WGS_LAT + 0.01, WGS_LON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reports.size());
        // Reports are in the SDK's shifted coordinates: the WGS fix converted to GCJ, then moved
        // by the base class's CLD offsets.
        assertEquals(String.format("%.5f,%.5f", GCJ_LAT + CLD_DLAT, GCJ_LON + CLD_DLON), reports.get(0));
        assertEquals(15, CldMapSurround.locAccuracy);
        // the latest GPS fix is also the SDK's current position
        HPDefine.HPWPoint position = CldLocator.getCldPosition();
        // Position fields are in 1/3600000 degree, so the tolerance of 360 is 0.0001 degree; y
        // follows the latest fix, the one moved north.
        assertEquals((GCJ_LAT + 0.01 + CLD_DLAT) * 3600000, position.y, 360);
        assertEquals((GCJ_LON + CLD_DLON) * 3600000, position.x, 360);
    }

    @Test
    public void unInitStopsEverythingAndInitWorksAgain() throws Exception {
        startAndWait();
        assertTrue(hasNetReceiver());
        CldNaviManager.getInstance().unInit();
        assertFalse(hasNetReceiver());
        assertFalse(CldNaviManager.isNaviInited());
        // locating has stopped: a fix no longer reaches the SDK
        CldLocator.hasLocated = false;
        shadowOf(lm).simulateLocation(gpsFix(WGS_LAT, WGS_LON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CldLocator.hasLocated);

        events.clear();
        // A start after unInit gives the same event sequence as the first start.
        startAndWait();
        assertEquals("[initStart, initSuccess, auth -1 鉴权失败]", events.toString());
        assertTrue(CldNaviManager.isNaviInited());
    }

    @Test
    public void buildingColoursReachTheEngine() throws Exception {
        startAndWait();
        HPDefine.HPIntResult top = new HPDefine.HPIntResult();
        HPDefine.HPIntResult wallY = new HPDefine.HPIntResult();
        HPDefine.HPIntResult wallZ = new HPDefine.HPIntResult();
        // The values are read back from the engine's map view rather than from the manager, so the
        // call must have passed them on.
        CldNaviEngineManager.getInstance().setBuildingColor(false);
        CldNvBaseEnv.getHpSysEnv().getMapView().getBuildingColor(top, wallY, wallZ);
        assertEquals(0xd0192a3c, top.getData());
        assertEquals(0xd0132538, wallY.getData());
        assertEquals(0xd00d1f32, wallZ.getData());
    }
}
