package com.apps.videotoaudio;

import com.apps.videotoaudio.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void timeTextIsHoursMinutesSecondsThatFfmpegReads() {
        assertEquals("00:00:00", TimeUtils.getTimeString(999));
        assertEquals("00:01:05", TimeUtils.getTimeString(65000));
        assertEquals("01:02:05", TimeUtils.getTimeString(3725999));
        assertEquals("27:46:40", TimeUtils.getTimeString(100000000));
    }
}
