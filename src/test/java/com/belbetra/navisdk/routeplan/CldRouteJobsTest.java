/*
 * Plans routes between fixed Shenzhen points and checks what CldRoute's static calls report and
 * change afterwards: the three offered routes and the choice among them, roads avoided and given
 * back, queries on the route's shape and legs, the memory snapshot and the map's route display.
 * Plan, avoid and give-back outcomes arrive as text in one thread-safe events list, and next()
 * waits for the oldest and removes it, so each call is followed by reading its outcome. Distances
 * are checked against the base class's straight-line metres(), either within 1% or as a rise of
 * more than 5% or 10% when the route must go around something.
 */
package com.belbetra.navisdk.routeplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.navisdk.CldNaviManager;
import com.belbetra.navisdk.utils.CldRoutePreUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.listener.IAvoidRoadListner;
import com.belbetra.nv.route.listener.ICancleAvoidRoadListner;
import com.belbetra.nv.route.type.RouteType;

import hmi.mapctrls.HPMapAPI.HPMapUserSettings;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPRoutePlanAPI.HPRPSuggestRestrictInfo;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What CldRoute's public calls do with a planned route: routes to choose, avoided roads, queries, snapshot. */
@RunWith(RobolectricTestRunner.class)
public class CldRouteJobsTest extends RouteTestBase {
    /**
     * Latitude then longitude, the order in which node() and the midpoint below read the base
     * class's points.
     */
    private static final double[] AIRPORT = { 22.6329, 113.8145 };
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final CldRoutePlaner.RoutePlanListener listener = new CldRoutePlaner.RoutePlanListener() {
        @Override
        public void onRoutePlanSuccessed() {
            events.add("success");
        }

        @Override
        public void onRoutePlanFaied(int errCode, String info) {
            events.add("failed " + errCode);
        }

        @Override
        public void onRoutePlanCanceled() {
            events.add("canceled");
        }
    };

    private final IAvoidRoadListner avoidRecorder = new IAvoidRoadListner() {
        @Override
        public void onAvoidSucess() {
            events.add("avoided");
        }

        @Override
        public void onAvoidFail(int errCode) {
            events.add("avoid failed " + errCode);
        }
    };

    private final ICancleAvoidRoadListner cancelRecorder = new ICancleAvoidRoadListner() {
        @Override
        public void onCancleAvoidSucess() {
            events.add("given back");
        }

        @Override
        public void onCancleAvoidFail(int errCode) {
            events.add("give back failed " + errCode);
        }
    };

    /**
     * Outcomes are taken oldest first, so an outcome left unread would be returned to the next
     * caller.
     */
    private String next() throws InterruptedException {
        waitFor(() -> !events.isEmpty());
        return events.remove(0);
    }

    /**
     * Plans with the shared listener and returns the first outcome: "success", "failed <code>" or
     * "canceled".
     */
    private String plan(double[] start, List<double[]> passes, double[] end, int preference) throws Exception {
        List<RoutePlanNode> passNodes = new ArrayList<>();
        for (double[] p : passes) {
            passNodes.add(node(p, "pass"));
        }
        CldRoutePlaner.getInstance().routePlan(activity, node(start, "start"), passNodes, node(end, "end"),
                preference, listener);
        return next();
    }

    /** Distance and time of route index (1..3), as the route screen reads them. */
    private static int[] disAndTime(int index) {
        // CldRoute fills both results; the distance is compared with metres() below and the time
        // with getETATime.
        HPLongResult dis = new HPLongResult(), time = new HPLongResult();
        CldRoute.getMulRouteDisAndTime(index, dis, time);
        return new int[] { dis.getData(), time.getData() };
    }

    /**
     * Returns a mutable ArrayList, which the give-back call below casts to ArrayList.
     */
    private static List<HPRoadUID> listOf(HPRoadUID uid) {
        return new ArrayList<>(Arrays.asList(uid));
    }

