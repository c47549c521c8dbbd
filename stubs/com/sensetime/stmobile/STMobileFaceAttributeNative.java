/* Stand-in for the SenseTime STMobile SDK (not served: proprietary native face attributes).
 * Replaces com.sensetime.stmobile.STMobileFaceAttributeNative: no engine, so creation fails and
 * detection fills in nothing. */
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STFaceAttribute;
import com.sensetime.stmobile.model.STMobile106;

public class STMobileFaceAttributeNative {

    public int createInstance(String modelPath) {
        return STMobileHumanActionNative.ST_E_NO_CAPABILITY;
    }

    public int detect(byte[] image, int pixelFormat, int width, int height, STMobile106[] faces,
                      STFaceAttribute[] attributes) {
        return STMobileHumanActionNative.ST_E_NO_CAPABILITY;
    }

    public void destroyInstance() {
    }
}
