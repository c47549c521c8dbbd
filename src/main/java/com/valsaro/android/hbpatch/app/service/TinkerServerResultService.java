/*
 * A subclass of Tinker's AbstractResultService that declares no members of its own.
 */
package com.valsaro.android.hbpatch.app.service;

import com.tencent.tinker.lib.service.AbstractResultService;

public class TinkerServerResultService extends AbstractResultService {
}
