/* Stand-in for the Tinker hot-patch host (com.tencent.tinker, not served): listener of received patches (none is ever received). */
package com.tencent.tinker.lib.listener;

public interface PatchListener {
}
