/*
 * Verifies a target file against a separate check file. readCheckInfo loads the whole check file
 * and validates it with a CRC stored in its last four bytes. It then reads the file size, block
 * size and block count at offsets 64, 68 and 72, followed by one checksum per block from offset
 * 76. verifyBlocks compares the target's length, then CRCs it block by block against those
 * checksums in order. checkFile returns true only if every step passes; any mismatch or exception
 * yields false.
 */
package com.belbetra.utils;

import android.text.TextUtils;

import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;

import java.io.File;
import java.io.FileInputStream;

public class CldFileCheck {
    public static boolean checkFile(String checkFilePath, String targetFilePath) {
        if (TextUtils.isEmpty(checkFilePath) || TextUtils.isEmpty(targetFilePath)) {
            return false;
        }
        File chkFile = new File(checkFilePath);
        // A target path ending in a slash is rejected before any reading starts.
        if (chkFile.isDirectory() || targetFilePath.endsWith("/")) {
            return false;
        }
        try {
            CheckInfo chkInfo = readCheckInfo(checkFilePath);
            if (null == chkInfo) {
                return false;
            }
            int blockSize = (int) chkInfo.blockSize;
            // A single buffer, sized from the header's block size, is reused for every block of
            // the target.
            byte[] blockBuffer = new byte[blockSize];
            if (verifyBlocks(targetFilePath, chkInfo, blockBuffer))
                return true;
        } catch (Exception ex) {
            CldLog.e("check file fail");
        }

        return false;

    }

    private static CheckInfo readCheckInfo(String fileName) {
        CheckInfo chkInfo = null;
        if (!CldFile.isExist(fileName))
            return chkInfo;

        int size = (int) CldFile.getSize(fileName);
        // Fewer than four bytes cannot even hold the trailing CRC.
        if (size < 4)
            return chkInfo;

        byte[] buffer = new byte[size];
        CldFile.read(fileName, buffer, size);

        // The CRC covers bytes 0 to size-5; the final four bytes store the expected value.
        long dstCrc = CldAlg.getCrcValue(buffer, 0, size - 4);
        long srcCrc = CldSerializer.bytesToUint(buffer, size - 4);

        if (dstCrc != srcCrc)
            return chkInfo;

        chkInfo = new CheckInfo();
        // Bytes 0 to 63 are not read here; the header fields start at offset 64.
        chkInfo.fileSize = CldSerializer.bytesToUint(buffer, 64);
        chkInfo.blockSize = CldSerializer.bytesToUint(buffer, 68);
        chkInfo.blockCount = CldSerializer.bytesToUint(buffer, 72);
        chkInfo.blockChecksums = new long[(int) chkInfo.blockCount];

        for (int i = 0; i < chkInfo.blockCount; i++) {
            // Checksum i sits at 76 + 4i, so block 2's checksum is at offset 84.
            chkInfo.blockChecksums[i] = CldSerializer.bytesToUint(buffer, i * 4 + 76);
        }

        return chkInfo;

    }

    private static boolean verifyBlocks(String fileName, CheckInfo chkInfo, byte[] blockBuffer) {
        boolean ret = true;
        int blockSize = (int) chkInfo.blockSize;
        try {
            File file = new File(fileName);
            // The length check runs first, so a file of the wrong size is rejected without any
            // reads.
            if (chkInfo.fileSize != file.length()) {
                CldLog.e("file size error: " + file.length() + "/" + chkInfo.fileSize);
                return false;
            }
            FileInputStream fin = new FileInputStream(file);
            long checksum;
            int chkIndex = 0;
            int rsize;

            while ((rsize = fin.read(blockBuffer, 0, blockSize)) > 0) {
                // Only the rsize bytes actually read enter the CRC, so a short final block is
                // checked by its real length.
                checksum = CldAlg.getCrcValue(blockBuffer, rsize);

                // A target that yields more blocks than the check file lists fails here, before
                // any array index goes out of bounds.
                if (chkIndex >= chkInfo.blockCount) {
                    CldLog.e(String.format("checksum index error! %d/%d", chkIndex, chkInfo.blockCount));
                    fin.close();
                    return false;
                }

                if (checksum != chkInfo.blockChecksums[chkIndex]) {
                    // The logged position is the byte offset of the failing block, chkIndex times
                    // blockSize.
                    CldLog.e("file check error: " + chkIndex * blockSize + "/" + chkInfo.fileSize);
                    fin.close();
                    return false;
                }

                chkIndex++;
            }
            fin.close();
        } catch (Exception ex) {
            ret = false;
            CldLog.e("file check error: " + ex.getMessage());
        }
        return ret;
    }

    /**
     * Each field holds an unsigned 32-bit value read from the check file, stored in a long so it
     * cannot turn negative.
     */
    private static class CheckInfo {
        protected long fileSize;
        protected long blockSize;
        protected long blockCount;
        protected long blockChecksums[];
    }
}
