/*
 * Checks CldFileCheck.checkFile against check files built by ReplacementServer.checkFileFor:
 * intact data passes. A flipped bit, a truncated file, a corrupted check file, a check file too
 * short for its fields and a missing check file each give false.
 */
package com.belbetra.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubserver.ReplacementServer;

public class CldFileCheckTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String write(String name, byte[] bytes) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), bytes);
        return f.getPath();
    }

    @Test
    public void goodFilePassesAndCorruptedFails() throws Exception {
        byte[] data = new byte[10000];
        // A fixed seed makes the 10000 bytes the same on every run.
        new Random(1).nextBytes(data);
        String chk = write("a.chk", ReplacementServer.checkFileFor(data));
        assertTrue(CldFileCheck.checkFile(chk, write("a", data)));

        // Flipping a single bit in the middle is enough to fail; the next line drops only the last
        // byte.
        data[5000] ^= 1;
        assertFalse(CldFileCheck.checkFile(chk, write("b", data)));
        assertFalse(CldFileCheck.checkFile(chk, write("c", Arrays.copyOf(data, 9999))));
    }

    @Test
    public void badCheckFilesGiveFalse() throws Exception {
        byte[] data = new byte[100];
        String path = write("d", data);
        byte[] chk = ReplacementServer.checkFileFor(data);
        // Flips one bit at offset 80 of the check file, so its own trailing CRC no longer matches.
        chk[80] ^= 1;
        assertFalse("trailing CRC mismatch", CldFileCheck.checkFile(write("d1.chk", chk), path));
        byte[] shortChk = new byte[20];
        // A 20-byte check file whose first 16 bytes carry a valid CRC at offset 16: the CRC checks
        // out, yet the file is too short for the fields that follow.
        CldSerializer.uintToBytes(CldAlg.getCrcValue(shortChk, 0, 16), shortChk, 16);
        assertFalse("too short for its fields", CldFileCheck.checkFile(write("d2.chk", shortChk), path));
        assertFalse("missing", CldFileCheck.checkFile(tmp.getRoot() + "/none.chk", path));
    }
}
