/*
 * Drives the geocoder, bus-line and journey search APIs end to end and checks their asynchronous
 * answers against fixed Shenzhen data. Every listener, whatever its result type, pushes an
 * {errorCode, result} pair into one shared queue. next() takes the pairs off in arrival order, so
 * each test issues one call, consumes its answer and only then issues the next. Later calls reuse
 * earlier answers: the geocoded point feeds the reverse geocode, the bus-line search feeds the
 * detail search through getLastBusLines, and station lookups supply the journey's end points.
 */
package com.belbetra.mapapi.search.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.mapapi.model.GeoShape;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.SearchTestBase;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.BusStationResult;
import com.belbetra.mapapi.search.busline.Busline;
import com.belbetra.mapapi.search.geocode.DistrictResult;

import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Geocoding, bus lines and journeys through the app APIs, answered by the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CldSearchAPITest extends SearchTestBase {
    /**
     * Shared by all listeners of a test; element 0 holds the error code, boxed, and element 1 the
     * result object.
     */
    private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    /**
     * Waits up to 20 seconds for the oldest queued answer, asserts its code and returns the result
     * for the caller to cast to the type its call produces. The int argument boxes, so this is
     * assertEquals(Object, Object), and the stored code must box to an Integer of the same value.
     */
    private Object next(int errorCode) throws InterruptedException {
        Object[] r = results.poll(20, TimeUnit.SECONDS);
        assertEquals(errorCode, r[0]);
        return r[1];
    }

    private static String lines(CldBuslineResult result) {
        StringBuilder text = new StringBuilder();
        for (Busline line : result.buslines) {
            text.append(line.name);
            for (BusStation station : line.getBusStations()) {
                text.append(' ').append(station.name);
            }
            text.append(';');
        }
        return text.toString();
    }

    @Test
    public void geocodeReverseGeocodeAndDistrict() throws Exception {
        CldGeoCoderAPI geoCoder = CldGeoCoderAPI.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(CldGeoCodeResult result) {
                results.add(new Object[] {result.errorCode, result});
            }

            public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result) {
                results.add(new Object[] {result.errorCode, result});
            }
        });
        geoCoder.setOnGetDistrictResultListener((errorCode, result) -> results.add(new Object[] {errorCode, result}));
        geoCoder.geocode("深圳市", "福华三路111号");
        // The first geo info's point is kept as the input of the reverse geocode below.
        LatLng location = ((CldGeoCodeResult) next(0)).getGeoInfos().get(0).location;
        assertEquals(114.151695, location.longitude, 1e-6);
        assertEquals(22.600917, location.latitude, 1e-6);
        geoCoder.reverseGeoCode(location);
        CldReverseGeoCodeResult address = (CldReverseGeoCodeResult) next(0);
        List<String> near = new ArrayList<>();
        for (PoiInfo poi : address.getPoiInfos()) {
            near.add(poi.name + " " + poi.distance);
        }
        // The POI at distance 0 is the convention centre, which sits on the geocoded point, and
        // the rest follow in increasing distance (327, 559, 892).
        assertEquals("广东省深圳市福田区福华三路 [深圳会展中心 0, 福华酒店 327, 中石油加油站(福华路) 559, 深圳市民中心 892]", address.address + " " + near);
        geoCoder.searchDistrict("深圳市", "南山区");
        GeoShape shape = ((DistrictResult) next(0)).getShapes().shapes.get(0);
        // Only the bounding box of the first outline is tested, built from the min and max of its
        // longitudes and latitudes, so a point inside the box need not lie inside the polygon.
        DoubleSummaryStatistics lon = shape.latLngs.stream().mapToDouble(p -> p.longitude).summaryStatistics();
        DoubleSummaryStatistics lat = shape.latLngs.stream().mapToDouble(p -> p.latitude).summaryStatistics();
        // 南山区 holds 世界之窗 (114.065395, 22.600517)
        assertTrue(lon.getMin() < 114.065395 && 114.065395 < lon.getMax() && lat.getMin() < 22.600517 && 22.600517 < lat.getMax());
        // A city missing from the data gives error 101 and a message instead of a location.
        geoCoder.geocode("上海", "人民广场");
        assertEquals("城市不存在", ((CldGeoCodeResult) next(101)).errorMsg);
    }

    @Test
    public void buslinesTheirDetailAndStations() throws Exception {
        CldBuslineSearchAPI search = CldBuslineSearchAPI.newInstance();
        search.setOnBuslineSearchResultListener((errorCode, result) -> results.add(new Object[] {errorCode, result}));
        search.setOnBuslineDetailSearchResultListener((errorCode, result) -> results.add(new Object[] {errorCode, result}));
        search.setOnBusStationSearchResultListener((errorCode, result) -> results.add(new Object[] {errorCode, result}));
        search.searchBusline("深圳", "华强北");
        assertEquals("1路 深圳站 东门 华强北 市民中心 世界之窗;80路 会展中心 华强北 东门;", lines((CldBuslineResult) next(0)));
        // Takes the uid of the second line of the previous answer (80路), so this call must follow
        // searchBusline and the reading of its answer.
        search.searchBuslineDetail(search.getLastBusLines().buslines.get(1).uid);
        assertEquals("80路 会展中心 华强北 东门;", lines((CldBuslineResult) next(0)));
        // Three way points, one for each station of 80路.
        assertEquals(3, search.getLastBusLinesDetail().buslines.get(0).getWayPoints().size());
        search.searchBusStation("深圳", "会展");
        BusStation station = ((BusStationResult) next(0)).stations.get(0);
        // The station's longitude is the same as the convention centre geocoded above.
        assertEquals("会展中心 114.151695", station.name + " " + station.location.longitude);
    }

    @Test
    public void journeyTakesTheLinesWithFewestStops() throws Exception {
        CldBuslineSearchAPI stations = CldBuslineSearchAPI.newInstance();
        stations.setOnBusStationSearchResultListener((errorCode, result) -> results.add(new Object[] {errorCode, result}));
        // Both ends are looked up as stations first, so the journey runs between station
        // coordinates.
        stations.searchBusStation("深圳", "深圳北站");
        LatLng from = ((BusStationResult) next(0)).stations.get(0).location;
        stations.searchBusStation("深圳", "东门");
        LatLng to = ((BusStationResult) next(0)).stations.get(0).location;
        CldJourneySearchAPI journey = CldJourneySearchAPI.newInstance();
        journey.setOnPoiSearchListner((errorCode, result) -> results.add(new Object[] {errorCode, result}));
        journey.searchJourney(from, to);
        CldSearchResult result = (CldSearchResult) next(0);
        // The total of 2 matches the two lines taken: 26路 to 市民中心, then a change to 1路 for 东门.
        assertEquals(2, result.totalCount);
        assertEquals("26路 深圳北站 市民中心;1路 市民中心 东门;", lines(result.busLineResult));
    }
}
