/*
 * Checks RandomStringGenerator: the default alphabet of capitals and digits, a caller's alphabet
 * and Random, and the same seed giving the same string. It also checks that a zero length, a
 * one-character alphabet and a null Random are rejected.
 */
package com.garrebex.quickpicgallery.ModelUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class RandomStringGeneratorTest {
    @Test
    public void generatesStringsOfTheLengthFromTheAlphabet() {
        RandomStringGenerator generator = new RandomStringGenerator(8);
        String first = generator.generate();
        assertTrue(first, first.matches("[A-Z0-9]{8}"));
        // Two draws from one generator differ; with 36 symbols over 8 characters a clash is very
        // unlikely.
        assertNotEquals(first, generator.generate());
        assertTrue(new RandomStringGenerator(50, new Random(1), "ab").generate().matches("[ab]{50}"));
        assertEquals(new RandomStringGenerator(5, new Random(7)).generate(), new RandomStringGenerator(5, new Random(7)).generate());

        assertThrows(IllegalArgumentException.class, () -> new RandomStringGenerator(0));
        assertThrows(IllegalArgumentException.class, () -> new RandomStringGenerator(4, new Random(), "a"));
        assertThrows(NullPointerException.class, () -> new RandomStringGenerator(4, null));
    }
}
