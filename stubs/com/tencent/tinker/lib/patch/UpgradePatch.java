/* Stand-in for the Tinker hot-patch host (com.tencent.tinker, not served): the upgrade-patch processor (never run). */
package com.tencent.tinker.lib.patch;

public class UpgradePatch extends AbstractPatch {
}
