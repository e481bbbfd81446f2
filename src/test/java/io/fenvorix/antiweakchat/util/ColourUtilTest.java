/*
 * Checks that an eight-digit ARGB hex with alpha FF, whose int value is negative, parses the same
 * with or without the leading #.
 */
package io.fenvorix.antiweakchat.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColourUtilTest {
    @Test
    void eightDigitHexWithHighAlphaParses() {
        assertEquals(0xFF00AA11, ColourUtil.fromHex("#FF00AA11"));
        assertEquals(0xFF00AA11, ColourUtil.hexStringToInt("FF00AA11"));
    }
}
