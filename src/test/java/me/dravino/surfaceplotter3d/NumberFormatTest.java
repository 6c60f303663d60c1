/*
 * Tests that NumberFormat.format writes words for infinities and NaN and short text for finite
 * doubles.
 */
package me.dravino.surfaceplotter3d;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberFormatTest {
    @Test
    public void wordsForNonFiniteValues() {
        assertEquals("out of range (+ve)", NumberFormat.format(Double.POSITIVE_INFINITY));
        assertEquals("out of range (-ve)", NumberFormat.format(Double.NEGATIVE_INFINITY));
        assertEquals("undefined", NumberFormat.format(Double.NaN));
    }

    @Test
    public void finiteValuesAsShortText() {
        // Negative zero loses its sign, and whole values such as 3.0 lose their fraction.
        assertEquals("0", NumberFormat.format(-0.0));
        assertEquals("3", NumberFormat.format(3.0));
        assertEquals("-0.1", NumberFormat.format(-0.1));
        // Large values that a float can hold switch to e-notation.
        assertEquals("1.0e10", NumberFormat.format(1e10));
        // outside float's range the double's own text is kept
        assertEquals("1.0e-300", NumberFormat.format(1e-300));
        assertEquals("-1.0e300", NumberFormat.format(-1e300));
    }
}
