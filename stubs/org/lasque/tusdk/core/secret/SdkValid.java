/* Stand-in for the TuSDK image SDK (not served). Replaces SdkValid, TuSDK's licence check of the app key: the
 * licence service isn't here, so it grants nothing and every licensed feature stays off. */
package org.lasque.tusdk.core.secret;

public class SdkValid {
    public static final SdkValid shared = new SdkValid();

    /** The smudge tool is a licensed feature. */
    public boolean smudgeEnabled() {
        return false;
    }
}
