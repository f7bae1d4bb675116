/*
 * Plain JUnit with no Robolectric runner. The MB results are whole numbers and the GB results
 * carry one decimal, and they are compared with a delta of 0.0, so each must be the exact double.
 */
package com.calralix.nifmoconnect.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The byte to MB/GB conversions behind the usage figures: up and down rounding at exact boundaries.
 */
public class UltilitiesTest {

    private static final long MB = 1024L * 1024L;
    private static final long GB = 1024L * MB;

    @Test
    public void convertsBytesRoundingUpOrDownAtBoundaries() {
        assertEquals(0, Ultilities.convertByteToMBUp(0));
        assertEquals(1, Ultilities.convertByteToMBUp(MB));
        // MB + 1 bytes is about 1.000001 MB, which rounds up to 2, while the Down variant keeps 2
        // MB - 1 at 1.
        assertEquals(2, Ultilities.convertByteToMBUp(MB + 1));
        assertEquals(1, Ultilities.convertByteToMBDown(2 * MB - 1));
        assertEquals(2, Ultilities.convertByteToMBDown(2 * MB));

        assertEquals(1.0, Ultilities.convertByteToGBUp(GB), 0.0);
        // GB + 1 is just over 1.0 GB, so rounding up to one decimal gives 1.1, while one byte
        // under 1.5 GB rounds down to 1.4.
        assertEquals(1.1, Ultilities.convertByteToGBUp(GB + 1), 0.0);
        assertEquals(1.5, Ultilities.convertByteToGBUp(GB + GB / 2), 0.0);
        assertEquals(1.4, Ultilities.convertByteToGBDown(GB + GB / 2 - 1), 0.0);
        assertEquals(1.5, Ultilities.convertByteToGBDown(GB + GB / 2), 0.0);
        assertEquals(20.0, Ultilities.convertByteToGBDown(20 * GB), 0.0);
    }
}
