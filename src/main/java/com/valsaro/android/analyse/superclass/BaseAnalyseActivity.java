package com.valsaro.android.analyse.superclass;

/**
 * Another name of AnalyseActivity: an activity whose pages are tracked.
 */
public class BaseAnalyseActivity extends AnalyseActivity {
}
