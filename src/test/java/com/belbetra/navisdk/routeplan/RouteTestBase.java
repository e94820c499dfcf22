/*
 * Starts, before each test, a replacement server on a free loopback port that serves a temporary
 * folder. It then points the SDK's server domain at it, builds an activity and initialises the
 * navigation manager, blocking until init succeeds. After each test it un-initialises the SDK and
 * then stops the server. Helpers build GCJ-02 plan nodes, measure haversine distances and record
 * engine-level plan events as strings.
 */
package com.belbetra.navisdk.routeplan;

import android.app.Activity;

import com.belbetra.locationex.LocationTestBase;
import com.belbetra.mapapi.map.CldMap;
import com.belbetra.navisdk.CldNaviManager;
import com.belbetra.nv.route.listener.IRoutePlanListener;
import com.belbetra.ols.env.config.CldDalKConfig;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import stubserver.ReplacementServer;

/** The replacement server on loopback and the SDK started on it, as the module's init does. */
public abstract class RouteTestBase {
    /** Shenzhen, GCJ-02: 福田, 南山, 宝安 */
    protected static final double[] FUTIAN = { 22.5431, 114.0579 }, NANSHAN = { 22.5333, 113.9304 },
            BAOAN = { 22.5553, 113.8838 };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected ReplacementServer server;
    protected Activity activity;

    @Before
    public void startSdk() throws Exception {
        // Port 0 lets the system choose a free port; the domain is set before init so that the
        // SDK's requests go to this server.
        server = new ReplacementServer(0, tmp.getRoot());
        CldDalKConfig.setSvrDomain(server.getAddress());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicBoolean started = new AtomicBoolean();
        CldNaviManager.getInstance().init(activity, new CldMap.NaviInitListener() {
            @Override
            public void initStart() {
            }

            @Override
            public void initSuccess() {
                started.set(true);
            }

            @Override
            public void onAuthResult(int errCode, String msg) {
            }
        });
        // Only initSuccess sets the flag, so an init that never succeeds ends the test when
        // waitFor's 20 s run out.
        waitFor(started::get);
    }

    @After
    public void stopSdk() {
        // The SDK is shut down before its server goes away.
        CldNaviManager.getInstance().unInit();
        server.stop();
    }

    protected static RoutePlanNode node(double[] latLon, String name) {
        return new RoutePlanNode(latLon[0], latLon[1], name, "", RoutePlanNode.CoordinateType.GCJ02);
    }

    /** Great-circle metres between two points in degrees. */
    protected static double metres(double[] a, double[] b) {
        // Haversine formula on a 6,371,000 m sphere; for example, FUTIAN to BAOAN gives about 17.9
        // km.
        double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        LocationTestBase.waitFor(condition);
    }

    /** Records the engine-level plan events. */
    protected static IRoutePlanListener recorder(final List<String> events) {
        // The strings follow the interface's own spellings, "sucess" and "cancle"; the plan start
        // is not recorded.
        return new IRoutePlanListener() {
            @Override
            public void onRoutePlanStart() {
            }

            @Override
            public void onRoutePlanSucess() {
                events.add("sucess");
            }

            @Override
            public void onRoutePlanFail(int errCode) {
                events.add("fail " + errCode);
            }

            @Override
            public void onRoutePlanCancle() {
                events.add("cancle");
            }
        };
    }
}
