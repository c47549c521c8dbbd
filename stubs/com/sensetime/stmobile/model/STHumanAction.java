/* Stand-in for the SenseTime STMobile SDK (not served). Replaces com.sensetime.stmobile.model.STHumanAction:
 * the result of one detection, the faces found. */
package com.sensetime.stmobile.model;

public class STHumanAction {
    public STMobile106[] faces;

    public STMobile106[] getMobileFaces() {
        return faces;
    }
}
