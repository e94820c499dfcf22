/*
 * Plans routes through the SDK's public planners against the replacement server that the base
 * class starts, and checks the results through CldRoute's static route state. Most tests plan
 * through plan(), whose listener turns each callback into one string; plan() idles until an event
 * arrives and takes it off the shared events list. Distances are checked against great-circle
 * metres within 1 %, and times against that distance at a fixed speed. cancelPlansInFlight swaps
 * the global planner factory so that later plans are cancelled mid-calculation. replanFromCarAt
 * feeds a car position and runs a yaw replan, whose events land in the same list.
 */
package com.belbetra.navisdk.routeplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.navisdk.CldNaviManager;
import com.belbetra.navisdk.hy.routeplan.CldHYRoutePlaner;
import com.belbetra.navisdk.hy.routeplan.HYRoutePlanParm;
import com.belbetra.navisdk.utils.CldRoutePreUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.hy.company.EnterpriseRoutePlanner;
import com.belbetra.nv.hy.company.EnterpriseRouteState;
import com.belbetra.nv.hy.company.EnterpriseWarning;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.entity.EnterpriseParam;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.listener.IYawingRePlanListener;
import com.belbetra.nv.route.planner.AbstractRoutePlanner;
import com.belbetra.nv.route.planner.RoutePlannerFactory;
import com.belbetra.nv.route.planner.RoutePlannerHolder;
import com.belbetra.nv.route.planner.mode.OnlineCarPlanner;
import com.belbetra.nv.route.type.RouteType;

