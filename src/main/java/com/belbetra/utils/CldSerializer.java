/*
 * Reads and writes unsigned 32-bit values as four little-endian bytes; for example, 0x01020304 is
 * stored as 04 03 02 01.
 */
package com.belbetra.utils;

/**
 * 字节序列化（小端）
 */
public class CldSerializer {

    /**
     * buf[off..off+3] 读为无符号32位整数
     */
    public static long bytesToUint(byte[] buf, int off) {
        return (buf[off] & 0xffL) | (buf[off + 1] & 0xffL) << 8
                | (buf[off + 2] & 0xffL) << 16 | (buf[off + 3] & 0xffL) << 24;
    }

    /**
     * Only the low 32 bits of v are written, because the byte cast drops anything higher.
     */
    public static void uintToBytes(long v, byte[] buf, int off) {
        for (int i = 0; i < 4; i++) {
            buf[off + i] = (byte) (v >> (8 * i));
        }
    }
}