    @Test
    public void onlineCarRouteOffersThreeRoutesAndKeepsTheChosenOne() throws Exception {
        assertEquals("success", plan(FUTIAN, Arrays.asList(), BAOAN, 1));
        assertEquals(3, CldRoute.getNumOfMulRoute());
        // The highlighted route and disAndTime count from 1, while getRouteTag and getETATime
        // count from 0, so getETATime(1) matches the time of disAndTime(2).
        assertEquals(1, CldRoute.getHighLightMulRouteIndex());
        assertEquals("推荐", CldRoute.getRouteTag(0));
        assertTrue(CldRoute.getETATime(1) > CldRoute.getETATime(0));
        // each route's own distance and time before the choice
        assertTrue(disAndTime(2)[0] > disAndTime(1)[0]);
        assertEquals(CldRoute.getETATime(1), disAndTime(2)[1], 1);

        // Choosing route 2 returns 0 and leaves one route, whose values stay readable under index
        // 2 and whose distance is more than 5% above the straight line.
        assertEquals(0, CldRoute.selectMulRoute(2));
        assertEquals(1, CldRoute.getNumOfRoutes());
        int[] second = disAndTime(2);
        assertTrue(second[0] > metres(FUTIAN, BAOAN) * 1.05);
        assertEquals(CldRoute.getETATime(1), second[1], 1);
        // 4 lies past the three routes offered and returns -1.
        assertEquals(-1, CldRoute.selectMulRoute(4));

        // the route screen goes back to the three routes
        assertEquals(0, CldRoute.mulRouteCachePlanSync());
        assertFalse(CldRoute.isMulRouteSelected());
        assertEquals(3, CldRoute.getNumOfRoutes());
        // After the restore, route 1 is again within 1% of the straight line.
        assertEquals(metres(FUTIAN, BAOAN), disAndTime(1)[0], metres(FUTIAN, BAOAN) * 0.01);
    }

    @Test
    public void avoidedRoadsArePlannedAroundUntilGivenBack() throws Exception {
        assertEquals("success", plan(FUTIAN, Arrays.asList(NANSHAN, BAOAN), AIRPORT, 1));
        // The straight-line length of the three legs, which the planned route matches within 1%
        // when nothing is avoided.
        double legs = metres(FUTIAN, NANSHAN) + metres(NANSHAN, BAOAN) + metres(BAOAN, AIRPORT);
        CldRoute.avoidRoadByRoadDetailItem(1, avoidRecorder); // 南山 -> 宝安
        assertEquals("avoided", next());
        int once = disAndTime(1)[0];
        // Avoiding a road must lengthen the route by more than 5%.
        assertTrue(once > legs * 1.05);

        // The road within 100 of the start point is avoided next, which makes the route more than
        // 5% longer again and the avoided list two long.
        HPRoadUID first = CldRoute.getRoadUIDByPoint(CldRoute.getStart().getPoint(), 100);
        CldRoute.avoidRoadByUIDs(listOf(first), avoidRecorder);
        assertEquals("avoided", next());
        assertTrue(disAndTime(1)[0] > once * 1.05);
        assertEquals(2, CldRoute.getAvoidRoadUIDs().size());
        CldRoute.avoidRoadByUIDs(listOf(first), avoidRecorder);
        // Avoiding the same road a second time fails with -1202.
        assertEquals("avoid failed -1202", next());

        CldRoute.cancleAvoidInfoByUids((ArrayList<HPRoadUID>) listOf(first), cancelRecorder);
        assertEquals("given back", next());
        // Giving back the second road restores the length from after the first avoid, within 1 m;
        // clearing then restores the plain legs and empties the list.
        assertEquals(once, disAndTime(1)[0], 1);
        CldRoute.clearAvoidInfo(cancelRecorder);
        assertEquals("given back", next());
        assertEquals(legs, disAndTime(1)[0], legs * 0.01);
        assertEquals(0, CldRoute.getAvoidRoadUIDs().size());
    }

    @Test
    public void routeKeepsAwayFromAnAvoidPoint() throws Exception {
        // Builds the plan parameters directly, with no pass points, so an avoid point can be added
        // before planning.
        RoutePlanParam param = CldRoutePreUtil.planParamsConvert(node(FUTIAN, "start"), null, node(BAOAN, "end"), 1,
                false, false, 1);
        HPRPPosition avoid = new HPRPPosition();
        avoid.uiName = "施工路段";
        // The midpoint of start and end in GCJ degrees, converted to CLD units as route points
        // are.
        avoid.setPoint(CldCoordUtil.gcjToCLD(new LatLng((FUTIAN[0] + BAOAN[0]) / 2, (FUTIAN[1] + BAOAN[1]) / 2)));
        param.avoidPoints.add(avoid);
        // planRoute reports through the base class's recorder, whose success text is "sucess".
        CldRoute.planRoute(param, recorder(events));
        assertEquals("sucess", next());
        assertEquals(1, CldRoute.getNumOfAvoid());
        assertEquals("施工路段", CldRoute.getAvoid(0).uiName);
        // Planned this way, one route comes back; it is more than 10% longer than the straight
        // line, and getDistanceToStart gives -1 for the avoid point, which is off the route.
        assertEquals(1, CldRoute.getNumOfMulRoute());
        assertTrue(disAndTime(1)[0] > metres(FUTIAN, BAOAN) * 1.1);
        assertEquals(-1, CldRoute.getDistanceToStart(avoid.getPoint(), new HPLongResult()));
    }

