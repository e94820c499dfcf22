/*
 * Checks nearby searches for petrol stations around one fixed point under the online, offline and
 * online-to-offline patterns, covering paging, the fallback when the server cannot be reached, and
 * a refused offline search. Listeners append {errorCode, result} pairs to a list, and next() waits
 * until one is present, removes the oldest and renders it as "totalCount: name distance;...". The
 * engine is started before every test because the offline paths answer from it. The fallback test
 * also switches a district's map status and sets it back afterwards.
 */
package com.belbetra.mapapi.search.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.SearchTestBase;
import com.belbetra.mapapi.search.app.api.CldOfflinePoiNearSearch;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.ols.env.config.CldDalKConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReplacementServer;

/** Nearby searches: online through the server, offline through the engine over the same data, and the fallback between them. */
@RunWith(RobolectricTestRunner.class)
public class CldPoiNearSearchTest extends SearchTestBase {
    /**
     * Filled by the listeners; next() consumes it from the front, so answers are read in the order
     * they came.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void startEngine() {
        // Initialised before every test so that offline searches and the fallback have an engine
        // to answer from.
        CldEngine.getInstance().init(null);
    }

    /** Petrol stations around the civic centre (深圳市民中心). */
    private static CldPoiNearSearchOption stations(SearchPattern pattern, int radius, int pageNum) {
        // A fresh option on each call, so a test can change one field, such as the location,
        // without touching the others.
        CldPoiNearSearchOption option = new CldPoiNearSearchOption();
        option.searchPattern = pattern;
        option.keyword = "加油站";
        option.location = new LatLng(22.608917, 114.152295);
        option.radius = radius;
        // Two per page: with three online hits, pages 0 and 1 are both needed.
        option.pageCapacity = 2;
        option.pageNum = pageNum;
        return option;
    }

    /**
     * Waits through the base class's waitFor, checks the code and turns the result into text; a
     * failed search still renders, as "0: " when it has no POIs and a zero total.
     */
    private String next(int errorCode) throws InterruptedException {
        waitFor(() -> !results.isEmpty());
        Object[] r = results.remove(0);
        assertEquals(errorCode, r[0]);
        StringBuilder names = new StringBuilder();
        for (CldSearchSpec.CldPoiInfo poi : ((CldSearchResult) r[1]).pois) {
            names.append(poi.name).append(' ').append(poi.distance).append(';');
        }
        return ((CldSearchResult) r[1]).totalCount + ": " + names;
    }

    @Test
    public void onlinePagesNearestFirstWithinTheRadius() throws Exception {
        CldPoiNearSearch search = CldPoiNearSearch.newInstance();
        search.setOnPoiSearchListner((errorCode, result) -> results.add(new Object[] {errorCode, result}));
        search.searchNearby(stations(SearchPattern.SEARCH_ONLINE, 4000, 0));
        // Page 0 holds the two nearest of the three within 4000 m, in increasing distance.
        assertEquals("3: 中石油加油站(福华路) 806;中石化加油站(北环大道) 2367;", next(0));
        // After page 0, two of three are delivered, so more is expected; after page 1 all three
        // are, and isHaveMore turns false.
        assertTrue(search.isHaveMore());
        search.searchNearby(stations(SearchPattern.SEARCH_ONLINE, 4000, 1));
        assertEquals("3: 中石化加油站(深南中路) 3634;", next(0));
        assertFalse(search.isHaveMore());
    }

    @Test
    public void failedOnlineSearchFallsBackToTheOfflineMap() throws Exception {
        // A server started and stopped at once leaves an address nothing answers at, and the
        // online search is pointed there below.
        ReplacementServer gone = new ReplacementServer(0, tmp.getRoot());
        gone.stop();
        CldPoiNearSearch search = CldPoiNearSearch.newInstance();
        search.setOnPoiSearchListner((errorCode, result) -> results.add(new Object[] {errorCode, result}));
        CnvMapMgr maps = CnvMapMgr.getInstance();
        String shenzhen = maps.getDistNoByAdcode(440304);
        // With status 1 for the district the offline map does not answer either, so the first
        // attempt fails with -1 and an empty result.
        maps.updateMapStatusByNo(shenzhen, 1);
        CldDalKConfig.setSvrDomain(gone.getAddress());
        search.searchNearby(stations(SearchPattern.SEARCH_ONLINE_TO_OFFLINE, 3000, 0));
        assertEquals("0: ", next(-1));
        // With status 32 the offline search answers the same request; inside a 3000 m radius it
        // finds two stations, so the total is 2.
        maps.updateMapStatusByNo(shenzhen, 32);
        try {
            search.searchNearby(stations(SearchPattern.SEARCH_ONLINE_TO_OFFLINE, 3000, 0));
            assertEquals("2: 中石油加油站(福华路) 805;中石化加油站(北环大道) 2367;", next(0));
        } finally {
            // Sets status 1 back even when the assertion fails, so other tests start from the same
            // map state.
            maps.updateMapStatusByNo(shenzhen, 1);
        }
    }

