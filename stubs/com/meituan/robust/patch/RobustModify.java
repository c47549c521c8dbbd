/* Stand-in for the Robust hot-patch service (com.meituan.robust, not served): marks a method as changed by a patch. */
package com.meituan.robust.patch;

public final class RobustModify {
    private RobustModify() {
    }

    public static void modify() {
    }
}
