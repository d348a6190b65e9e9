/*
 * Finds the last value reached from start stepping towards end without passing it, using floor
 * modulo; e.g. start 0, end 10, step 3 gives 9, and step -3 from 10 to 0 gives 1.
 */
package util.math;

/**
 * Computes the last element of an arithmetic progression from start towards end with a given step.
 */
public final class StepRanges {

    /**
     * The result lies in [0, y) for positive y: -7 % 3 is -1, which becomes 2.
     */
    private static final int floorMod(int x, int y) {
        int mod = x % y;
        return mod >= 0 ? mod : mod + y;
    }

    private static final int modDifference(int a, int b, int c) {
        return floorMod(floorMod(a, c) - floorMod(b, c), c);
    }

    public static final int lastInProgression(int start, int end, int stepVal) {
        if (stepVal > 0) {
            if (start < end) {
                return end - modDifference(end, start, stepVal);
            }
        } else if (stepVal < 0) {
            if (start > end) {
                return end + modDifference(start, end, -stepVal);
            }
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
        return end;
    }

}