import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPLocAPI;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Routes planned as the SDK's users plan them, on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CldRoutePlanerTest extends RouteTestBase {
    /**
     * A point far north of the Shenzhen points, used only as the destination of a plan that gets
     * cancelled.
     */
    private static final double[] GUANGZHOU = { 23.1291, 113.2644 };
    /**
     * Callbacks may add to this list from other threads while waitFor reads it, hence the
     * copy-on-write list; plan() removes the event it waited for, so each plan leaves the list
     * empty for the next check.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Each callback becomes one string that the tests compare verbatim: "success", "canceled", or
     * "failed" followed by the code and the message.
     */
    private final CldRoutePlaner.RoutePlanListener listener = new CldRoutePlaner.RoutePlanListener() {
        @Override
        public void onRoutePlanSuccessed() {
            events.add("success");
        }

        @Override
        public void onRoutePlanFaied(int errCode, String info) {
            events.add("failed " + errCode + " " + info);
        }

        @Override
        public void onRoutePlanCanceled() {
            events.add("canceled");
        }
    };

    /**
     * Turns the points into named GCJ-02 nodes, starts the plan and returns its first event. A
     * null start or end is passed on as null, and a null waypoint list stays null rather than
     * becoming empty. For example, plan(FUTIAN, null, BAOAN, 1) returns "success" when the plan
     * completes.
     */
    private String plan(double[] start, List<double[]> passes, double[] end, int preference) throws Exception {
        List<RoutePlanNode> passNodes = null;
        if (passes != null) {
            passNodes = new ArrayList<>();
            for (double[] p : passes) {
                passNodes.add(node(p, "pass"));
            }
        }
        CldRoutePlaner.getInstance().routePlan(activity, start == null ? null : node(start, "start"), passNodes,
                end == null ? null : node(end, "end"), preference, listener);
        // The result comes back through the listener and not as a return value, so the looper is
        // idled until one event is recorded.
        waitFor(() -> !events.isEmpty());
        return events.remove(0);
    }

    /**
     * Reads the selected alternative's length and duration; the tests treat index 0 as metres and
     * index 1 as seconds, since they compare them with metres() and with metres divided by a speed
     * in m/s.
     */
    private static int[] distanceAndTime() {
        HPLongResult dis = new HPLongResult(), time = new HPLongResult();
        CldRoute.getMulRouteDisAndTime(CldRoute.getSelectMulRouteIndex(), dis, time);
        return new int[] { dis.getData(), time.getData() };
    }

    @Test
    public void carRouteOnlineGoesThroughTheWaypoint() throws Exception {
        assertEquals("success", plan(FUTIAN, Arrays.asList(NANSHAN), BAOAN, 1));
        assertTrue(CldRoutePlaner.getInstance().hasPlannedRoute());
        assertTrue(CldRoute.isOnlineRoute());
        assertEquals(RouteType.CAR, CldRoute.routeType);
        assertEquals(1, CldRoute.getNumOfMulRoute());
        int[] dt = distanceAndTime();
        // Futian to Nanshan is about 13.14 km and Nanshan to Baoan about 5.37 km, so the route
        // must be about 18.5 km, within 185 m.
        double legs = metres(FUTIAN, NANSHAN) + metres(NANSHAN, BAOAN);
        assertEquals(legs, dt[0], legs * 0.01);
        // 60 / 3.6 is 60 km/h as 16.67 m/s, so the 18.5 km route must take about 1110 s, within 2
        // s.
        assertEquals(dt[0] / (60 / 3.6), dt[1], 2);
        assertFalse(CldRoute.getRouteTag(0).isEmpty());
        assertTrue(CldRoute.getETATime(0) > 0);
        // The single waypoint given must be held as exactly one pass point.
        assertEquals(1, CldRoute.getNumOfPass());
    }

    @Test
    public void carRouteOfflineNeedsTheOfflineMapOfItsPoints() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the planner has to work offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The district holding the test points is looked up by its adcode, and its current map
        // status is saved so that the finally block can restore it.
        String shenzhen = CnvMapMgr.getInstance().getDistNoByAdcode(440300);
        CnvMapInfo before = new CnvMapInfo();
        CnvMapMgr.getInstance().getMapInfo(shenzhen, before);
        try {
            // With map status 1 and no network the plan fails with -1206, and no route is held.
            CnvMapMgr.getInstance().updateMapStatusByNo(shenzhen, 1);
            assertEquals("failed -1206 网络不可用，且缺少离线地图", plan(FUTIAN, null, BAOAN, 1));
            assertFalse(CldRoutePlaner.getInstance().hasPlannedRoute());

            // After the status is switched to 32, the same plan succeeds as an offline route whose
            // length still matches the great-circle distance within 1 %.
            CnvMapMgr.getInstance().updateMapStatusByNo(shenzhen, 32);
            assertEquals("success", plan(FUTIAN, null, BAOAN, 1));
            assertFalse(CldRoute.isOnlineRoute());
            assertEquals(metres(FUTIAN, BAOAN), distanceAndTime()[0], metres(FUTIAN, BAOAN) * 0.01);
        } finally {
            // The map manager's status outlives this test, so it is restored even when an
            // assertion fails.
            CnvMapMgr.getInstance().updateMapStatusByNo(shenzhen, before.Status);
        }
    }

    @Test
    public void walkRouteGoesAtWalkingPace() throws Exception {
        assertEquals("success", plan(FUTIAN, null, NANSHAN, CldNaviManager.RoutePlanPreference.ROUTE_PLAN_MOD_WALK));
        assertEquals(RouteType.WALK, CldRoute.routeType);
        int[] dt = distanceAndTime();
        // 5 / 3.6 is 5 km/h as about 1.39 m/s, so the 13.14 km walk must take about 9460 s, within
        // 2 s.
        assertEquals(dt[0] / (5 / 3.6), dt[1], 2);
    }

    @Test
    public void pointsTooCloseTooFarOrMissingFailWithTheirCodes() throws Exception {
        // 0.0002° of latitude is about 22 m, which is rejected as too close with -1008.
        double[] near = { FUTIAN[0] + 0.0002, FUTIAN[1] };
        assertEquals("failed -1008 起终点距离过近，无法规划路线", plan(FUTIAN, null, near, 1));
        // A point at 45° N, 0.5° E lies thousands of kilometres away and is rejected as too far
        // with -1007; a missing end is rejected with -1000.
        double[] far = { 45.0, 0.5 };
        assertEquals("failed -1007 起终点距离过远，无法规划路线", plan(FUTIAN, null, far, 1));
        assertEquals("failed -1000 请设置起点和终点", plan(FUTIAN, null, null, 1));
        assertFalse(CldRoutePlaner.getInstance().hasPlannedRoute());
    }

    @Test
    public void truckRouteCarriesTheTruckSize() throws Exception {
        // The truck size is given as width and height in metres plus weight; the held plan
        // parameter stores the height times 100, so 3.8 becomes 380.
        HYRoutePlanParm truck = new HYRoutePlanParm();
        truck.width = 2.5;
        truck.height = 3.8;
        truck.weight = 18;
        CldHYRoutePlaner.getInstance_2().hyRoutePlan(activity, node(FUTIAN, "start"), null, node(BAOAN, "end"), 1,
                truck, listener);
        waitFor(() -> !events.isEmpty());
        // A freight plan must report success exactly once and nothing else.
        assertEquals("[success]", events.toString());
        assertEquals(RouteType.FREIGHT, CldRoute.routeType);
        assertEquals(380, CldRoute.getRoutePlanParam().truckSetting.iHeight);
        // The freight route is timed at 40 km/h (11.1 m/s), so the roughly 17.9 km from Futian to
        // Baoan must take about 1614 s, within 16 s.
        double seconds = metres(FUTIAN, BAOAN) / (40 / 3.6);
        assertEquals(seconds, distanceAndTime()[1], seconds * 0.01);
    }

    @Test
    public void enterpriseRouteComesFromTheDeliveryServiceWithTheCompanyLimits() throws Exception {
        // Every limit change that the limit manager reports is recorded; the test expects exactly
        // one change, with the value 2.
        final List<Integer> limits = new CopyOnWriteArrayList<>();
        CldLimitManager.getInstance().limitChangeListener = limits::add;
        // past the company C1001's warning (start), its height limit (waypoint) and its weight limit (end)
        double[] start = { 22.525583, 114.027305 }, pass = { 22.525283, 113.987305 }, end = { 22.554083, 113.997305 };
        // The engine-level plan parameter is built with the same conversion the SDK planners use.
        // Company C1001 and task T1 are then attached, so that CldRoute plans it as a waybill
        // route.
        RoutePlanParam param = CldRoutePreUtil.planParamsConvert(node(start, "start"),
                Arrays.asList(node(pass, "pass")), node(end, "end"), 1, false, false, 1);
        param.enterpriseParam = new EnterpriseParam();
        param.enterpriseParam.corpId = "C1001";
        param.enterpriseParam.taskId = "T1";
        // The engine-level recorder writes success as "sucess", which is what the wait below looks
        // for.
        CldRoute.planRoute(param, recorder(events));
        // The plan success and the limit update arrive on their own, in either order, so the test
        // waits for both.
        waitFor(() -> events.contains("sucess") && !limits.isEmpty());
        assertEquals(RouteType.WAYBILL, CldRoute.routeType);
        assertTrue(EnterpriseRouteState.routeFound);
        double legs = metres(start, pass) + metres(pass, end);
        assertEquals(legs, distanceAndTime()[0], legs * 0.01);
        assertEquals("[2]", limits.toString());
        // The guidance engine must hold two restrictions of type 0, matching the height limit at
        // the waypoint and the weight limit at the end.
        assertEquals(2, CldNvBaseEnv.getHpSysEnv().getGuidanceAPI().getRestrictCountByType(0));
        // The warning near the start must give exactly one along-route warning, with its voice
        // text.
        List<EnterpriseWarning> warnings = CldLimitManager.getInstance().getEnterpriseAlongRouteWarning();
        assertEquals(1, warnings.size());
        assertEquals("企业提醒：前方路口货车禁止左转", warnings.get(0).voiceContent);
    }

    @Test
    public void enterprisePlannerWithoutACompanyEndsWithTheEnginesAnswer() throws Exception {
        // The parameter has no enterpriseParam, and plan() must still return 0.
        RoutePlanParam param = CldRoutePreUtil.planParamsConvert(node(FUTIAN, "start"), null, node(BAOAN, "end"), 1,
                false, false, 1);
        // no company: no delivery service request and no company limits to ask for
        assertEquals(0, new EnterpriseRoutePlanner(param).plan());
    }

    /** The next plans are cancelled while the engine calculates them, as a user cancels a long plan. */
    private static void cancelPlansInFlight() {
        // Replaces the global planner factory for all later plans in the test, so each of them is
        // cancelled. The planners are online car planners whose doPlan runs the engine call on a
        // second thread.
        RoutePlannerHolder.setBuilder(new RoutePlannerFactory() {
            @Override
            public AbstractRoutePlanner createPlanner(RoutePlanParam param) {
                return new OnlineCarPlanner(param) {
                    @Override
                    protected int doPlan() {
                        // The one-element array carries the engine's return code out of the lambda
                        // back to this thread.
                        int[] ret = new int[1];
                        Thread calculation = new Thread(
                                () -> ret[0] = planApi.plan(planParam.planMode, planParam.planOption));
                        try {
                            // the calculation waits for the engine until the cancel is made
                            synchronized (planApi) {
                                // The calculation starts while this thread holds the planApi
                                // monitor. The loop polls every millisecond until that thread is
                                // BLOCKED or 5 s have passed, and then cancels while the monitor
                                // is still held; once the deadline passes, the cancel is issued
                                // anyway.
                                calculation.start();
                                long end = System.currentTimeMillis() + 5000;
                                while (calculation.getState() != Thread.State.BLOCKED
                                        && System.currentTimeMillis() < end) {
                                    Thread.sleep(1);
                                }
                                CldRoute.cancleRoutePlan();
                            }
                            // Leaving the synchronized block releases the monitor; join then waits
                            // for the engine call to finish, so doPlan returns the code of the
                            // cancelled calculation.
                            calculation.join();
                        } catch (InterruptedException e) {
                            // doPlan declares no checked exceptions, so an interrupt is rethrown
                            // unchecked.
                            throw new IllegalStateException(e);
                        }
                        return ret[0];
                    }
                };
            }
        });
    }

    @Test
    public void cancelledPlanReportsTheCancel() throws Exception {
        cancelPlansInFlight();
        assertEquals("canceled", plan(FUTIAN, null, BAOAN, 1));
        assertFalse(CldRoutePlaner.getInstance().hasPlannedRoute());
    }

    @Test
    public void aCancelWithNoPlanRunningChangesNothing() throws Exception {
        // A cancel with nothing in flight must leave the next plan unaffected.
        CldRoute.cancleRoutePlan();
        assertEquals("success", plan(FUTIAN, null, BAOAN, 1));
    }

    @Test
    public void aCancelledPlanLeavesTheHeldRouteWithItsOwnEnds() throws Exception {
        assertEquals("success", plan(FUTIAN, null, BAOAN, 1));
        // The successful plan's destination is kept so that it can be compared after the cancelled
        // plan.
        HPRoutePlanAPI.HPRPPosition held = CldRoute.getDestination();
        cancelPlansInFlight();
        assertEquals("canceled", plan(FUTIAN, null, GUANGZHOU, 66));
        // the car 2.8 km off the held route replans to the held route's destination
        replanFromCarAt(22.5745, 113.9700);
        // The yaw replan after the cancel must go to the exact coordinates of the held
        // destination, not to GUANGZHOU, so the cancelled plan's ends never replaced the held
        // ones.
        HPRoutePlanAPI.HPRPPosition dest = CldRoute.getDestination();
        assertEquals(held.getPoint().y, dest.getPoint().y);
        assertEquals(held.getPoint().x, dest.getPoint().x);
    }

    @Test
    public void routeWithoutAStartLeavesFromMyLocation() throws Exception {
        // The location is given in degrees times 3,600,000.
        CldLocator.setLocation(new LatLng(22.614317 * 3600000, 114.224195 * 3600000), false);
        // Without a start, the planner starts from the located position and names that start with
        // the fixed label checked below.
        assertEquals("success", plan(null, null, BAOAN, 1));
        HPRoutePlanAPI.HPRPPosition start = CldRoute.getStart();
        assertEquals("我的位置", start.uiName);
        // Start coordinates must equal the set location within 1 unit of the scaled values.
        assertEquals(22.614317 * 3600000, start.getPoint().y, 1);
        assertEquals(114.224195 * 3600000, start.getPoint().x, 1);
    }

    @Test
    public void carOffTheRouteGetsARouteFromWhereItIs() throws Exception {
        assertEquals("success", plan(FUTIAN, null, BAOAN, 1));
        // the car in 罗湖, east of the route's start
        replanFromCarAt(22.614317, 114.224195);
        HPRoutePlanAPI.HPRPPosition start = CldRoute.getStart();
        HPLocAPI.HPLocCurrentPosition car = CldNvBaseEnv.getHpSysEnv().getLocAPI().getCurrentPosition();
        // The replanned start must lie within 50 of the car's current position, as
        // HPMathAPI.length measures it.
        assertTrue(HPMathAPI.length(start.getPoint().x, start.getPoint().y, car.point.x, car.point.y) < 50);
        HPRoutePlanAPI.HPRPPosition dest = CldRoute.getDestination();
        double fromCar = HPMathAPI.length(car.point.x, car.point.y, dest.getPoint().x, dest.getPoint().y);
        // The new route's length must equal the straight car-to-destination length within 1 %.
        assertEquals(fromCar, distanceAndTime()[0], fromCar * 0.01);
    }

    /** The host app feeds the car's position (degrees of the SDK's system) and the SDK replans from it. */
    private void replanFromCarAt(double lat, double lon) throws Exception {
        // The car position is scaled by 3,600,000, as the SDK takes it. The wait ends only once
        // the location API reports a current position.
        CldLocator.setLocation(new LatLng(lat * 3600000, lon * 3600000), false);
        HPLocAPI locApi = CldNvBaseEnv.getHpSysEnv().getLocAPI();
        waitFor(() -> locApi.getCurrentPosition() != null);
        HPLocAPI.HPLocRefreshResult refresh = new HPLocAPI.HPLocRefreshResult();
        // refresh() compares the car with the held route and must ask for a replan, because the
        // car is off the route.
        locApi.refresh(refresh);
        assertTrue(refresh.blNeedToReplan);
        // No wait follows, so both yaw events must already be recorded when yawingReplanRoute
        // returns. The list is empty beforehand because plan() removed its own event.
        CldRoute.yawingReplanRoute(refresh, yawRecorder(), false);
        assertEquals("[yaw start, yaw success]", events.toString());
    }

    /**
     * Yaw events go into the same list as the plan events, with the failure code appended on
     * failure.
     */
    private IYawingRePlanListener yawRecorder() {
        return new IYawingRePlanListener() {
            @Override
            public void onYaWingRePlanRouteStart() {
                events.add("yaw start");
            }

            @Override
            public void onYaWingRePlanRouteSuccess() {
                events.add("yaw success");
            }

            @Override
            public void onYaWingRePlanRouteFailed(int errCode) {
                events.add("yaw failed " + errCode);
            }
        };
    }
}
