/*
 * Checks getLocation as the host drives it. The first fix is answered once. Without any fix, error
 * code 10000 comes after ten seconds. Calling onClean before a fix still yields that single error.
 * The main looper's clock is advanced by hand, so the ten-second timeout runs without real
 * waiting. @After calls onClean on every module.
 */
package com.lanvaza.cMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belbetra.locationex.LocationTestBase;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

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

/** The module as the APICloud host drives it: one JS call, its answers. */
@RunWith(RobolectricTestRunner.class)
public class UzCMapTest extends LocationTestBase {
    private final List<String> answers = new ArrayList<>();
    private UzCMap module;

    @Before
    public void host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new UzCMap(new UZWebView(activity));
    }

    @After
    public void close() {
        module.onClean();
    }

    private UZModuleContext call(String args) throws Exception {
        return new UZModuleContext(new JSONObject(args), (success, ret, err, delete) ->
                answers.add((success ? "success " : "error ") + ret + (err == null ? "" : " " + err)));
    }

    @Test
    public void getLocationAnswersTheFirstFixOnce() throws Exception {
        module.jsmethod_getLocation(call("{}"));
        waitFor(() -> !answers.isEmpty());
        String answer = answers.get(0);
        // Only the prefix of lon is checked, so small changes in the fix do not break the test.
        assertTrue(answer, answer.startsWith("success {\"status\":true,\"lon\":114.15"));
        assertTrue(answer, answer.contains("\"city\":\"深圳市\",\"cityCode\":\"0755\",\"district\":\"福田区\""));
        // Running past the ten-second mark shows that no timeout error or second fix follows the
        // first answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, answers.size());
    }

    @Test
    public void getLocationWithoutAnyFixAnswersFailedAfterTenSeconds() throws Exception {
        setCell(1, 1); // unknown to the server
        setScan();
        module.jsmethod_getLocation(call("{}"));
        // At nine seconds nothing has been answered; one more second reaches the limit and
        // produces the error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[error {\"status\":false} {\"code\":10000}]", answers.toString());
    }

    @Test
    public void closingTheModuleBeforeAnyFixStopsLocating() throws Exception {
        setCell(1, 1);
        setScan();
        module.jsmethod_getLocation(call("{}"));
        // onClean before any fix. Ten seconds later exactly one timeout error is present, and
        // @After then calls onClean a second time.
        module.onClean();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[error {\"status\":false} {\"code\":10000}]", answers.toString());
    }
}
