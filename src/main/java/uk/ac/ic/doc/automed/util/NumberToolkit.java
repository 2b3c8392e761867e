package uk.ac.ic.doc.automed.util;

import uk.ac.ic.doc.automed.wrappers.AutoMedInteger;
import uk.ac.ic.doc.automed.wrappers.AutoMedType;

/**
 * Number ranges and bit strings for range partitioning.
 */
public class NumberToolkit {

    private NumberToolkit() {
    }

    /**
     * Cuts the inclusive range [min, max] into <code>n</code> consecutive inclusive sub-ranges of
     * equal width (the last may be narrower); fewer if the range holds fewer than n numbers.
     *
     * @return one {low, high} pair per sub-range
     */
    public static int[][] createNumberRanges(int min, int max, int n) {
        if (max < min || n < 1) {
            throw new IllegalArgumentException("No ranges for [" + min + "," + max + "] in " + n + " parts");
        }
        // Counted in long so max - min + 1 cannot overflow; the full int range gives 2^32.
        long count = (long) max - min + 1;
        // Rounds up. Example: [1,10] in 3 parts gives width 4 and ranges [1,4], [5,8], [9,10].
        int width = (int) ((count + n - 1) / n);
        // Recounted from the width: [1,3] in 5 parts gives width 1 and only 3 ranges.
        int parts = (int) ((count + width - 1) / width);
        int[][] ranges = new int[parts][2];
        for (int i = 0; i < parts; i++) {
            ranges[i][0] = min + i * width;
            // Long arithmetic keeps the last high end from overflowing, and it is clipped to max.
            ranges[i][1] = (int) Math.min((long) max, (long) ranges[i][0] + width - 1);
        }
        return ranges;
    }

    /** @return the ranges of {@link #createNumberRanges}, as AutoMedIntegers */
    public static AutoMedType[][] createAutoMedNumberRanges(int min, int max, int n) {
        int[][] ranges = createNumberRanges(min, max, n);
        AutoMedType[][] r = new AutoMedType[ranges.length][2];
        for (int i = 0; i < r.length; i++) {
            r[i][0] = new AutoMedInteger(ranges[i][0], Integer.SIZE);
            r[i][1] = new AutoMedInteger(ranges[i][1], Integer.SIZE);
        }
        return r;
    }

    /** @return the ranges as ints, the inverse of {@link #createAutoMedNumberRanges} */
    public static int[][] toIntegerArray(AutoMedType[][] ranges) {
        int[][] r = new int[ranges.length][2];
        for (int i = 0; i < r.length; i++) {
            // Ints pass through doubleValue and come back exactly.
            r[i][0] = (int) ranges[i][0].doubleValue();
            r[i][1] = (int) ranges[i][1].doubleValue();
        }
        return r;
    }

    /**
     * @return the binary digits of <code>n</code>, without leading zeros ("0" for 0)
     */
    public static String getBitString(int n) {
        return Integer.toBinaryString(n);
    }
}
