/*
 * Runs the online key check twice: once against a local stub server that refuses any key, and once
 * against a port where nothing listens. Each test checks the code and message passed to the
 * callback, and checks that the manager does not report itself as authenticated. authenticate()
 * makes the call and then runs the main looper until the callback has fired. Each test points the
 * server domain at its own target, and the domain is reset afterwards.
 */
package com.belbetra.ols.module.authcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.navisdk.CldNaviAuthManager;
import com.belbetra.ols.env.config.CldDalKConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import stubserver.ReplacementServer;

/** The online key check: the server refuses every key, and an unreachable server fails it too. */
@RunWith(RobolectricTestRunner.class)
public class CldKAuthcheckAPITest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        CldBaseParam param = new CldBaseParam();
        param.ctx = RuntimeEnvironment.getApplication();
        CldBase.init(param);
        // Clears the static manager so that getInstance in this test starts without an earlier
        // test's instance.
        CldNaviAuthManager.authManager = null;
    }

    @After
    public void reset() {
        // Clears the domain so that the next test does not talk to this test's server.
        CldDalKConfig.setSvrDomain("");
    }

    private static String authenticate() throws InterruptedException {
        final List<String> results = new ArrayList<>();
        CldNaviAuthManager.getInstance().authenticate(new CldNaviAuthManager.CldAuthManagerListener() {
            @Override
            public void onAuthResult(int errCode, String errMsg) {
                results.add(errCode + " " + errMsg);
            }
        }, "any-key");
        // Polls for up to 20 seconds, running the main looper every 20 ms so that a callback
        // posted there can fire; on a timeout results stays empty and the caller's assertion sees
        // "[]".
        long end = System.currentTimeMillis() + 20000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(CldNaviAuthManager.getInstance().isAuthStatus());
        assertTrue(CldKAuthcheckAPI.getInstance().getAkeyType() != 2);
        return results.toString();
    }

    @Test
    public void serverRefusesTheKey() throws Exception {
        ReplacementServer server = new ReplacementServer(0, tmp.getRoot());
        CldDalKConfig.setSvrDomain(server.getAddress());
        try {
            // The stub server refuses the key with code 101.
            assertEquals("[101 鉴权失败]", authenticate());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerFailsTheKeyCheck() throws Exception {
        int closed;
        // Binding port 0 takes a free port, and the socket closes at the end of the try, so a
        // connection to that port is refused and the check gives -1.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        CldDalKConfig.setSvrDomain("http://127.0.0.1:" + closed + "/");
        assertEquals("[-1 鉴权失败]", authenticate());
    }
}
