/* Stand-in for the Tinker hot-patch host (com.tencent.tinker, not served): receiver of patch-load reports (none is ever sent). */
package com.tencent.tinker.lib.reporter;

public interface LoadReporter {
}
