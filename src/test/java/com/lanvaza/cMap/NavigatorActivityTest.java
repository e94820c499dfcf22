package com.lanvaza.cMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belbetra.location.CldLocationManager;
import com.belbetra.locationex.LocationTestBase;
import com.belbetra.navisdk.routeguide.CldNaviConfig;
import com.belbetra.navisdk.utils.CldRoutePreUtil;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.guide.simulate.CldSimulate;
import com.belbetra.nv.guide.simulate.SimulateSpeed;
import com.belbetra.nv.guide.simulate.SimulateState;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.planner.DefaultRoutePlanner;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** startNavi / startTruckNavi and the navigation screen on a planned route: real and simulated guidance, settings. */
@RunWith(RobolectricTestRunner.class)
public class NavigatorActivityTest extends LocationTestBase {
    /** A 2.3 km route in Shenzhen, WGS-84 */
    private static final double S_LAT = 22.5400, S_LON = 114.0500, E_LAT = 22.5400, E_LON = 114.0725;
    private final List<String> answers = new ArrayList<>();
    private Activity host;
    private UzCMap module;

    @Before
    public void init() throws Exception {
        // the location SDK keeps its GPS object (and the LocationManager it listens to) for the
        // whole process: give it this test's device
        Field gps = CldLocationManager.class.getDeclaredField("gps");
        gps.setAccessible(true);
        gps.set(CldLocationManager.getInstance(), null);
        CldDalKConfig.setSvrDomain(server.getAddress());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new UzCMap(new UZWebView(host));
        module.jsmethod_init(call("{}"));
        waitFor(() -> answers.toString().contains("initSuccess"));
    }

    @After
    public void close() {
        module.onClean();
    }

    private UZModuleContext call(String args) throws Exception {
        return new UZModuleContext(new JSONObject(args), (success, ret, err, delete) ->
                answers.add((success ? "success " : "error ") + ret + (err == null ? "" : " " + err)));
    }

    private void plan() throws Exception {
        int before = answers.size();
        module.jsmethod_searchRoute(call("{start:{lat:" + S_LAT + ",lon:" + S_LON + ",coordType:WGS84},"
                + "end:{lat:" + E_LAT + ",lon:" + E_LON + ",coordType:WGS84}}"));
        waitFor(() -> answers.size() > before);
        assertTrue(answers.toString(), answers.get(before).startsWith("success"));
    }

    /** The screen on a fresh route; for real guidance the device has a fix at the start */
    private Activity open(boolean real) throws Exception {
        plan();
        if (real) {
            drive(0);
        }
        Intent intent = new Intent(host, NavigatorActivity.class).putExtra(CldNaviConfig.KEY_NAVIMODEL_RELNAVI, real);
        return Robolectric.buildActivity(NavigatorActivity.class, intent).setup().get();
    }

    private static View find(View root, String name) {
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }

    private static int remaining() {
        return GuideRouteInfoManager.getGuideInfo(false).lRemDistance;
    }

    /** A GPS fix at fraction f of the way, then one guidance tick */
    private void drive(double f) {
        shadowOf(lm).simulateLocation(gpsFix(S_LAT + (E_LAT - S_LAT) * f, S_LON + (E_LON - S_LON) * f));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void startNaviPlansAndOpensRealGuidance() throws Exception {
        module.jsmethod_startNavi(call("{}"));
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(NavigatorActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(CldNaviConfig.KEY_NAVIMODEL_RELNAVI, false));
    }

    @Test
    public void startTruckNaviNeedsAPlannedRoute() throws Exception {
        module.jsmethod_startTruckNavi(call("{}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先规划路径！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        plan();
        module.jsmethod_startTruckNavi(call("{}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(NavigatorActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(CldNaviConfig.KEY_NAVIMODEL_RELNAVI, false));
    }

    @Test
    public void realGuidanceFollowsFixesReplansOffRouteAndStops() throws Exception {
        Activity a = open(true);
        drive(0.1);
        int first = remaining();
        drive(0.5);
        int second = remaining();
        assertTrue(first + " -> " + second, second < first - 500);
        View screen = a.getWindow().getDecorView();
        assertEquals(String.format("剩余 %.1f公里", second / 1000.0), ((TextView) find(screen, "tv_remain_dis")).getText());
        // two kilometres north of the route: the guider replans from there
        long startY = CldRoute.getStart().getPoint().y;
        shadowOf(lm).simulateLocation(gpsFix(S_LAT + 0.02, S_LON + 0.01));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> CldRoute.getStart().getPoint().y > startY + 0.015 * 3600000);
        find(screen, "btn_stop").performClick();
        assertTrue(a.isFinishing());
        assertFalse(GuideRouteInfoManager.isActive());
    }

    @Test
    public void simulatedGuidanceRunsToTheDestination() throws Exception {
        Activity a = open(false);
        assertTrue(GuideRouteInfoManager.isInEmulate());
        CldSimulate.getInstance().setSpeedLevel(SimulateSpeed.FASTEST);
        assertEquals(SimulateSpeed.FASTEST, CldSimulate.getInstance().getSpeedLevel());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int before = remaining();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(before + " -> " + remaining(), remaining() < before);
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(a.isFinishing());
        assertEquals(SimulateState.NONE, CldSimulate.getInstance().getState());
        assertFalse(GuideRouteInfoManager.isActive());
    }

    @Test
    public void settingsChangeSettingsAndANewPreferenceReplans() throws Exception {
        Activity a = open(true);
        find(a.getWindow().getDecorView(), "btn_setting").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        View panel = d.getWindow().getDecorView();
        find(panel, "radioGroup3").performClick();
        assertEquals(2, CldMapApi.getMapAngleView());
        find(panel, "cb_mute").performClick();
        assertTrue(CldNvSetting.isMute());
        int planned = DefaultRoutePlanner.lastPlanParam.planMode;
        find(panel, "cb_avoid_high").performClick();
        find(panel, "complete").performClick();
        assertFalse(d.isShowing());
        assertEquals(16, CldRoutePreUtil.getPlanPreference() & ~64);
        waitFor(() -> DefaultRoutePlanner.lastPlanParam.planMode != planned);
        assertEquals(CldRoutePreUtil.getPlanPreference(), DefaultRoutePlanner.lastPlanParam.planMode);
    }
}
