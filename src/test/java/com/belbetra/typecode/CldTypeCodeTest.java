/*
 * Checks that CldTypeCode.getTypeName returns the same name as the JNI table for a valid code and
 * returns null for 6 and -1.
 */
package com.belbetra.typecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldTypeCodeTest {

    @Test
    public void typeNamesComeFromTheTableAndOutOfRangeIsNull() {
        assertEquals(CldTypeCodeJni.getTypeName(CldTypeCode.eRoadCodeType),
                CldTypeCode.getTypeName(CldTypeCode.eRoadCodeType));
        assertNull(CldTypeCode.getTypeName(6));
        assertNull(CldTypeCode.getTypeName(-1));
    }
}
