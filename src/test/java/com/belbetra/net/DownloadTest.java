/*
 * Runs the plain and breakpoint file downloaders against the replacement server, which serves
 * files from a temporary folder and can cut the next transfer of a file short after a given number
 * of bytes. Each test writes random bytes seeded by their size, downloads them, and compares both
 * the result byte for byte and the listener events recorded as strings. Breakpoint tests also
 * check the side files: ".chk" holds the check data, and ".bk" holds the total and done sizes.
 */
package com.belbetra.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReplacementServer server;
    private File served;
    /**
     * Tasks run on the test thread through run() or download(), so a plain list is enough.
     * Progress is not recorded, so the expected lists don't depend on how the data is chunked.
     */
    private final List<String> events = new ArrayList<String>();

    private final DownloadListener listener = new DownloadListener() {
        public void onFail(String msg) { events.add("fail " + msg); }
        public void onRetry(boolean isRetry, String msg) { events.add("retry " + isRetry); }
        public void onProgress(long done, long total, long bytesPerSec) { }
        public void onSuccess(long bytes, long elapsedMs) { events.add("success " + bytes); }
        public void onAborted() { events.add("aborted"); }
    };

    @Before
    public void setUp() throws Exception {
        // CldBase gets the application context before any downloader is used.
        CldBaseParam param = new CldBaseParam();
        param.ctx = RuntimeEnvironment.getApplication();
        CldBase.init(param);
        served = tmp.newFolder("served");
        server = new ReplacementServer(0, served);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Seeding with the size makes the content repeatable for a given size.
     */
    private byte[] serve(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.write(new File(served, name).toPath(), data);
        return data;
    }

    private byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void plainDownloadResumesAfterAShortRead() throws Exception {
        byte[] data = serve("plain.bin", 30000);
        // The first transfer stops at 10,000 of 30,000 bytes; one onRetry with isRetry false
        // follows, and success reports all 30,000.
        server.cutNextTransferAfter("plain.bin", 10000);
        File target = new File(tmp.getRoot(), "out/plain.bin");

        new PlainDownloadTask(server.getAddress() + "files/plain.bin", target.getPath(), false, listener).run();

        assertArrayEquals(data, read(target));
        assertEquals("[retry false, success 30000]", events.toString());
    }

    @Test
    public void plainResumeFromAServerIgnoringRangesStartsOver() throws Exception {
        final byte[] data = serve("whole.bin", 30000);
        // a server that answers every request, ranged or not, with the whole file
        HttpServer whole = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The handler ignores any Range header and always answers 200 with the whole body.
        whole.createContext("/", ex -> {
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        });
        whole.start();
        File target = new File(tmp.getRoot(), "whole.bin");
        // A 10,000-byte prefix is already on disk and resume is requested. Because the server
        // sends the whole file, the result must be exactly the 30,000 bytes, not the prefix
        // followed by the full body.
        Files.write(target.toPath(), Arrays.copyOf(data, 10000));
        try {
            assertTrue(new CldFileDownloader().download("http://127.0.0.1:" + whole.getAddress().getPort()
                    + "/whole.bin", target.getPath(), true, listener));
        } finally {
            whole.stop(0);
        }
        assertArrayEquals(data, read(target));
    }

    @Test
    public void plainDownloadOfAMissingFileFails() {
        assertFalse(new CldFileDownloader().download(server.getAddress() + "files/none", tmp.getRoot() + "/x", false, listener));
        // The failure must be the second recorded event; the list is the assertion message, so it
        // shows on failure.
        assertTrue(events.toString(), events.get(1).startsWith("fail download file size error!"));
    }

    @Test
    public void breakpointDownloadSurvivesACutAndVerifiesBlocks() throws Exception {
        // The file is three blocks plus 100 bytes, and it is cut 10 bytes into the second block.
        byte[] data = serve("map.dat", 3 * ReplacementServer.BLOCK_SIZE + 100);
        server.cutNextTransferAfter("map.dat", ReplacementServer.BLOCK_SIZE + 10);
        File dir = tmp.newFolder("maps");

        new BpDownloadTask(server.getAddress() + "files/map.dat", dir.getPath() + "/", listener).run();

        File target = new File(dir, "map.dat");
        assertArrayEquals(data, read(target));
        // every byte was fetched once: the second connection went on from the cut
        assertEquals("[success " + data.length + "]", events.toString());
        // A finished breakpoint download leaves neither side file behind.
        assertFalse(new File(dir, "map.dat.bk").exists());
        assertFalse(new File(dir, "map.dat.chk").exists());
    }

    @Test
    public void breakpointDownloadResumesFromItsBreakFile() throws Exception {
        // The state of an earlier call is built by hand: the check file, the first block on disk,
        // and an 8-byte break file with the total size at offset 0 and the done size at offset 4.
        byte[] data = serve("part.dat", 2 * ReplacementServer.BLOCK_SIZE + 7);
        File target = new File(tmp.getRoot(), "part.dat");
        // an earlier call stopped after the first block
        Files.write(new File(tmp.getRoot(), "part.dat.chk").toPath(), ReplacementServer.checkFileFor(data));
        Files.write(target.toPath(), java.util.Arrays.copyOf(data, ReplacementServer.BLOCK_SIZE));
        byte[] bk = new byte[8];
        com.belbetra.utils.CldSerializer.uintToBytes(data.length, bk, 0);
        com.belbetra.utils.CldSerializer.uintToBytes(ReplacementServer.BLOCK_SIZE, bk, 4);
        Files.write(new File(tmp.getRoot(), "part.dat.bk").toPath(), bk);

        assertTrue(new CldFileBpDownloader().download(server.getAddress() + "files/part.dat", target.getPath(), listener));
        assertArrayEquals(data, read(target));
        // Success reports only the bytes fetched in this call: the total minus the block already
        // on disk, that is, one block plus 7.
        assertTrue(events.toString(), events.contains("success " + (data.length - ReplacementServer.BLOCK_SIZE)));
    }

    @Test
    public void breakpointDownloadRefusesAWrongCheckFile() throws Exception {
        serve("bad.dat", 5000);
        // The check data is built for 5000 zero bytes rather than the served random bytes, and its
        // last byte is flipped. It goes into the served folder, so the server hands it out as
        // bad.dat.chk.
        byte[] chk = ReplacementServer.checkFileFor(new byte[5000]);
        chk[chk.length - 1] ^= 1;
        Files.write(new File(served, "bad.dat.chk").toPath(), chk);
        File target = new File(tmp.getRoot(), "bad.dat");

        assertFalse(new CldFileBpDownloader().download(server.getAddress() + "files/bad.dat", target.getPath(), listener));
        assertEquals("[fail get check info fail!]", events.toString());
        // A refused download creates no target file.
        assertFalse(target.exists());
    }

    @Test
    public void aUrlAlreadyDownloadingIsNotStartedTwice() {
        String url = server.getAddress() + "files/busy.dat";
        // downloadingUrls is a shared static set; with the URL already in it, run() must return
        // without any callback and without writing a check file. The finally block removes the URL
        // so that later tests are unaffected.
        CldFileBpDownloader.downloadingUrls.add(url);
        try {
            new BpDownloadTask(url, tmp.getRoot() + "/busy.dat", listener).run();
        } finally {
            CldFileBpDownloader.downloadingUrls.remove(url);
        }
        assertTrue(events.isEmpty());
        assertFalse(new File(tmp.getRoot(), "busy.dat.chk").exists());
    }
}
