/*
 * Computes an MD5 hex digest and CRC-32 values over byte arrays with JDK classes.
 */
package com.belbetra.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * 摘要与校验算法
 */
public class CldAlg {

    /**
     * MD5摘要，小写十六进制
     */
    public static String getMd5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so the 16-byte digest gives 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returns an empty string instead of throwing when MD5 is unavailable.
            return "";
        }
    }

    /**
     * CRC-32，无符号32位
     */
    public static long getCrcValue(byte[] buf, int len) {
        return getCrcValue(buf, 0, len);
    }

    public static long getCrcValue(byte[] buf, int off, int len) {
        CRC32 crc = new CRC32();
        crc.update(buf, off, len);
        // getValue lies within 0 to 2^32-1; an off or len outside buf makes update throw
        // ArrayIndexOutOfBoundsException.
        return crc.getValue();
    }
}
