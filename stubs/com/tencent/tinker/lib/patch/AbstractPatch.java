/* Stand-in for the Tinker hot-patch host (com.tencent.tinker, not served): base of patch processors. */
package com.tencent.tinker.lib.patch;

public abstract class AbstractPatch {
}
