/*
 * Exercises PoiSearch's bounds, smart, city and detail searches, whose answers arrive through one
 * listener registered before each test. The listener queues {errorCode, result} pairs, and next()
 * takes the oldest within 20 seconds, asserts its code and returns it as a PoiResult. Each test
 * therefore issues a search and reads its answer before it starts the next.
 */
package com.belbetra.mapapi.search.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.SearchTestBase;
import com.belbetra.mapapi.search.app.api.CldPoiSmartSearchOption;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bounds, smart, K-code and detail searches through PoiSearch, answered by the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest extends SearchTestBase {
    private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own PoiSearch
     * and its own listener.
     */
    private final PoiSearch search = PoiSearch.newInstance();

    @Before
    public void listen() {
        search.setOnPoiSearchListner((errorCode, result) -> results.add(new Object[] {errorCode, result}));
    }

    private PoiResult next(int errorCode) throws InterruptedException {
        Object[] r = results.poll(20, TimeUnit.SECONDS);
        assertEquals(errorCode, r[0]);
        return (PoiResult) r[1];
    }

    private static List<String> names(PoiResult result) {
        List<String> names = new ArrayList<>();
        for (PoiInfo info : result.getPoiInfos()) {
            names.add(info.name);
        }
        return names;
    }

    /**
     * Generic so that the smart-search option, which this bound accepts as a PoiBoundSearchOption,
     * gets the same box and keyword and keeps its own type for searchInBound.
     */
    private static <T extends PoiBoundSearchOption> T bounds(T option, LatLng ne, LatLng sw) {
        option.latLngBounds = new LatLngBounds();
        option.latLngBounds.northeast = ne;
        option.latLngBounds.southwest = sw;
        option.keyword = "中心";
        return option;
    }

    @Test
    public void boundsSearchKeepsToTheBoxAndSmartSearchToItsCity() throws Exception {
        LatLng ne = new LatLng(22.615, 114.16), sw = new LatLng(22.605, 114.145);
        search.searchInBound(bounds(new PoiBoundSearchOption(), ne, sw));
        assertEquals("[深圳市民中心, 中心书城, 市民中心停车场]", names(next(0)).toString());
        search.searchInBound(bounds(new CldPoiSmartSearchOption(), ne, sw));
        // The smart search adds 深圳会展中心, whose latitude of 22.600917 lies south of the box's 22.605
        // edge, so it is not held to the box.
        assertEquals("[深圳市民中心, 深圳会展中心, 中心书城, 市民中心停车场]", names(next(0)).toString());
        try {
            // A missing northeast corner is rejected with a thrown exception, and the queue is
            // checked to be empty right after.
            search.searchInBound(bounds(new PoiBoundSearchOption(), null, sw));
            fail();
        } catch (IllegalSearchArgumentException expected) {
        }
        assertEquals(0, results.size());
    }

    @Test
    public void kcodeIsAnsweredAsOnePointWithItsAddress() throws Exception {
        PoiCitySearchOption option = new PoiCitySearchOption();
        option.city = "深圳";
        // A K-code keyword is answered as one reverse-geocoded point rather than a list of
        // matches; its position is the civic-centre point that the nearby tests search around.
        option.keyword = "k9r 346p3y";
        search.searchInCity(option);
        PoiResult result = next(0);
        assertEquals(ProtSearch.SearchResultType.RESULT_RGEO, result.resultType);
        PoiInfo point = result.getPoiInfos().get(0);
        assertEquals("广东省深圳市福田区福中三路 在深圳市民中心附近", point.name + " " + point.address);
        assertEquals(114.152295, point.location.longitude, 1e-6);
        assertEquals(22.608917, point.location.latitude, 1e-6);
        // The same code with its last character changed and no space is unknown and fails with
        // 103.
        option.keyword = "k9r346p3z";
        search.searchInCity(option);
        assertEquals("K码不存在", next(103).errorMsg);
    }

    @Test
    public void detailIsSearchedById() throws Exception {
        PoiDetailOption option = new PoiDetailOption();
        option.poiId = "P0755007";
        search.searchPOIDetail(option);
        PoiInfo info = next(0).getPoiInfos().get(0);
        assertEquals("福华酒店 广东省深圳市福田区福华三路168号 广东省 深圳市",
                info.name + " " + info.address + " " + info.province + " " + info.city);
        // An empty id fails with -1 but still delivers a result, with an empty POI list.
        option.poiId = "";
        search.searchPOIDetail(option);
        assertEquals(0, next(-1).getPoiInfos().size());
    }
}