    @Test
    public void routeQueriesAnswerFromThePlannedRoute() throws Exception {
        assertEquals("success", plan(FUTIAN, Arrays.asList(NANSHAN), BAOAN, 1));
        HPWPoint pass = CldRoute.getPass(0).getPoint();
        // With one pass point the shape has three points, start, pass and end; route points are
        // divided by 3600000 to compare them in degrees.
        LatLng[] shape = CldRoute.getDetailShapePointsInLength(0, 0);
        assertEquals(3, shape.length);
        assertEquals(pass.y / 3600000.0, shape[1].latitude, 1e-5);
        assertEquals(pass.x / 3600000.0, shape[1].longitude, 1e-5);

        HPLongResult dis = new HPLongResult();
        // The pass lies on the route, so 0 is returned and the distance to it matches the first
        // leg within 1%.
        assertEquals(0, CldRoute.getDistanceToStart(pass, dis));
        assertEquals(metres(FUTIAN, NANSHAN), dis.getData(), metres(FUTIAN, NANSHAN) * 0.01);
        HPRPSuggestRestrictInfo secondLeg = new HPRPSuggestRestrictInfo();
        // SegIndex 1 is the second leg, which begins at the pass point.
        secondLeg.SegIndex = 1;
        assertEquals(pass.x, CldRoute.getRestructPos(secondLeg).x);

        List<LatLng> between = CldRoute.getShapePointsByTwoPoints(shape[0], shape[2], 0);
        assertEquals(3, between.size());
        assertEquals(pass.x, between.get(1).longitude, 1);
        // The centre's longitude is the mean of the first and last shape points.
        LatLng centre = CldRoute.getCenterInRoute();
        assertEquals((shape[0].longitude + shape[2].longitude) / 2, centre.longitude, 1e-5);
    }

    @Test
    public void snapshotBringsTheRouteBackUntilTheRouteIsCleared() throws Exception {
        assertEquals("success", plan(FUTIAN, Arrays.asList(), BAOAN, 1));
        // The car route to 宝安 is saved to memory before a walking route replaces it.
        assertEquals(0, CldRoute.copyRoute2Memory());
        assertEquals("success", plan(FUTIAN, Arrays.asList(), NANSHAN,
                CldNaviManager.RoutePlanPreference.ROUTE_PLAN_MOD_WALK));
        assertEquals(metres(FUTIAN, NANSHAN), disAndTime(1)[0], metres(FUTIAN, NANSHAN) * 0.01);

        assertEquals(0, CldRoute.copyMemory2Route());
        int[] car = disAndTime(1);
        assertEquals(metres(FUTIAN, BAOAN), car[0], metres(FUTIAN, BAOAN) * 0.01);
        // The restored time matches its distance at 60 km/h, or 16.67 m/s, within 2 s: 20000 m,
        // for example, gives 1200 s.
        assertEquals(car[0] / (60 / 3.6), car[1], 2);

        // Saving again just before clearRoute shows that clearing also discards the snapshot,
        // since copyMemory2Route afterwards brings no planned route back.
        CldRoute.copyRoute2Memory();
        CldRoute.clearRoute();
        assertFalse(CldRoutePlaner.getInstance().hasPlannedRoute());
        assertEquals(RouteType.NONE, CldRoute.routeType);
        assertEquals("", CldRoute.getRouteTag(0));
        CldRoute.copyMemory2Route();
        assertFalse(CldRoutePlaner.getInstance().hasPlannedRoute());
    }

    @Test
    public void routeShowModeSetsHowTheMapDrawsTheRoute() throws Exception {
        assertEquals("success", plan(FUTIAN, Arrays.asList(), BAOAN, 1));
        HPMapUserSettings settings = new HPMapUserSettings();
        // Modes 0 and 1 are stored in the map view's user settings, and 3 is refused with -1.
        assertEquals(0, CldRoute.setRouteShowMode(1));
        CldNvBaseEnv.getHpSysEnv().getMapView().getUserSettings(settings);
        assertEquals(1, settings.eDisplayRouteMode);
        assertEquals(0, CldRoute.setRouteShowMode(0));
        CldNvBaseEnv.getHpSysEnv().getMapView().getUserSettings(settings);
        assertEquals(0, settings.eDisplayRouteMode);
        assertEquals(-1, CldRoute.setRouteShowMode(3));
    }

    @Test
    public void districtBeforeAnyFixIsTheOneKeptFromTheLastStart() throws Exception {
        CnvMapInfo base = new CnvMapInfo();
        // The district's map info is read first so that its status can be put back in finally.
        CnvMapMgr.getInstance().getMapInfo("0", base);
        try {
            CnvMapMgr.getInstance().updateMapStatusByNo("0", 32); // the district file is on the device
            // With no fix yet there is no position, and the district id is the one kept from the
            // last start.
            assertNull(CldLocator.getCldPosition());
            assertEquals(440300, CldLocator.getDistrictId());
        } finally {
            CnvMapMgr.getInstance().updateMapStatusByNo("0", base.Status);
        }
    }
}
