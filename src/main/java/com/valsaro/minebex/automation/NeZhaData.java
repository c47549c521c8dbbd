/*
 * Model that UTDataParser parses pushed tracking configuration into.
 */
package com.valsaro.minebex.automation;

import com.valsaro.android.analyse.model.BaseAnalyseModel;

public class NeZhaData extends BaseAnalyseModel {
}
