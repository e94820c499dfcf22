/*
 * gbk2kp maps each char through its two-byte GB2312 code. A code inside the half-open range
 * between two neighbouring BOUNDS entries selects the matching letter.
 */
package com.belbetra.utils;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母（按GB2312一级汉字的拼音排序区间）
 */
public class CldGBK2Alpha {
    /** 各声母首字在GB2312中的区位码，与 LETTERS 一一对应 */
    private static final int[] BOUNDS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
            0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB,
            0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
    private static final Charset GB2312 = Charset.forName("GB2312");

    /**
     * 每个一级汉字换为其拼音首字母，其余字符原样保留
     */
    public static String gbk2kp(String chineseName) {
        StringBuilder sb = new StringBuilder();
        // A null name throws NullPointerException.
        for (char c : chineseName.toCharArray()) {
            byte[] gb = String.valueOf(c).getBytes(GB2312);
            // Chars that GB2312 encodes in one byte (ASCII included), or cannot encode, get code
            // 0, which is below every bound, so they are kept as is.
            int code = gb.length == 2 ? (gb[0] & 0xff) << 8 | (gb[1] & 0xff) : 0;
            char alpha = c;
            for (int i = 0; i < LETTERS.length(); i++) {
                // BOUNDS has one more entry than LETTERS, so i+1 stays in range; a code at or
                // above the last bound matches nothing.
                if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                    alpha = LETTERS.charAt(i);
                }
            }
            sb.append(alpha);
        }
        return sb.toString();
    }
}
