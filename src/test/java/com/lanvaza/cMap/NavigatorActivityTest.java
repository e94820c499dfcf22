/*
 * Drives the UzCMap module in a Robolectric activity against LocationTestBase's stub server and
 * location manager. Each test initialises the module, plans a route with searchRoute and opens
 * NavigatorActivity for real or simulated guidance. Guidance advances when GPS fixes are fed
 * through the shadow LocationManager and the main looper's clock is moved on. Helpers find views
 * by resource name, draw a view onto Robolectric's recording canvas and search the view tree by
 * type. Assertions read guidance state from GuideRouteInfoManager, CldRoute and CldSimulate, and
 * read what the screen shows or speaks.
 */
package com.lanvaza.cMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.belbetra.location.CldLocationManager;
import com.belbetra.locationex.LocationTestBase;
import com.belbetra.locationex.coord.CoordConverter;
import com.belbetra.mapapi.frame.CldMapSurround;
import com.belbetra.mapapi.map.MapView;
import com.belbetra.mapapi.view.ScaleView;
import com.belbetra.navisdk.guide.CldMirrorView;
import com.belbetra.navisdk.routeplan.RoutePlanNode;
import com.belbetra.navisdk.routeguide.CldNaviConfig;
import com.belbetra.navisdk.utils.CldRoutePreUtil;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.guide.simulate.CldSimulate;
import com.belbetra.nv.guide.simulate.SimulateSpeed;
import com.belbetra.nv.guide.simulate.SimulateState;
import com.belbetra.nv.hy.company.EnterpriseRealityGuider;
import com.belbetra.nv.hy.company.EnterpriseSimulateGuider;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapView;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.entity.EnterpriseParam;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.planner.DefaultRoutePlanner;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import hmi.packages.HPGuidanceAPI;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * startNavi / startTruckNavi and the navigation screen on a planned route: real and simulated guidance (the enterprise
 * guiders on a waybill route), settings, traffic bar, HUD and scale bar.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorActivityTest extends LocationTestBase {
    /** A 2.3 km route in Shenzhen, WGS-84 */
    private static final double S_LAT = 22.5400, S_LON = 114.0500, E_LAT = 22.5400, E_LON = 114.0725;
    /**
     * Each module callback is kept as "success ret" or "error ret err", in the order of arrival;
     * plan() reads the one entry its own call adds.
     */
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
        // Points the online services at the stub server before the module starts.
        CldDalKConfig.setSvrDomain(server.getAddress());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new UzCMap(new UZWebView(host));
        // init answers through the callback; the test waits until an answer containing initSuccess
        // arrives.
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
        // The answer to this call lands at index before, whatever earlier calls have already
        // answered.
        int before = answers.size();
        // Start and end share latitude 22.54; longitude runs from 114.05 to 114.0725, 0.0225
        // degrees east.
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
        return screen(real);
    }

    private Activity screen(boolean real) {
        // The boolean extra chooses real guidance (true) or simulated guidance (false).
        Intent intent = new Intent(host, NavigatorActivity.class).putExtra(CldNaviConfig.KEY_NAVIMODEL_RELNAVI, real);
        return Robolectric.buildActivity(NavigatorActivity.class, intent).setup().get();
    }

    private static View find(View root, String name) {
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }

    /** One frame of the view, on Robolectric's canvas that records what is drawn */
    private static Canvas draw(View v) {
        // Bitmap.createBitmap rejects a width or height of 0, so the view must already be laid
        // out.
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(c);
        return c;
    }

    /**
     * Depth-first, parent before children: v itself is returned if it matches, and null if nothing
     * in the tree matches.
     */
    private static <T> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = first(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int remaining() {
        // Remaining distance in metres, as the km text in
        // realGuidanceFollowsFixesReplansOffRouteAndStops shows.
        return GuideRouteInfoManager.getGuideInfo(false).lRemDistance;
    }

    /** A GPS fix at fraction f of the way, then one guidance tick */
    private void drive(double f) {
        // Interpolates linearly: f = 0.5 gives 22.54, 114.06125, the route's midpoint.
        shadowOf(lm).simulateLocation(gpsFix(S_LAT + (E_LAT - S_LAT) * f, S_LON + (E_LON - S_LON) * f));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void startNaviPlansAndOpensRealGuidance() throws Exception {
        module.jsmethod_startNavi(call("{}"));
        // Planning finishes asynchronously, so the test waits until an activity has been started.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(NavigatorActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(CldNaviConfig.KEY_NAVIMODEL_RELNAVI, false));
    }

    @Test
    public void startTruckNaviNeedsAPlannedRoute() throws Exception {
        // With no planned route a toast asks for one, and no activity starts.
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
        // From 10% to 50% of about 2.3 km is about 920 m, so the remaining distance must fall by
        // more than 500.
        assertTrue(first + " -> " + second, second < first - 500);
        View screen = a.getWindow().getDecorView();
        // Shown in km to one decimal: 1380 m reads "剩余 1.4公里".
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
        // Up to 200 seconds of looper time, stopping early once the screen is finishing.
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(a.isFinishing());
        assertEquals(SimulateState.NONE, CldSimulate.getInstance().getState());
        assertFalse(GuideRouteInfoManager.isActive());
    }

    @Test
    public void aClosedScreenLeavesTheCarMarkForTheNextOne() throws Exception {
        Activity a = open(false);
        find(a.getWindow().getDecorView(), "btn_stop").performClick();
        int id = a.getResources().getIdentifier("img_trafficlight_carmark", "drawable", a.getPackageName());
        // The car-mark bitmap comes from the shared resources that a later screen loads again, so
        // closing this screen must not recycle it.
        assertFalse(((BitmapDrawable) a.getResources().getDrawable(id)).getBitmap().isRecycled());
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
        // The last plan mode is kept so that a new plan shows up as a change.
        int planned = DefaultRoutePlanner.lastPlanParam.planMode;
        find(panel, "cb_avoid_high").performClick();
        find(panel, "complete").performClick();
        assertFalse(d.isShowing());
        // With bit 64 masked out, avoiding highways leaves the preference at exactly 16.
        assertEquals(16, CldRoutePreUtil.getPlanPreference() & ~64);
        waitFor(() -> DefaultRoutePlanner.lastPlanParam.planMode != planned);
        assertEquals(CldRoutePreUtil.getPlanPreference(), DefaultRoutePlanner.lastPlanParam.planMode);
    }

    @Test
    public void waybillRouteIsGuidedByTheEnterpriseGuidersThatSpeakTheCompanyWarning() throws Exception {
        // company C1001's warning (data.json) at GCJ-02 22.525583, 114.027305: the route starts 300 m before it
        double[] gcj = new double[2];
        CoordConverter.transform(114.027305, 22.525583, gcj);
        // If the shift at point p is d, then gcj = p + d, so 2p − gcj ≈ p − d, the WGS-84 point
        // whose GCJ-02 position is the warning.
        double lat = 2 * 22.525583 - gcj[1], lon = 2 * 114.027305 - gcj[0];
        RoutePlanParam param = CldRoutePreUtil.planParamsConvert(
                new RoutePlanNode(lat, lon - 0.003, "start", "", RoutePlanNode.CoordinateType.WGS84), null,
                new RoutePlanNode(lat, lon + 0.01, "end", "", RoutePlanNode.CoordinateType.WGS84), 1, false, false, 1);
        param.enterpriseParam = new EnterpriseParam();
        param.enterpriseParam.corpId = "C1001";
        param.enterpriseParam.taskId = "T1";
        CldRoute.planRoute(param, null);
        // Waits until the enterprise warnings along the route have loaded for corp C1001.
        waitFor(() -> !CldLimitManager.getInstance().getEnterpriseAlongRouteWarning().isEmpty());

        Activity a = screen(false);
        assertTrue(GuideRouteInfoManager.getGuider() instanceof EnterpriseSimulateGuider);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        find(a.getWindow().getDecorView(), "btn_stop").performClick();
        // A fix at the route's start before the real-guidance screen opens.
        shadowOf(lm).simulateLocation(gpsFix(lat, lon - 0.003));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen(true);
        assertTrue(GuideRouteInfoManager.getGuider() instanceof EnterpriseRealityGuider);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        // Two utterances: the first need only match the warning text with some distance; the
        // second must carry the distance the limit manager reports for the first warning.
        assertEquals(spoken.toString(), 2, spoken.size());
        assertTrue(spoken.get(0), spoken.get(0).matches("前方\\d+米企业提醒：前方路口货车禁止左转"));
        int ahead = CldLimitManager.getInstance().getEnterpriseAlongRouteWarning().get(0).distance;
        assertTrue(ahead > 300);
        assertEquals("前方" + ahead + "米企业提醒：前方路口货车禁止左转", spoken.get(1));
    }

    @Test
    public void trafficBarShowsTheCarsPlaceAndTheHudMirrorsTheDistance() throws Exception {
        Activity a = open(true);
        View screen = a.getWindow().getDecorView();
        View bar = find(screen, "trafficlight"), bg = find(screen, "bg_trafficlight");
        View tmc = find(screen, "img_trafficlight_tmc");
        float[] carAt = new float[2];
        for (int i = 0; i < 2; i++) {
            // The car is at 30% of the route on the first pass and at 70% on the second.
            drive(0.3 + 0.4 * i);
            waitFor(() -> bar.getVisibility() == View.VISIBLE);
            HPGuidanceAPI.HPGDInfo info = GuideRouteInfoManager.getGuideInfo(false);
            // the part passed is grey, from the car's place down to the bar's foot
            ShadowCanvas.RoundRectPaintHistoryEvent passed = shadowOf(draw(bg)).getLastDrawnRoundRect();
            assertEquals(Color.LTGRAY, passed.paint.getColor());
            carAt[i] = passed.top;
            int barTop = (int) (bg.getHeight() - passed.bottom);
            // The car sits at the bar top plus the part of the bar still to drive; at 30% on a 400
            // px bar that is top + 400 − 120. The integer division truncates, which the tolerance
            // of 1 covers.
            assertEquals(barTop + tmc.getHeight()
                    - tmc.getHeight() * (info.lTotalDistance - info.lRemDistance) / info.lTotalDistance, carAt[i], 1);
        }
        // Moving 40% further along must lift the car by more than 35% of the bar's height.
        assertTrue(carAt[0] + " -> " + carAt[1], carAt[1] < carAt[0] - 0.35 * tmc.getHeight());

        find(screen, "btn_setting").performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "rlt_hud").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CldMirrorView hud = (CldMirrorView) find(screen, "hud_mirror");
        assertEquals(View.VISIBLE, hud.getVisibility());
        // The HUD shows the same distance as the screen, without the "剩余 " prefix.
        assertEquals(((TextView) find(screen, "tv_remain_dis")).getText(),
                "剩余 " + ((TextView) find(hud, "tv_hud_dis")).getText());
        // a windscreen reflection: drawn upside down (Robolectric's canvas keeps the last scale)
        assertEquals(-1f, (float) ReflectionHelpers.getField(Shadow.extract(draw(hud)), "scaleY"), 0);
        // Clicking the HUD hides it.
        hud.performClick();
        assertEquals(View.GONE, hud.getVisibility());
    }

    @Test
    public void mapFrameRedrawsTheScaleBarWhichFollowsTheZoomControls() throws Exception {
        Activity a = open(true);
        MapView map = first(a.getWindow().getDecorView(), MapView.class);
        ScaleView scale = first(map, ScaleView.class);
        // shown: UiSetting's settings applied again when the screen resumed
        assertEquals(View.VISIBLE, scale.getVisibility());
        int level = CldMapApi.getZoomLevel();
        // The scale bar's first drawn text is the scale text for the current zoom level.
        assertEquals(CldMapSurround.getScaleText(level), shadowOf(draw(scale)).getDrawnTextEvent(0).text);
        // zoom in: the engine's level falls, and the map's next frame (its drawing hooks) redraws the scale bar
        ((ViewGroup) first(map, ZoomControls.class)).getChildAt(1).performClick();
        assertEquals(level - 1, CldMapApi.getZoomLevel());
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is cleared so that only the invalidation caused by the next map frame is
        // counted.
        shadowOf(scale).clearWasInvalidated();
        draw(first(map, CldMapView.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(scale).wasInvalidated());
        assertEquals(CldMapSurround.getScaleText(level - 1), shadowOf(draw(scale)).getDrawnTextEvent(0).text);
    }
}
