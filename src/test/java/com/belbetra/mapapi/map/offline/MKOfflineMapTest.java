/*
 * Points the SDK's server setting at a replacement server, starts the base library and a temporary
 * navigation folder, then creates an MKOfflineMap. Its listener records each state change as
 * "distNo:state" and the downloaded size at each progress update. The tests read the city
 * catalogue, download Shenzhen with a pause in between, and check that destroy leaves no poll
 * message queued. Progress is driven by advancing the Robolectric main looper, so waitFor both
 * advances the looper and sleeps to let the download threads run.
 */
package com.belbetra.mapapi.map.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.env.config.CldDalKConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/** Offline map data: the catalogue and a city's two map files from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MKOfflineMapTest {
    private static final String SHENZHEN = "190200";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReplacementServer server;
    private final List<String> states = new ArrayList<>();
    private final List<Long> progress = new ArrayList<>();
    private MKOfflineMap offline;

    @Before
    public void start() throws Exception {
        server = new ReplacementServer(0, tmp.getRoot());
        CldDalKConfig.setSvrDomain(server.getAddress());
        CldBaseParam param = new CldBaseParam();
        param.ctx = RuntimeEnvironment.getApplication();
        CldBase.init(param);
        CldNvBaseEnv.saveNaviOnePath(tmp.newFolder("navione").getPath());
        offline = new MKOfflineMap();
        offline.init(new MKOfflineMap.MKOfflineMapListener() {
            @Override
            public void onGetOfflineMapState(String distNo, int state) {
                states.add(distNo + ":" + state);
            }

            @Override
            public void onDownLoadProcessUpdate(String distNo) {
                // The size is read back through getUpdateInfo at callback time, so it records what
                // the map reports at that moment.
                progress.add(offline.getUpdateInfo(distNo).downSize);
            }
        });
    }

    @After
    public void stop() {
        offline.destroy();
        server.stop();
        CldDalKConfig.setSvrDomain("");
    }

    /** Runs the main looper, two seconds of its clock (one progress poll) a turn, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time; each turn advances the looper's own clock by 2 s and
        // sleeps 20 ms, so at most about a thousand turns run before the final assert fails with
        // "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void catalogueListsProvincesCitiesAndHotCities() {
        List<MKOLSearchRecord> all = offline.getOfflineCityList();
        assertEquals("全国基础包", all.get(0).cityName);
        // The base package size is the sum of two parts: 98,304 + 24,576 = 122,880 bytes.
        assertEquals(98304 + 24576, all.get(0).size);
        MKOLSearchRecord guangdong = offline.searchCity("广东").get(0);
        assertEquals(3, guangdong.childCities.size());
        assertEquals("深圳市", guangdong.childCities.get(1).cityName);
        // A search by the letters "hz" is expected to return city 170100 first.
        assertEquals("170100", offline.searchCity("hz").get(0).cityID);
        assertEquals("北京市", offline.getHotCityList().get(0).cityName);
        assertEquals("重庆市", offline.getHotCityList().get(3).cityName);
    }

    @Test
    public void cityIsDownloadedPausedAndResumedWithProgress() throws Exception {
        assertTrue(offline.start(SHENZHEN));
        waitFor(() -> offline.getUpdateInfo(SHENZHEN).downSize > 0);
        assertTrue(offline.pause(SHENZHEN));
        // Idling delivers the pause's state callback before the checks below read it.
        shadowOf(Looper.getMainLooper()).idle();
        MKOLUpateElement paused = offline.getUpdateInfo(SHENZHEN);
        assertEquals("深圳市", paused.cityName);
        // The test expects 8 after a pause and 16 after a finished download, and the listener
        // receives the same numbers.
        assertEquals(8, paused.status);
        // Less than the full size, so the pause came before the end; the second start below
        // resumes from here.
        assertTrue(paused.downSize < paused.size);
        assertTrue(states.contains(SHENZHEN + ":8"));

        assertTrue(offline.start(SHENZHEN));
        waitFor(() -> offline.getUpdateInfo(SHENZHEN).status == 16);
        shadowOf(Looper.getMainLooper()).idle();
        MKOLUpateElement done = offline.getUpdateInfo(SHENZHEN);
        // The total is 86,016 + 20,480 = 106,496 bytes, matching the lengths of the .dist and
        // .npak files checked below.
        assertEquals(86016 + 20480, done.size);
        assertEquals(done.size, done.downSize);
        assertEquals(SHENZHEN + ":16", states.get(states.size() - 1));
        assertTrue(progress.get(progress.size() - 1) > 0);
        assertEquals(86016, new File(CldNvBaseEnv.getAppPath(), "p190200.dist").length());
        assertEquals(20480, new File(CldNvBaseEnv.getAppPath(), "p190200.npak").length());
    }

    @Test
    public void destroyStopsTheProgressPoll() throws Exception {
        assertTrue(offline.start(SHENZHEN));
        waitFor(() -> offline.getUpdateInfo(SHENZHEN).downSize > 0);
        assertTrue(offline.pause(SHENZHEN));
        offline.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The test takes message 1 as the progress poll: ten seconds of looper time, five poll
        // periods, pass with none queued.
        assertFalse(offline.taskHandler.hasMessages(1));
    }
}
