/*
 * Checks how numbers are turned into spoken Chinese (zero runs, group units, the choice between
 * two readings of 2, embedded numbers with units) and how CldNumber parses loose text.
 */
package com.belbetra.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CldDigit2CncharsTest {

    @Test
    public void distanceTextIsSpoken() {
        // The number inside the text is read aloud and its unit is read too: km as 公里 and m as 米.
        assertEquals("四佰五拾六点九公里", CldDigit2Cnchars.numberIncStrToChinese("456.9km"));
        assertEquals("三佰米", CldDigit2Cnchars.numberIncStrToChinese("300m"));
    }

    @Test
    public void zerosCollapseAndGroupUnitsStay() {
        assertEquals("零", CldDigit2Cnchars.numberToChinese(0));
        // A number starting with ten is read as 拾 with no leading 一; 100000 likewise gives 拾万.
        assertEquals("拾", CldDigit2Cnchars.numberToChinese(10));
        assertEquals("一仟零五", CldDigit2Cnchars.numberToChinese(1005));
        assertEquals("拾万", CldDigit2Cnchars.numberToChinese(100000));
        assertEquals("一佰万", CldDigit2Cnchars.numberToChinese(1000000));
        // 102030405 splits into the groups 1 | 0203 | 0405, and each run of zeros becomes one 零.
        assertEquals("一亿零两佰零三万零四佰零五", CldDigit2Cnchars.numberToChinese(102030405));
    }

    @Test
    public void twoIsReadLiangExceptAfterTen() {
        assertEquals("两万", CldDigit2Cnchars.numberToChinese(20000));
        // After 拾 a 2 is read 二; in any other place it is read 两.
        assertEquals("拾二万", CldDigit2Cnchars.numberToChinese(120000));
        assertEquals("拾二亿", CldDigit2Cnchars.numberToChinese(1200000000));
        assertEquals("一仟两佰", CldDigit2Cnchars.numberToChinese(1200));
    }

    @Test
    public void nonDigitsAreRejected() {
        // A negative number gives the error text, not a reading.
        assertEquals("参数错误", CldDigit2Cnchars.numberToChinese(-5));
    }

    @Test
    public void lenientNumbersTakeTheFirstRun() {
        // Trailing non-digits are skipped, so "12abc" gives 12; text with no usable integer falls
        // back to the default given.
        assertEquals(12, CldNumber.parseInt("12abc"));
        assertEquals(9, CldNumber.parseInt("x-3.5", 9));
        assertEquals(7, CldNumber.parseInt("abc", 7));
        assertEquals(0xff, CldNumber.parseIntByRadix("ff:", 16));
        // 40000 is above the short maximum of 32767 and yields 0.
        assertEquals(0, CldNumber.parseShort("40000"));
        assertEquals(-3.5, CldNumber.parseDouble("x-3.5y"), 0);
    }
}
