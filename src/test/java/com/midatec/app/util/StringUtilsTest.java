/*
 * Shows that StringUtils.compareVersion compares dotted versions part by part as numbers: "1.9" is
 * below "1.10" because 9 < 10, and "2.10.1" is above "2.9.9" because 10 > 9. A missing part counts
 * as 0, so "1.2" equals "1.2.0". An empty string or null ranks below a real version.
 */
package com.midatec.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {
    @Test
    public void versionsCompareByTheirNumbers() {
        assertTrue(StringUtils.compareVersion("1.9", "1.10") < 0);
        assertTrue(StringUtils.compareVersion("2.10.1", "2.9.9") > 0);
        assertEquals(0, StringUtils.compareVersion("1.2", "1.2.0"));
        assertTrue(StringUtils.compareVersion("", "1.0") < 0 && StringUtils.compareVersion("1.0", null) > 0);
    }
}
