/* Stand-in for the SenseTime STMobile SDK (not served). Replaces com.sensetime.stmobile.model.STRect:
 * a face box, read as an android.graphics.Rect. */
package com.sensetime.stmobile.model;

import android.graphics.Rect;

public class STRect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect getRect() {
        return new Rect(left, top, right, bottom);
    }
}
