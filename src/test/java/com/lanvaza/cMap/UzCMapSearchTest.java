/*
 * Drives the module's search calls through a context whose callback records each answer as one
 * line: city search, nearby search, suggestions and address-to-coordinate. It checks them against
 * data from the base class's server. Answers arrive later, so answer(n) waits for the n-th one. A
 * success that carries results is reduced to its total and each result's name and distance, which
 * keeps the expectations short. Each test gets a fresh module on a fresh Activity.
 */
package com.lanvaza.cMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.belbetra.mapapi.search.SearchTestBase;
import com.belbetra.mapapi.search.app.api.CldSearchOfflinePlugins;
import com.belbetra.mapapi.search.poi.PluginsManager;
import com.belbetra.nv.frame.CldEngine;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The module's search methods as the APICloud host calls them, answered by the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class UzCMapSearchTest extends SearchTestBase {
    /**
     * Holds every answer of a test in arrival order, so answer(n) counts across all calls made so
     * far.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private UzCMap module;

    @Before
    public void host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new UzCMap(new UZWebView(activity));
    }

    /**
     * Each answer becomes "success <ret>" or "error <ret>"; " <err>" is appended only when err is
     * not null.
     */
    private UZModuleContext call(String args) throws Exception {
        return new UZModuleContext(new JSONObject(args), (success, ret, err, delete) ->
                answers.add((success ? "success " : "error ") + ret + (err == null ? "" : " " + err)));
    }

    /** The n-th answer; a success is shortened to its total and the names and distances of its results. */
    private String answer(int n) throws Exception {
        // Waits for at least n answers, not exactly n, so reading an earlier answer still works
        // after later ones have come in.
        waitFor(() -> answers.size() >= n);
        String answer = answers.get(n - 1);
        // Errors, and successes without a results array (such as address2coord), are returned
        // unchanged.
        if (!answer.startsWith("success {\"status\":true,\"results\"")) {
            return answer;
        }
        JSONObject ret = new JSONObject(answer.substring("success ".length()));
        JSONArray results = ret.getJSONArray("results");
        // optString gives "" when ret has no total, so the text then starts with a space. For
        // example, results A and B at distance 0 give " A 0 B 0", as in the suggestion
        // expectation.
        StringBuilder text = new StringBuilder(ret.optString("total"));
        for (int i = 0; i < results.length(); i++) {
            text.append(' ').append(results.getJSONObject(i).getString("name")).append(' ')
                    .append(results.getJSONObject(i).getInt("distance"));
        }
        return text.toString();
    }

    @Test
    public void searchInCityAnswersPageByPage() throws Exception {
        module.jsmethod_searchInCity(call("{city:'深圳', keyword:'加油站', pageSize:2, pageIndex:0}"));
        // Page 0 with size 2: the total of 5, then the first two matches, both at distance 0.
        assertEquals("5 中石化加油站(深南中路) 0 中石油加油站(福华路) 0", answer(1));
        // pageIndex 1 gives the next two of the same five matches.
        module.jsmethod_searchInCity(call("{city:'深圳', keyword:'加油站', pageSize:2, pageIndex:1}"));
        assertEquals("5 中石化加油站(北环大道) 0 中石化加油站(科技园) 0", answer(2));
        // No pageIndex is given, and this city answers error code 101 instead of results.
        module.jsmethod_searchInCity(call("{city:'上海', keyword:'加油站', pageSize:2}"));
        assertEquals("error {\"status\":false} {\"code\":101,\"msg\":\"城市不存在\"}", answer(3));
        // An empty keyword answers error code 102.
        module.jsmethod_searchInCity(call("{city:'深圳', keyword:'', pageSize:2}"));
        assertEquals("error {\"status\":false} {\"code\":102,\"msg\":\"关键字不能为空\"}", answer(4));
    }

    @Test
    public void searchNearbyAroundTheGivenPointOrTheLastFix() throws Exception {
        // With lon/lat given, distances are measured from that point, so the first result lies on
        // it.
        module.jsmethod_searchNearby(call("{keyword:'中心', range:500, lon:114.152295, lat:22.608917, pageSize:10}"));
        assertEquals("2 深圳市民中心 0 市民中心停车场 234", answer(1));
        // A location call gives the module a fix; only its arrival is awaited, its content is not
        // checked.
        module.jsmethod_getLocation(call("{}"));
        answer(2);
        // Without lon/lat the search centres on the last fix, so the same two results come back at
        // 90 and 293 instead of 0 and 234.
        module.jsmethod_searchNearby(call("{keyword:'中心', range:500, pageSize:10}"));
        assertEquals("2 深圳市民中心 90 市民中心停车场 293", answer(3));
    }

    @Test
    public void searchNearbyWithoutNetworkSearchesTheOfflineData() throws Exception {
        // Initialises the engine and registers the offline search plugin, so there is local data
        // to search.
        CldEngine.getInstance().init(null);
        PluginsManager.regist(new CldSearchOfflinePlugins());
        // With no active network, the answer must still equal the online one from the test above.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        module.jsmethod_searchNearby(call("{keyword:'中心', range:500, lon:114.152295, lat:22.608917, pageSize:10}"));
        assertEquals("2 深圳市民中心 0 市民中心停车场 234", answer(1));
    }

    @Test
    public void requestSuggestionListsNamesStartingWithTheKeyword() throws Exception {
        module.jsmethod_requestSuggestion(call("{city:'广州', keyword:'广州'}"));
        assertEquals(" 广州塔 0 广州东站 0 广州南站 0", answer(1));
        module.jsmethod_requestSuggestion(call("{city:'广州', keyword:''}"));
        assertEquals("error {\"status\":false} {\"code\":102,\"msg\":\"关键字不能为空\"}", answer(2));
    }

    @Test
    public void address2coordAnswersTheFirstMatch() throws Exception {
        module.jsmethod_address2coord(call("{city:'深圳市', address:'福田区福华三路111号'}"));
        // The answer holds only the first match, as lon and lat.
        assertEquals("success {\"status\":true,\"lon\":114.151695,\"lat\":22.600916944444446}", answer(1));
        module.jsmethod_address2coord(call("{city:'上海', address:'人民广场'}"));
        // This error object carries a string code and an errCode field, unlike the numeric code
        // and msg of the search errors above.
        assertEquals("error {\"status\":false} {\"code\":\"101\",\"errCode\":\"城市不存在\"}", answer(2));
    }
}
