/*
 * Checks how the d-pad turns a touch offset into direction bits: a small offset sets none,
 * eight-way mode can combine two bits, and four-way mode keeps only the larger axis.
 */
package com.zalvevik.gba.keylistener.vkboard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The d-pad's codes (left 32, right 16, up 64, down 128) for touches normalised to -1..1, y up. */
public class WayDrawVKTest {
    @Test
    public void eightWayGivesDiagonalsAndFourWayOnlyTheStrongerAxis() {
        WayDrawVK pad = new WayDrawVK(32, 16, 64, 128);
        // The offset (0.1, 0.05) is too small to set any bit.
        assertEquals(0, pad.getCode(0.1F, 0.05F, 0));
        assertEquals(16, pad.getCode(0.9F, 0.2F, 0));
        assertEquals(16 | 64, pad.getCode(0.7F, 0.6F, 0));
        assertEquals(32 | 128, pad.getCode(-0.5F, -0.6F, 0));
        pad.setFourWay(true);
        assertEquals(64, pad.getCode(0.6F, 0.7F, 0));
        assertEquals(32, pad.getCode(-0.7F, -0.6F, 0));
    }
}
