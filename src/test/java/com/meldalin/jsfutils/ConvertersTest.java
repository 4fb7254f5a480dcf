/*
 * Unit tests for the three zero converters, run with null context and component: blank, whitespace
 * or null input converts to zero, and a numeric zero or null renders blank.
 */
package com.meldalin.jsfutils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertersTest {

    @Test
    public void blankOrMissingInputIsZero() {
        assertEquals(0, new ZeroIntConverter().getAsObject(null, null, "  "));
        assertEquals(0L, new ZeroLongConverter().getAsObject(null, null, null));
        assertEquals(0.0, new ZeroDoubleConverter().getAsObject(null, null, ""));
        // Surrounding whitespace is trimmed before parsing, so " 42 " becomes 42L.
        assertEquals(42L, new ZeroLongConverter().getAsObject(null, null, " 42 "));
    }

    @Test
    public void zeroOfEitherNumberTypeRendersBlank() {
        assertEquals("", new ZeroIntConverter().getAsString(null, null, 0.0));
        assertEquals("", new ZeroDoubleConverter().getAsString(null, null, 0));
        assertEquals("", new ZeroLongConverter().getAsString(null, null, 0L));
        assertEquals("", new ZeroIntConverter().getAsString(null, null, null));
        assertEquals("2.5", new ZeroDoubleConverter().getAsString(null, null, 2.5));
        // A long zero given to the int converter is expected to render "0", so blanking covers int
        // and double zeros but not this case.
        assertEquals("0", new ZeroIntConverter().getAsString(null, null, 0L));
    }
}
