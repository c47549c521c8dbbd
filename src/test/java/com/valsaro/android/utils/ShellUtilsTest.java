package com.valsaro.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A command whose output is longer than the pipe holds still ends, with every line returned. */
@RunWith(RobolectricTestRunner.class)
public class ShellUtilsTest {

    @Test(timeout = 60000)
    public void longOutputIsReadWholeWithoutHanging() {
        List<String> lines = ShellUtils.execCommand("seq 1 100000");
        assertEquals(100000, lines.size());
        assertEquals("100000", lines.get(99999));
    }
}
