/*
 * With the stub server from SearchTestBase stopped, a city search must report through its listener
 * the code -1 and the network error message in its PoiResult.
 */
package com.belbetra.ols.module.search;

import static org.junit.Assert.assertEquals;

import com.belbetra.mapapi.search.SearchTestBase;
import com.belbetra.mapapi.search.poi.PoiCitySearchOption;
import com.belbetra.mapapi.search.poi.PoiResult;
import com.belbetra.mapapi.search.poi.PoiSearch;

import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searches while the search server can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class CldKSearchAPITest extends SearchTestBase {

    @Test
    public void unreachableServerIsReportedAsANetworkError() throws Exception {
        // The server is stopped before the search starts, so the request cannot connect.
        server.stop();
        // A thread-safe queue, because the listener may be called from another thread; waitFor
        // polls until the first result is in it.
        LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        PoiSearch search = PoiSearch.newInstance();
        search.setOnPoiSearchListner((errorCode, result) -> results.add(new Object[] {errorCode, result}));
        PoiCitySearchOption option = new PoiCitySearchOption();
        option.city = "深圳";
        option.keyword = "加油站";
        option.pageCapacity = 2;
        search.searchInCity(option);
        waitFor(() -> !results.isEmpty());
        Object[] r = results.poll();
        assertEquals(-1, r[0]);
        assertEquals("网络连接失败", ((PoiResult) r[1]).errorMsg);
    }
}
