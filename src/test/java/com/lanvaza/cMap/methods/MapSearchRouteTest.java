/*
 * Calls searchRoute on a new module for each call and checks what the user and the callback see.
 * That is a progress dialog while planning, a toast with the outcome, and an answer with status,
 * distance and time. Points come from the base class as {lat, lon} arrays. Answers and toasts
 * arrive later, so tests wait for them before asserting. A truck that is too wide is refused at
 * once: no dialog, no answer and no planned route.
 */
package com.lanvaza.cMap.methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.belbetra.navisdk.routeplan.CldRoutePlaner;
import com.belbetra.navisdk.routeplan.RouteTestBase;
import com.lanvaza.cMap.UzCMap;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** JS searchRoute as the APICloud host calls it. */
@RunWith(RobolectricTestRunner.class)
public class MapSearchRouteTest extends RouteTestBase {
    private final List<JSONObject> answers = new CopyOnWriteArrayList<>();

    /**
     * Only ret is kept; the err object of an error answer is dropped, so failures are checked
     * through status and toast.
     */
    private void searchRoute(String args) throws Exception {
        new UzCMap(new UZWebView(activity)).jsmethod_searchRoute(new UZModuleContext(new JSONObject(args),
                (success, ret, err, delete) -> answers.add(ret)));
    }

    /**
     * Base-class points are arrays of latitude then longitude, so index 0 goes to lat and index 1
     * to lon.
     */
    private static String point(double[] latLon) {
        return "{\"lat\":" + latLon[0] + ",\"lon\":" + latLon[1] + "}";
    }

    /**
     * The latest dialog Robolectric recorded is taken as the progress dialog; null means no dialog
     * was ever shown.
     */
    private static boolean progressShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void routeWithAWaypointAnswersItsDistanceAndTime() throws Exception {
        searchRoute("{\"start\":" + point(FUTIAN) + ",\"end\":" + point(BAOAN) + ",\"waypoints\":[" + point(NANSHAN)
                + "],\"RoutePlanPreference\":\"MIN_TIME\"}");
        assertTrue(progressShown());
        waitFor(() -> !answers.isEmpty());
        JSONObject answer = answers.get(0);
        assertTrue(answer.getBoolean("status"));
        // The expected distance is metres() summed over both legs through the waypoint, and it is
        // checked within 1%.
        double legs = metres(FUTIAN, NANSHAN) + metres(NANSHAN, BAOAN);
        assertEquals(legs, answer.getInt("distance"), legs * 0.01);
        // Time in seconds at 60 km/h: 60 / 3.6 ≈ 16.67 m/s, so 10,000 m gives about 600 s, again
        // within 1%.
        assertEquals(legs / (60 / 3.6), answer.getInt("time"), legs / (60 / 3.6) * 0.01);
        // The toast comes after the answer, and the dialog must be gone once it has been shown.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("路径规划成功,已为您回避0个限行,还有0个限行", ShadowToast.getTextOfLatestToast());
        assertFalse(progressShown());
    }

    @Test
    public void truckWiderThanNinePointNineMetresIsNotPlanned() throws Exception {
        // A width of 10 exceeds the 9.9 m limit, so the call is refused without any planning.
        searchRoute("{\"start\":" + point(FUTIAN) + ",\"end\":" + point(BAOAN)
                + ",\"truck\":{\"width\":10,\"height\":3.8,\"weight\":18}}");
        assertEquals("宽度不能大于9.9米", ShadowToast.getTextOfLatestToast());
        assertFalse(progressShown());
        assertTrue(answers.isEmpty());
        assertFalse(CldRoutePlaner.getInstance().hasPlannedRoute());
    }

    @Test
    public void failedPlanAnswersAnErrorAndTellsWhy() throws Exception {
        // No end point is given: the answer is only {"status":false}, and the toast gives the
        // reason.
        searchRoute("{\"start\":" + point(FUTIAN) + "}");
        waitFor(() -> !answers.isEmpty());
        assertEquals("{\"status\":false}", answers.get(0).toString());
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("请设置起点和终点", ShadowToast.getTextOfLatestToast());
        assertFalse(progressShown());
    }
}
