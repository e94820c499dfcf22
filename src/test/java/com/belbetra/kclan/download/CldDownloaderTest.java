/*
 * Checks offline map download in Robolectric. A ReplacementServer is created over the temporary
 * folder, the SDK's server domain is pointed at its address, and the base environment and
 * navigation path are set before the offline map object is made. The test starts downloading one
 * city, waits until its partial file has bytes, then removes the city and expects both the partial
 * file and the finished file to be gone.
 */
package com.belbetra.kclan.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.mapapi.map.offline.MKOfflineMap;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.env.config.CldDalKConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.ReplacementServer;

/** Removing the map that is being downloaded cancels its transfer and drops the partial file. */
@RunWith(RobolectricTestRunner.class)
public class CldDownloaderTest {
    private static final String SHENZHEN = "190200";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReplacementServer server;
    private MKOfflineMap offline;

    @After
    public void stop() {
        offline.destroy();
        server.stop();
        // The domain is set through a static call, so it is reset here; otherwise later tests in
        // the same run would keep the stopped server's address.
        CldDalKConfig.setSvrDomain("");
    }

    @Test
    public void removingTheDownloadingCityCancelsItsTransfer() throws Exception {
        server = new ReplacementServer(0, tmp.getRoot());
        CldDalKConfig.setSvrDomain(server.getAddress());
        CldBaseParam param = new CldBaseParam();
        param.ctx = RuntimeEnvironment.getApplication();
        CldBase.init(param);
        // The navigation path goes under a fresh temporary folder, which is cleaned up after the
        // test; this happens before MKOfflineMap is created.
        CldNvBaseEnv.saveNaviOnePath(tmp.newFolder("navione").getPath());
        offline = new MKOfflineMap();
        offline.init(null);
        File part = new File(CldNvBaseEnv.getAppPath(), "p190200.dist.part");
        assertTrue(offline.start(SHENZHEN));
        // Polls for up to 20 s, idling the main looper every 20 ms so that work posted there runs.
        // The loop ends as soon as the partial file has any bytes.
        long end = System.currentTimeMillis() + 20000;
        while (part.length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // This fails if no bytes arrived within 20 s, which means the transfer never got under
        // way.
        assertTrue(part.length() > 0);

        assertTrue(offline.remove(SHENZHEN));
        // Both names are checked, so the test cannot pass merely because removal renamed the
        // partial file into a finished one.
        assertFalse(part.exists());
        assertFalse(new File(CldNvBaseEnv.getAppPath(), "p190200.dist").exists());
    }
}