    @Test
    public void offlineSearchReadsLaterPagesFromTheEngine() throws Exception {
        CldOfflinePoiNearSearch search = CldOfflinePoiNearSearch.getInstance();
        search.search(stations(SearchPattern.SEARCH_OFFLINE, 10000, 0), (errorCode, result) -> results.add(new Object[] {errorCode, result}));
        // With a 10000 m radius the engine finds four, and page 1 brings the third and fourth, so
        // later pages are read from the engine rather than cut from the first answer.
        assertEquals("4: 中石油加油站(福华路) 806;中石化加油站(北环大道) 2367;", next(0));
        search.search(stations(SearchPattern.SEARCH_OFFLINE, 10000, 1), (errorCode, result) -> results.add(new Object[] {errorCode, result}));
        assertEquals("4: 中石化加油站(深南中路) 3634;中石油加油站(东门) 6602;", next(0));
    }

    @Test
    public void onlinePageCountsItsOwnItemsAndPagesOnToTheTotal() throws Exception {
        CldPoiNearSearch search = CldPoiNearSearch.newInstance();
        search.setOnPoiSearchListner((errorCode, result) -> results.add(new Object[] {errorCode, result}));
        search.searchNearby(stations(SearchPattern.SEARCH_ONLINE, 4000, 0));
        waitFor(() -> !results.isEmpty());
        CldSearchResult page = (CldSearchResult) results.get(0)[1];
        // count is the size of this page (2), while totalCount stays the whole set (3).
        assertEquals(2, page.count);
        assertEquals(3, page.totalCount);
        assertTrue(search.isHaveMore());
    }

    @Test
    public void nearbySearchHasNoMoreAfterItsLastPage() throws Exception {
        LinkedBlockingQueue<PoiResult> pages = new LinkedBlockingQueue<>();
        // PoiNearSearch delivers PoiResult pages; with two per page the sizes go 2 then 1, and
        // after the short last page isHaveMore is false.
        PoiNearSearch search = PoiNearSearch.newInstance();
        search.setOnPoiSearchListner((errorCode, result) -> pages.add(result));
        search.searchNearby(stations(SearchPattern.SEARCH_ONLINE, 4000, 0));
        assertEquals(2, pages.poll(20, TimeUnit.SECONDS).getPoiInfos().size());
        assertTrue(search.isHaveMore());
        search.searchNearby(stations(SearchPattern.SEARCH_ONLINE, 4000, 1));
        assertEquals(1, pages.poll(20, TimeUnit.SECONDS).getPoiInfos().size());
        assertFalse(search.isHaveMore());
    }

    @Test
    public void offlineSearchWithoutALocationIsAnsweredAsFailed() throws Exception {
        CldPoiNearSearch search = CldPoiNearSearch.newInstance();
        search.setOnPoiSearchListner((errorCode, result) -> results.add(new Object[] {errorCode, result}));
        CldPoiNearSearchOption option = stations(SearchPattern.SEARCH_OFFLINE, 10000, 0);
        // Without a centre the offline search cannot run, yet the failure still reaches the
        // listener, as code -1 with no POIs.
        option.location = null;
        search.searchNearby(option);
        assertEquals("0: ", next(-1));
    }

    @Test
    public void emptyEngineAnswerDoesNotHoldTheSearchWhileTheMainThreadIsBusy() throws Exception {
        CldPoiNearSearch search = CldPoiNearSearch.newInstance();
        search.setOnPoiSearchListner((errorCode, result) -> results.add(new Object[] {errorCode, result}));
        // the engine reports nothing found while the main thread is busy elsewhere
        new Thread(() -> search.searchFinish(0, 0)).start();
        // Waits up to 20 seconds until the main looper has work queued, the sign that the empty
        // answer is waiting for the main thread.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // the main thread starts the next search (played by a thread that can be waited for)
        Thread next = new Thread(() -> search.searchNearby(stations(SearchPattern.SEARCH_OFFLINE, 10000, 0)));
        next.start();
        next.join(5000);
        // Read before the results are drained: a search still running after 5 seconds was held up
        // by the queued answer.
        boolean blocked = next.isAlive();
        // the empty answer, then the next search's (both hand over the search's one result object)
        next(0);
        assertEquals("4: 中石油加油站(福华路) 805;中石化加油站(北环大道) 2367;", next(0));
        // Asserted last, so both answers are taken from the list before a hold is reported.
        assertFalse(blocked);
    }
}
