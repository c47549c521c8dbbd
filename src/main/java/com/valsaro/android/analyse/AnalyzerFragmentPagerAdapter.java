package com.valsaro.android.analyse;

import android.support.v4.app.FragmentManager;

/**
 * Another name of AnalysePagerAdapter: the page titles become the fragments' tab names.
 */
public abstract class AnalyzerFragmentPagerAdapter extends AnalysePagerAdapter {

    public AnalyzerFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
