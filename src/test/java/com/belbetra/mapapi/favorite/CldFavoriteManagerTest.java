/*
 * Fetches cloud favorites over HTTP and checks how CldFavoriteManager sorts them into groups.
 * Before each test the replacement server starts in a temporary folder and becomes the domain in
 * CldDalKConfig, which is cleared again afterwards. fetch asks for favorites and idles the main
 * looper until the listener has stored an error code, for up to 20 s. One test uses a port with
 * nothing listening, and another uses its own small HttpServer returning a page that lists fewer
 * groups than the user's total.
 */
package com.belbetra.mapapi.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbetra.mapapi.favorites.FavoriteGroupInfo;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.ReplacementServer;

/** Cloud favorites from the replacement server, sorted into their groups. */
@RunWith(RobolectricTestRunner.class)
public class CldFavoriteManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReplacementServer server;
    /**
     * -2 means no answer yet; the tests expect the listener to report 0 or -1.
     */
    private int code = -2;
    private List<FavoriteGroupInfo> groups;

    @Before
    public void start() throws Exception {
        server = new ReplacementServer(0, tmp.getRoot());
        CldDalKConfig.setSvrDomain(server.getAddress());
    }

    @After
    public void stop() {
        server.stop();
        CldDalKConfig.setSvrDomain("");
    }

    private void fetch() throws InterruptedException {
        // The listener only stores its arguments; the loop below waits until it has been called.
        CldFavoriteManager.getInstance().getFavorites(20, 0, new CldFavoriteManager.IFavoriteListener() {
            @Override
            public void onGetFavorites(int errcode, List<FavoriteGroupInfo> result) {
                code = errcode;
                groups = result;
            }
        });
        long end = System.currentTimeMillis() + 20000;
        // The answer may be delivered through the main looper, so it is idled on each pass.
        while (code == -2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static List<String> names(FavoriteGroupInfo group) {
        List<String> names = new ArrayList<>();
        for (FavoritePoiInfo poi : group.infos) {
            names.add(poi.name);
        }
        return names;
    }

    @Test
    public void favoritesComeInTheirGroupsAndTheUngroupedInTheDefaultOne() throws Exception {
        fetch();
        assertEquals(0, code);
        assertEquals(3, groups.size());
        assertEquals("常用地址", groups.get(0).groupName);
        // The first group holds three favorites, including 华强北.
        assertEquals("[家, 公司, 华强北]", names(groups.get(0)).toString());
        // 华强北 also appears here, so one favorite can sit in more than one group.
        assertEquals("[深圳湾公园, 东门老街, 华强北]", names(groups.get(1)).toString());
        // The ungrouped favorites end up in a last group with id 0, whose childCount matches its
        // two entries.
        assertEquals(0L, groups.get(2).groupId);
        assertEquals("[深圳北站, 天安门]", names(groups.get(2)).toString());
        assertEquals(2, groups.get(2).childCount);
        FavoritePoiInfo home = groups.get(0).infos.get(0);
        assertEquals("F001", home.id);
        assertEquals(22.622917, home.location.latitude, 1e-6);
        assertEquals(114.148895, home.location.longitude, 1e-6);
    }

    @Test
    public void unreachableServerGivesMinusOneAndNoGroups() throws Exception {
        int closed;
        // The port is taken and released again, so nothing listens on it during the fetch.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        CldDalKConfig.setSvrDomain("http://127.0.0.1:" + closed + "/");
        fetch();
        assertEquals(-1, code);
        // A failed request reports -1 and passes no group list at all, not an empty one.
        assertNull(groups);
    }

    @Test
    public void ungroupedFavoriteGoesToTheDefaultGroupWhenThePageHoldsFewerGroupsThanTheTotal() throws Exception {
        // one of the user's three groups comes with this page
        byte[] page = ("{\"errcode\":0,\"totalgroupnum\":3,\"groupdata\":[{\"id\":1,\"name\":\"常用地址\"}],"
                + "\"data\":[{\"id\":\"F006\",\"name\":\"深圳北站\",\"x\":412636662,\"y\":81632221}]}")
                .getBytes(StandardCharsets.UTF_8);
        // A separate server on any free port, serving a single fixed page.
        HttpServer paged = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        paged.createContext("/favorite", ex -> {
            // Reads the request body before replying, so the client's upload completes first.
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        paged.start();
        try {
            CldDalKConfig.setSvrDomain("http://127.0.0.1:" + paged.getAddress().getPort() + "/");
            fetch();
        } finally {
            // Stopped right after the fetch, since the result is already stored.
            paged.stop(0);
        }
        assertEquals(0, code);
        assertEquals(2, groups.size());
        // The page lists one group while the total is 3; the named group stays empty and the
        // ungrouped favorite goes into a second, default group.
        assertEquals("[]", names(groups.get(0)).toString());
        assertEquals("[深圳北站]", names(groups.get(1)).toString());
    }
}
