/*
 * Checks that getLeftDay rounds seconds up to whole days: 25 hours gives 2, exactly 24 hours gives
 * 1.
 */
package com.telvadex.asmoonlivecom.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** TimeUtil's counting of days left. */
public class TimeUtilTest {

    @Test
    public void aPartDayLeftCountsAsAWholeDay() {
        assertEquals(2, TimeUtil.getLeftDay(25 * 60 * 60));
        assertEquals(1, TimeUtil.getLeftDay(24 * 60 * 60));
    }
}
