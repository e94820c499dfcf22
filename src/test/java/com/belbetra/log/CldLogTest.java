/*
 * Tests CldLog's file output: rotation of full log files with a bounded number kept, and which
 * logging calls reach the file once file logging is on. The size limit, file count, file name and
 * switch are static settings, so each test restores them in a finally block.
 */
package com.belbetra.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldLogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] entry(char c) {
        // 110000 bytes of one character, more than the 102401-byte limit set below, so each entry
        // fills a file by itself.
        byte[] b = new byte[110000];
        Arrays.fill(b, (byte) c);
        return b;
    }

    private static char first(File f) throws Exception {
        return (char) Files.readAllBytes(f.toPath())[0];
    }

    @Test
    public void fullFilesRotateAndTheOldestIsDropped() throws Exception {
        String name = new File(tmp.getRoot(), "log.txt").getPath();
        // Allows 102401 bytes per file and 3 rotated files; the defaults are restored in finally
        // because the setting is static.
        CldLog.setLogFileSizeNum(102401L, (short) 3);
        try {
            for (char c = 'a'; c <= 'e'; c++) {
                assertTrue(CldLog.logToFile(name, entry(c), 110000, false));
            }
        } finally {
            CldLog.setLogFileSizeNum(1048576L, (short) 10);
        }
        // After five writes, 'a' has been dropped and the rotated files hold b, c and d, oldest
        // first, with e in the current file.
        assertEquals('b', first(new File(name + "0")));
        assertEquals('c', first(new File(name + "1")));
        assertEquals('d', first(new File(name + "2")));
        assertEquals('e', first(new File(name)));
        assertFalse(new File(name + "3").exists());
        // An empty write with length 0 is reported as failed.
        assertFalse(CldLog.logToFile(name, new byte[0], 0, false));
    }

    @Test
    public void fileSwitchesPickWhichCallsReachTheFile() throws Exception {
        File file = new File(tmp.getRoot(), "cld.txt");
        CldLog.setLogFileName(file.getPath());
        CldLog.setLogFile(true);
        try {
            CldLog.d("Tag", "debug only");
            // Only f reaches the file; d is left out, as the last check shows.
            CldLog.f("Tag", "kept");
        } finally {
            CldLog.setLogFile(false);
        }
        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.contains("[Tag]kept @"));
        assertTrue(text, text.endsWith("\r\n"));
        assertFalse(text, text.contains("debug only"));
    }
}
