package com.valsaro.android.analyse;

import android.support.v4.app.FragmentManager;

/**
 * Another name of AnalysePagerAdapter: the page titles become the fragments' tab names.
 */
public abstract class AnalyseFragmentPagerAdapter extends AnalysePagerAdapter {

    public AnalyseFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
