/* Stand-in for the SenseTime STMobile SDK (not served). Replaces com.sensetime.stmobile.STBeautyParamsType:
 * the default strengths (0..1) of the six beauty parameters the beauty page edits, in its order:
 * redden, smooth, whiten, enlarge eyes, shrink face, shrink jaw. */
package com.sensetime.stmobile;

public class STBeautyParamsType {
    public static final float[] DEFAULT_BEAUTY_PARAMS = {0.4f, 0.6f, 0.3f, 0.2f, 0.2f, 0.1f};
}
