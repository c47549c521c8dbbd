package com.valsaro.android.image.face;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Face detection stays behind the SenseTime licence check, which refuses here: nothing is detected. */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectorTest {

    @Test
    public void refusedLicenceLeavesDetectorOff() {
        FaceDetector detector = FaceDetector.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(detector.isInitialized());
        assertFalse(detector.containsFace("/no/such/image.jpg"));
    }
}
