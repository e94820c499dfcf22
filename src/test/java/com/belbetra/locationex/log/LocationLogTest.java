/*
 * Checks the binary fingerprint record that a location request writes to tmp.dat when
 * writeLogEnabled is set, including a non-ASCII SSID and a locale with comma decimals. It also
 * checks that uploading zipped fingerprints starts UploadService and gets as far as a failed host
 * lookup. A client is created and initialised before each test and destroyed after it. The
 * contains helper searches the raw file bytes for a given byte sequence.
 */
package com.belbetra.locationex.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belbetra.locationex.LbsClient;
import com.belbetra.locationex.LbsClientFactory;
import com.belbetra.locationex.LocationConfig;
import com.belbetra.locationex.LocationTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationLogTest extends LocationTestBase {
    private LbsClient client;

    @Before
    public void initClient() {
        client = LbsClientFactory.create();
        client.init(app);
        // Lets the client finish the start-up it posted to the main looper before the test
        // requests a fix.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void destroyClient() {
        client.destroy();
    }

    /**
     * Takes ints so the tests can write 0xcc and similar values; each is narrowed to a byte (0xe5
     * becomes -27). It then compares every window of the same length, and an empty part matches
     * any data.
     */
    private static boolean contains(byte[] data, int... part) {
        byte[] p = new byte[part.length];
        for (int i = 0; i < part.length; i++) {
            p[i] = (byte) part[i];
        }
        for (int i = 0; i + p.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + p.length), p)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aCellChangeWritesOneBinaryFingerprint() throws Exception {
        // Set after init, so only the request below writes a record.
        LocationConfig.writeLogEnabled = true;
        client.requestLocation();
        byte[] record = Files.readAllBytes(new File(LogManager.getLogDir(app), "tmp.dat").toPath());
        // The cell bytes checked next read back as 0x01cc = 460, 0xa6e1 = 42721 and 0x2495 = 9365.
        assertEquals(0, record[0]); // GSM
        // serving cell: MCC 460 in two bytes, MNC 0, cid 42721 and lac 9365 little-endian
        assertTrue(contains(record, 0xcc, 0x01, 0, 0xe1, 0xa6, 0, 0, 0x95, 0x24, 0, 0));
        // two access points, strongest first: MAC bytes, |level|, SSID length and bytes
        assertTrue(contains(record, 2, 0xa4, 0x56, 0x02, 0x11, 0x22, 0x33, 50, 4, 'h', 'o', 'm', 'e'));
        // The -70 level is written as 70, following the stronger -50 entry.
        assertTrue(contains(record, 0xa4, 0x56, 0x02, 0x11, 0x22, 0x34, 70, 4, 's', 'h', 'o', 'p'));
        assertTrue(contains(record, 9, '\r', '\n'));
        // ISO-8859-1 maps each byte to one char, so this index is a byte offset; the first CRLF
        // being the last two bytes means the record holds exactly one line ending.
        assertEquals(record.length - 2, new String(record, "ISO-8859-1").indexOf("\r\n"));
    }

    @Test
    public void aNonAsciiNetworkNameIsPrefixedWithItsByteCount() throws Exception {
        // The scan now holds only this access point, with a three-character SSID.
        rescan(ShadowScanResult.newInstance("咖啡店", "a4:56:02:11:22:35", "", -60, 2412));
        LocationConfig.writeLogEnabled = true;
        client.requestLocation();
        byte[] record = Files.readAllBytes(new File(LogManager.getLogDir(app), "tmp.dat").toPath());
        // The SSID length is 9 because each of the three characters takes three bytes in UTF-8; 60
        // is the level without its sign.
        assertTrue(contains(record, 0x22, 0x35, 60, 9, 0xe5, 0x92, 0x96)); // 咖 in UTF-8
    }

    @Test
    public void aCommaLocaleStillWritesTheFingerprint() throws Exception {
        Locale locale = Locale.getDefault();
        // GERMANY formats decimals with a comma, so any number formatted for the record would
        // change form.
        Locale.setDefault(Locale.GERMANY);
        try {
            LocationConfig.writeLogEnabled = true;
            client.requestLocation();
        } finally {
            // Restored in finally so a failure cannot leave later tests in the German locale.
            Locale.setDefault(locale);
        }
        assertTrue(new File(LogManager.getLogDir(app), "tmp.dat").exists());
    }

    @Test
    public void zippedFingerprintsAreTakenUpAsFarAsThePlaceholderAddress() throws Exception {
        LocationConfig.uploadZipEnabled = true;
        // debug.txt is only written with debugEnabled, and the wait below depends on it.
        LocationConfig.debugEnabled = true;
        File zip = new File(LogManager.getLogDir(app), "new1");
        zip.getParentFile().mkdirs();
        // A three-byte file named "new1" in the log directory, which the debug log later reports
        // as the upload's file.
        Files.write(zip.toPath(), new byte[] {1, 2, 3});
        client.setUpZip(true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the recorded intent is replayed
        // into a service built here.
        ServiceController<UploadService> upload = Robolectric.buildService(UploadService.class, started)
                .create().startCommand(0, 1);
        File debug = new File(LogManager.getLogDir(app), "debug.txt");
        // The wait ends once debug.txt records the failed host lookup, which marks where the
        // upload stops.
        waitFor(() -> debug.exists() && read(debug).contains("unknown host e"));
        upload.destroy();
        assertTrue(read(debug), read(debug).contains("up|pre \"new1\""));
        // The upload never finished, and the zip is still on disk.
        assertTrue(zip.exists());
    }

    /**
     * Returns an empty string when the file cannot be read yet, so waitFor keeps polling instead
     * of throwing.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
