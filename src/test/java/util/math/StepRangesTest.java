/*
 * Pins lastInProgression to fixed cases: the last value the step reaches from the start without
 * passing the end, rising or falling; a zero step must throw.
 */
package util.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class StepRangesTest {
    @Test
    public void lastInProgressionInBothDirections() {
        assertEquals(9, StepRanges.lastInProgression(0, 10, 3));
        assertEquals(-2, StepRanges.lastInProgression(-8, 0, 3));
        assertEquals(1, StepRanges.lastInProgression(10, 0, -3));
        assertEquals(5, StepRanges.lastInProgression(5, 5, 1));
        // A step pointing away from the end expects the end itself, here and on the next line.
        assertEquals(0, StepRanges.lastInProgression(10, 0, 3));
        assertEquals(10, StepRanges.lastInProgression(0, 10, -3));
        assertThrows(IllegalArgumentException.class, () -> StepRanges.lastInProgression(0, 10, 0));
    }
}
