/*
 * FragmentPagerAdapter that names each AnalyseFragment after its page title as it is instantiated;
 * AnalyseManager later uses that name for AnalyseSkip fragment pages.
 */
package com.valsaro.android.analyse;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.valsaro.android.analyse.superclass.AnalyseFragment;

/**
 * 给fragment外层套一个FragmentPagerAdapter，fragment将变为fragment page级别。
 */
public abstract class AnalysePagerAdapter extends FragmentPagerAdapter {


    public AnalysePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        // getPageTitle must return a String or null here, because its result is cast.
        if (obj instanceof AnalyseFragment) {
            ((AnalyseFragment) obj).setPageName((String) getPageTitle(position));
        }
        return obj;
    }

}
