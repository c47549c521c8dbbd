/* Stand-in for the Robust hot-patch service (com.meituan.robust, not served): a patch's redirect of a method. */
package com.meituan.robust;

public interface ChangeQuickRedirect {
}
